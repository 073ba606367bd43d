/*
 * Registers the account routes on the server, each a lambda that reads and changes the shared JSON
 * tree in place and answers in one of two shapes: action's {code, message}, or startup's {result,
 * message, user} for login, logout and phone binding. A code sent by member/sms stays under its
 * phone until member/setPwd or member/bind succeeds and removes it, while member/verify checks it
 * without removing it. The comment and message lists are rebuilt on each call and sorted newest
 * first, and listing one from offset 0 stores the current time in "reads", which the unread
 * counter compares each row's time against.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the server's account calls (login, logout, phone account by SMS code, profile,
 * blocks, the personal lists, regions). Users live under the "users" key (userId, name, password,
 * avatar, phone, desc, region, role, vip, createTime; this file adds "blocks", the ids a user has
 * blocked). Own state: "sms" (phone → last code sent, the SMS outbox a test can read), "regions",
 * "messages" (system notices: userId, absent for everybody; msg, time, article {id, name}), "reads"
 * (userId → time the comments and messages to him were last listed, for the unread counts). The
 * personal lists are made from "comments" and "likes" (ArticleRoutes), the posts of "articles" and
 * "contribs" (their creator) and "shopOrders" (OrderRoutes).
 */
class VipRoutes {

	static void register(ZhiyueServer s) {
		ObjectNode d = s.data;
		if (!d.has("users")) d.putArray("users");
		if (!d.has("sms")) d.putObject("sms");
		if (!d.has("regions")) d.putArray("regions");
		if (!d.has("messages")) d.putArray("messages");
		if (!d.has("reads")) d.putObject("reads");

		// 登录 (p, username, password): username is the name or the bound phone
		s.route("user/login", req -> {
			ObjectNode user = findLogin(d, req.param("username"));
			if (user == null || !user.path("password").asText().equals(req.param("password"))
					|| req.param("password") == null) {
				return startup(1, "用户名或密码错误", null);
			}
			req.login(id(user));
			return startup(0, null, voUser(user));
		});

		// 退出 (p): the session becomes anonymous again
		s.route("user/logout", req -> {
			req.logout();
			return startup(0, null, anonymous());
		});

		// 短信验证码 (type 1 bind: phone not taken, 2 reset: phone of a user; phone)
		s.route("member/sms", req -> {
			String phone = req.param("phone");
			int type = req.intParam("type", 0);
			if (phone == null || !phone.matches("1\\d{10}")) {
				return action(1, "手机号格式错误");
			}
			ObjectNode owner = byPhone(d, phone);
			if (type == 1 && owner != null) {
				return action(1, "该手机号已绑定其他账号");
			}
			if (type == 2 && owner == null) {
				return action(1, "该手机号未注册");
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			String message = "验证码已发送至" + phone;
			ObjectNode sent = ((ObjectNode) d.get("sms")).putObject(phone);
			sent.put("code", code);
			sent.put("type", type);
			return action(0, message);
		});

		// 校验验证码 (code, phone)
		s.route("member/verify", req -> {
			return codeOk(d, req) ? action(0, null) : action(1, "验证码错误");
		});

		// 重设密码 (code, phone, password)
		s.route("member/setPwd", req -> {
			if (!codeOk(d, req)) {
				return action(1, "验证码错误");
			}
			ObjectNode user = byPhone(d, req.param("phone"));
			if (user == null) {
				return action(1, "该手机号未注册");
			}
			user.put("password", req.param("password"));
			((ObjectNode) d.get("sms")).remove(req.param("phone"));
			return action(0, null);
		});

		// 绑定手机 (phone, password, nick, code): the signed-in user gets the phone and password
		s.route("member/bind", req -> {
			ObjectNode user = user(d, req.userId());
			if (user == null) {
				return startup(1, "请先登录", null);
			}
			if (!codeOk(d, req)) {
				return startup(1, "验证码错误", null);
			}
			ObjectNode owner = byPhone(d, req.param("phone"));
			if (owner != null && owner != user) {
				return startup(1, "该手机号已绑定其他账号", null);
			}
			user.put("phone", req.param("phone"));
			user.put("password", req.param("password"));
			if (req.param("nick") != null) {
				user.put("name", req.param("nick"));
			}
			((ObjectNode) d.get("sms")).remove(req.param("phone"));
			return startup(0, null, voUser(user));
		});

		// 修改密码 (old, password)
		s.route("member/chgPwd", req -> {
			ObjectNode user = user(d, req.userId());
			if (user == null) {
				return action(1, "请先登录");
			}
			if (!user.path("password").asText().equals(req.param("old"))) {
				return action(1, "原密码错误");
			}
			if (req.param("password") == null) {
				return action(1, "密码不能为空");
			}
			user.put("password", req.param("password"));
			return action(0, null);
		});

		// 用户资料 (userId): block = the viewer has blocked this user
		s.route("user/info", req -> {
			ObjectNode user = user(d, req.param("userId"));
			if (user == null) {
				throw new IllegalArgumentException("no user " + req.param("userId"));
			}
			ObjectNode vo = voUser(user);
			ObjectNode viewer = user(d, req.userId());
			vo.put("block", viewer != null && ChatRoutes.contains(viewer.path("blocks"), id(user)) ? 1 : 0);
			return vo;
		});

		// 屏蔽 / 取消屏蔽 (userId)
		s.route("block/add", req -> {
			ObjectNode viewer = user(d, req.userId());
			String target = req.param("userId");
			if (viewer == null) {
				return action(1, "请先登录");
			}
			if (user(d, target) == null || target.equals(id(viewer))) {
				return action(1, "不能屏蔽该用户");
			}
			ArrayNode blocks = viewer.has("blocks") ? (ArrayNode) viewer.get("blocks") : viewer.putArray("blocks");
			if (!ChatRoutes.contains(blocks, target)) {
				blocks.add(target);
			}
			return action(0, null);
		});
		s.route("block/remove", req -> {
			ObjectNode viewer = user(d, req.userId());
			if (viewer == null) {
				return action(1, "请先登录");
			}
			Iterator<JsonNode> it = viewer.path("blocks").iterator();
			while (it.hasNext()) {
				if (it.next().asText().equals(req.param("userId"))) {
					it.remove();
				}
			}
			return action(0, null);
		});

		// 屏蔽列表 (offset, size)
		s.route("block/list", req -> {
			ArrayNode list = ZhiyueServer.JSON.createArrayNode();
			ObjectNode viewer = user(d, req.userId());
			if (viewer != null) {
				int offset = req.intParam("offset", 0);
				int size = req.intParam("size", 20);
				int i = 0;
				for (JsonNode id : viewer.path("blocks")) {
					ObjectNode blocked = user(d, id.asText());
					if (blocked != null && i++ >= offset && list.size() < size) {
						list.add(voUser(blocked));
					}
				}
			}
			return list;
		});

		// 修改昵称/头像 (name, avatar)
		s.route("user/update", req -> {
			ObjectNode user = user(d, req.userId());
			if (user == null) {
				return action(1, "请先登录");
			}
			if (req.param("name") != null) {
				if (req.param("name").trim().isEmpty()) {
					return action(1, "昵称不能为空");
				}
				user.put("name", req.param("name").trim());
			}
			if (req.param("avatar") != null) {
				user.put("avatar", req.param("avatar"));
			}
			return action(0, null);
		});

		// 修改简介 (desc); no desc clears it
		s.route("user/desc", req -> {
			ObjectNode user = user(d, req.userId());
			if (user == null) {
				return action(1, "请先登录");
			}
			user.put("desc", req.param("desc") == null ? "" : req.param("desc"));
			return action(0, null);
		});

		// 某用户的评论 (page from 0, size, userId), newest first
		s.route("user/comments", req -> {
			String userId = req.param("userId");
			List<ObjectNode> rows = new ArrayList<ObjectNode>();
			Iterator<Map.Entry<String, JsonNode>> it = d.path("comments").fields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> entry = it.next();
				for (JsonNode comment : entry.getValue()) {
					if (comment.path("userId").asText().equals(userId)) {
						rows.add(commentRow(d, comment, entry.getKey()));
					}
				}
			}
			newestFirst(rows);
			int size = req.intParam("size", 20);
			ArrayNode page = ZhiyueServer.JSON.createArrayNode();
			for (int i = req.intParam("page", 0) * size; i < rows.size() && page.size() < size; i++) {
				page.add(rows.get(i));
			}
			return page;
		});

		// 回复我的评论 (offset, size): comments on my posts and answers to my comments
		s.route("comment/toMe", req -> {
			ObjectNode me = user(d, req.userId());
			if (me == null) {
				throw new IllegalStateException("not signed in");
			}
			List<ObjectNode> rows = new ArrayList<ObjectNode>();
			for (ObjectNode comment : commentsToMe(d, me)) {
				ObjectNode row = commentRow(d, comment, comment.path("articleId").asText());
				row.put("displayName", comment.path("userName").asText());
				row.put("avatar", comment.path("avatar").asText(null));
				rows.add(row);
			}
			return listPage(d, req, "comment", rows);
		});

		// 给我的消息 (offset, size): system notices, comments and likes on my posts, orders
		s.route("message/toMe", req -> {
			ObjectNode me = user(d, req.userId());
			if (me == null) {
				throw new IllegalStateException("not signed in");
			}
			return listPage(d, req, "message", messagesToMe(d, me));
		});

		// 未读数: comments and messages to me since I last listed them
		StartRoutes.addCounter(s, (req, counts) -> {
			ObjectNode me = user(d, req.userId());
			if (me != null) {
				counts.put("comment", unread(d, me, "comment", new ArrayList<ObjectNode>(commentsToMe(d, me))));
				counts.put("message", unread(d, me, "message", messagesToMe(d, me)));
			}
		});

		// 地区列表
		s.route("region/list", req -> d.get("regions"));

		// 设置地区 (region)
		s.route("user/region", req -> {
			ObjectNode user = user(d, req.userId());
			if (user == null) {
				return action(1, "请先登录");
			}
			for (JsonNode region : d.get("regions")) {
				if (region.path("id").asText().equals(req.param("region"))) {
					user.set("region", region.deepCopy());
					return action(0, null);
				}
			}
			return action(1, "没有这个地区");
		});
	}

	/** comments by others on my posts, or answering me by name; with their articleId */
	private static List<ObjectNode> commentsToMe(ObjectNode d, ObjectNode me) {
		String myId = id(me);
		String myName = me.path("name").asText();
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		Iterator<Map.Entry<String, JsonNode>> it = d.path("comments").fields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> entry = it.next();
			ObjectNode post = ArticleRoutes.article(d, entry.getKey());
			boolean mine = post != null && myId.equals(post.path("creator").path("userId").asText());
			for (JsonNode comment : entry.getValue()) {
				if (!myId.equals(comment.path("userId").asText())
						&& (mine || myName.equals(comment.path("replyName").asText()))) {
					ObjectNode copy = comment.deepCopy();
					copy.put("articleId", entry.getKey());
					found.add(copy);
				}
			}
		}
		newestFirst(found);
		return found;
	}

	/** the Message rows of the message centre, newest first */
	private static List<ObjectNode> messagesToMe(ObjectNode d, ObjectNode me) {
		String myId = id(me);
		List<ObjectNode> rows = new ArrayList<ObjectNode>();
		for (JsonNode notice : d.path("messages")) {
			if (!notice.has("userId") || myId.equals(notice.path("userId").asText())) {
				ObjectNode row = notice.deepCopy();
				row.remove("userId");
				row.put("type", "system");
				rows.add(row);
			}
		}
		for (ObjectNode comment : commentsToMe(d, me)) {
			ObjectNode row = ZhiyueServer.JSON.createObjectNode();
			row.put("id", comment.path("id").asText());
			row.put("type", "comment");
			row.put("time", comment.path("time").asLong());
			row.put("msg", comment.path("text").asText());
			row.set("user", appUser(d, comment.path("userId").asText()));
			about(d, comment.path("articleId").asText(), row);
			if (comment.has("audioId")) {
				ObjectNode audio = row.putObject("audio");
				audio.put("id", comment.path("audioId").asText());
				audio.put("seconds", comment.path("seconds").asInt());
				audio.put("text", comment.path("text").asText(""));
			}
			rows.add(row);
		}
		for (JsonNode post : d.path("contribs")) {
			if (!myId.equals(post.path("creator").path("userId").asText())) {
				continue;
			}
			String postId = post.path("id").asText();
			for (JsonNode liker : d.path("likes").path(postId)) {
				if (!liker.asText().equals(myId)) {
					ObjectNode row = ZhiyueServer.JSON.createObjectNode();
					row.put("id", "like" + postId + "_" + liker.asText());
					row.put("type", "like");
					row.put("time", post.path("articleTime").asLong());
					row.set("user", appUser(d, liker.asText()));
					about(d, postId, row);
					rows.add(row);
				}
			}
		}
		for (JsonNode order : d.path("shopOrders")) {
			boolean placed = myId.equals(order.path("ownerId").asText());
			boolean confirmed = myId.equals(order.path("buyerId").asText()) && "confirmed".equals(order.path("status").asText());
			if (placed || confirmed) {
				ObjectNode row = ZhiyueServer.JSON.createObjectNode();
				row.put("id", "order" + order.path("id").asText());
				row.put("type", placed ? "placed_order" : "confirmed_order");
				row.put("time", order.path("createTime").asLong());
				row.put("msg", placed ? order.path("buyerName").asText() + "提交了订单" : "商家确认了您提交的订单");
				row.set("user", appUser(d, order.path(placed ? "buyerId" : "ownerId").asText()));
				row.set("order", order.deepCopy());
				rows.add(row);
			}
		}
		newestFirst(rows);
		return rows;
	}

	/** the post a message is about: a community post as "contrib" (ContribBvo), else an article */
	private static void about(ObjectNode d, String postId, ObjectNode row) {
		ObjectNode post = ArticleRoutes.article(d, postId);
		if (post == null) {
			return;
		}
		boolean contrib = false;
		for (JsonNode c : d.path("contribs")) {
			contrib |= c == post;
		}
		if (contrib) {
			ObjectNode bvo = row.putObject("contrib");
			bvo.put("id", postId);
			bvo.set("user", post.path("creator").deepCopy());
			bvo.put("title", post.path("title").asText(""));
			bvo.put("text", post.path("shareText").asText(""));
			ArrayNode ids = bvo.putArray("imageIds");
			for (JsonNode image : post.path("images")) {
				ids.add(image.path("imageId").asText());
			}
			bvo.put("createTime", post.path("articleTime").asLong());
		} else {
			ObjectNode article = row.putObject("article");
			article.put("id", postId);
			article.put("name", post.path("title").asText());
		}
	}

	/** a user as the app's User JSON (id, name, avatar) */
	private static ObjectNode appUser(ObjectNode d, String userId) {
		ObjectNode shown = ZhiyueServer.JSON.createObjectNode();
		ObjectNode user = user(d, userId);
		shown.put("id", userId);
		shown.put("name", user == null ? userId : user.path("name").asText());
		if (user != null && user.has("avatar")) {
			shown.put("avatar", user.path("avatar").asText());
		}
		return shown;
	}

	/** a comment with its article, as CommentMessage */
	private static ObjectNode commentRow(ObjectNode d, JsonNode comment, String articleId) {
		ObjectNode row = ZhiyueServer.JSON.createObjectNode();
		row.put("articleId", Long.parseLong(articleId));
		row.put("commentId", comment.path("id").asLong());
		row.put("articleTitle", title(ArticleRoutes.article(d, articleId)));
		row.put("text", comment.path("text").asText(""));
		row.put("type", comment.path("type").asInt());
		if (comment.has("audioId")) {
			row.put("audioId", comment.path("audioId").asText());
			row.put("seconds", comment.path("seconds").asInt());
		}
		row.put("time", comment.path("time").asLong());
		return row;
	}

	private static String title(ObjectNode post) {
		if (post == null) {
			return "";
		}
		String title = post.path("title").asText("");
		return title.isEmpty() ? post.path("shareText").asText("") : title;
	}

	/** {items, next}: next is the offset of the next page, -1 at the end; listing from 0 marks them read */
	private static ObjectNode listPage(ObjectNode d, ZhiyueServer.Request req, String kind, List<ObjectNode> rows) {
		int offset = req.intParam("offset", 0);
		int size = req.intParam("size", 20);
		ObjectNode reply = ZhiyueServer.JSON.createObjectNode();
		ArrayNode items = reply.putArray("items");
		for (int i = offset; i < rows.size() && items.size() < size; i++) {
			items.add(rows.get(i));
		}
		reply.put("next", offset + items.size() < rows.size() ? offset + items.size() : -1);
		if (offset == 0) {
			ObjectNode reads = (ObjectNode) d.get("reads");
			ObjectNode mine = reads.has(req.userId()) ? (ObjectNode) reads.get(req.userId()) : reads.putObject(req.userId());
			mine.put(kind, System.currentTimeMillis());
		}
		return reply;
	}

	private static int unread(ObjectNode d, ObjectNode me, String kind, List<ObjectNode> rows) {
		long read = d.path("reads").path(id(me)).path(kind).asLong();
		int count = 0;
		for (ObjectNode row : rows) {
			if (row.path("time").asLong() > read) {
				count++;
			}
		}
		return count;
	}

	private static void newestFirst(List<ObjectNode> rows) {
		Collections.sort(rows, new Comparator<ObjectNode>() {
			@Override
			public int compare(ObjectNode a, ObjectNode b) {
				return Long.compare(b.path("time").asLong(), a.path("time").asLong());
			}
		});
	}

	/** the stored user with this id, or null */
	static ObjectNode user(ObjectNode d, String userId) {
		if (userId == null) {
			return null;
		}
		for (JsonNode user : d.path("users")) {
			if (userId.equals(id(user))) {
				return (ObjectNode) user;
			}
		}
		return null;
	}

	static String id(JsonNode user) {
		return user.has("userId") ? user.path("userId").asText() : user.path("id").asText();
	}

	/** the user as VoUserMe: no password, signed in (anonymous 0, expireSeconds -1) */
	static ObjectNode voUser(ObjectNode user) {
		ObjectNode vo = user.deepCopy();
		vo.remove("password");
		vo.remove("blocks");
		vo.remove("id");
		vo.put("userId", id(user));
		vo.put("anonymous", 0);
		vo.put("expireSeconds", -1);
		return vo;
	}

	static ObjectNode anonymous() {
		ObjectNode vo = ZhiyueServer.JSON.createObjectNode();
		vo.put("userId", "0");
		vo.put("name", "游客");
		vo.put("anonymous", 1);
		vo.put("expireSeconds", -1);
		return vo;
	}

	private static ObjectNode findLogin(ObjectNode d, String username) {
		if (username == null) {
			return null;
		}
		for (JsonNode user : d.path("users")) {
			if (username.equals(user.path("name").asText()) || username.equals(user.path("phone").asText())) {
				return (ObjectNode) user;
			}
		}
		return null;
	}

	private static ObjectNode byPhone(ObjectNode d, String phone) {
		for (JsonNode user : d.path("users")) {
			if (phone != null && phone.equals(user.path("phone").asText())) {
				return (ObjectNode) user;
			}
		}
		return null;
	}

	private static boolean codeOk(ObjectNode d, ZhiyueServer.Request req) {
		JsonNode sent = d.path("sms").path(String.valueOf(req.param("phone")));
		return !sent.isMissingNode() && sent.path("code").asText().equals(req.param("code"));
	}


	static ObjectNode action(int code, String message) {
		ObjectNode reply = ZhiyueServer.JSON.createObjectNode();
		reply.put("code", code);
		if (message != null) {
			reply.put("message", message);
		}
		return reply;
	}

	private static ObjectNode startup(int result, String message, ObjectNode user) {
		ObjectNode reply = ZhiyueServer.JSON.createObjectNode();
		reply.put("result", result);
		if (message != null) {
			reply.put("message", message);
		}
		if (user != null) {
			reply.set("user", user);
		}
		return reply;
	}
}
