package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the server's contribution calls: contributions to a column (new, edit, the text to
 * edit), the contact a contribution carries, community posts (new, edit, delete, one user's list,
 * published as a column article by an admin), deleting an article, reports, and binding SNS
 * accounts. Reads and writes "articles" (StartRoutes' form: id, itemId, clipId, tagId, title,
 * content with {@code <img src="id">}, images, imageId, articleTime, creator) and "contribs" (the
 * community posts, in the same form); adds to each stored article its "editText" (the author's
 * text without images), "imageIds", "loc" and "contact". Own state: "contacts" (userId → contact),
 * "informs", "snsTokens" (userId → vendor id → token), "tougaoSeq"; each user gets "vendors"
 * ({venders: [{id, name, openId}]}, the form VoUserMe carries).
 */
class TougaoRoutes {

	static final Pattern IMG = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>",
			Pattern.CASE_INSENSITIVE);
	static final int DEFAULT_IMAGE_WIDTH = 640;
	static final int DEFAULT_IMAGE_HEIGHT = 426;
	static final int MAX_TITLE = 50;
	static final int MAX_TEXT = 10000;
	static final int SHARE_TEXT_LENGTH = 60;
	static final String[] VENDERS = { "1", "2", "3", "4" };

	static void register(ZhiyueServer s) {
		final ObjectNode d = s.data;
		if (!d.has("articles")) d.putArray("articles");
		if (!d.has("contribs")) d.putArray("contribs");
		if (!d.has("contacts")) d.putObject("contacts");
		if (!d.has("informs")) d.putArray("informs");
		if (!d.has("snsTokens")) d.putObject("snsTokens");
		if (!d.has("tougaoSeq")) d.put("tougaoSeq", 5000);
		if (!d.has("users")) d.putArray("users");
		for (JsonNode user : d.get("users")) {
			if (!user.has("vendors")) {
				((ObjectNode) user).putObject("vendors").putArray("venders");
			}
		}

		// 投稿 (imageId, text, title, note, clipId, loc, target: the column, card: 1 = with the contact, tagId)
		s.route("tougao/post", req -> {
			ObjectNode user = VipRoutes.user(d, req.userId());
			if (user == null) {
				return VipRoutes.action(1, "请先登录");
			}
			String title = trim(req.param("title"));
			String text = req.param("text");
			ObjectNode error = checkPost(title, text);
			if (error != null) {
				return error;
			}
			JsonNode clip = StartRoutes.clip(d, req.param("target"));
			if (clip == null || clip.path("contrib").asInt() == 0) {
				return VipRoutes.action(1, "该栏目不接受投稿");
			}
			ObjectNode article = newArticle(d, "articles", clip, req.param("tagId"), title);
			setCreator(article, user);
			article.put("sourceName", user.path("name").asText());
			if (req.param("loc") != null) {
				article.put("loc", req.param("loc"));
			}
			if (req.param("note") != null) {
				article.putObject("note").put("noteText", req.param("note"));
			}
			if ("1".equals(req.param("card"))) {
				JsonNode contact = d.path("contacts").path(VipRoutes.id(user));
				if (!contact.isMissingNode()) {
					article.set("contact", contact.deepCopy());
				}
			}
			setText(d, article, text, req.param("imageId"));
			return VipRoutes.action(0, article.path("id").asText());
		});

		// 修改投稿 (itemId, title, text, name, address, phone: the contact, none = without)
		s.route("tougao/update", req -> {
			ObjectNode article = byItemId(d, req.param("itemId"));
			String title = trim(req.param("title"));
			ObjectNode error = editError(d, article, req.userId(), "文章不存在");
			if (error == null) {
				error = checkPost(title, req.param("text"));
			}
			if (error != null) {
				return error;
			}
			article.put("title", title);
			if (req.param("name") != null) {
				ObjectNode contact = article.putObject("contact");
				contact.put("name", req.param("name"));
				contact.put("address", req.param("address") == null ? "" : req.param("address"));
				contact.put("phone", req.param("phone") == null ? "" : req.param("phone"));
			} else {
				article.remove("contact");
			}
			setText(d, article, req.param("text"), null);
			return VipRoutes.action(0, null);
		});

		// 投稿原文 (itemId): title, the text without images, the image ids, the contact
		s.route("tougao/edit_text", req -> {
			ObjectNode article = byItemId(d, req.param("itemId"));
			if (article == null) {
				throw new IllegalArgumentException("no article " + req.param("itemId"));
			}
			if (!mayEdit(d, article, req.userId())) {
				throw new IllegalArgumentException("not the author");
			}
			ObjectNode reply = ZhiyueServer.JSON.createObjectNode();
			reply.put("title", article.path("title").asText(""));
			reply.put("text", article.has("editText") ? article.path("editText").asText() : plainText(
					article.path("content").asText("")));
			reply.set("imageIds", imageIds(article));
			if (article.has("contact")) {
				reply.set("contact", article.get("contact").deepCopy());
			}
			return reply;
		});

		// 联系方式: the signed-in user's ({} when none)
		s.route("contact/get", req -> {
			JsonNode contact = d.path("contacts").path(String.valueOf(req.userId()));
			return contact.isMissingNode() ? ZhiyueServer.JSON.createObjectNode() : contact;
		});

		// 保存联系方式 (name, address, phone); the message is the contact's id
		s.route("contact/create", req -> {
			ObjectNode user = VipRoutes.user(d, req.userId());
			if (user == null) {
				return VipRoutes.action(1, "请先登录");
			}
			if (isBlank(req.param("name")) || isBlank(req.param("phone"))) {
				return VipRoutes.action(1, "联系人和电话不能为空");
			}
			ObjectNode contact = ((ObjectNode) d.get("contacts")).putObject(VipRoutes.id(user));
			contact.put("id", "ct" + VipRoutes.id(user));
			contact.put("name", req.param("name"));
			contact.put("address", req.param("address") == null ? "" : req.param("address"));
			contact.put("phone", req.param("phone"));
			return VipRoutes.action(0, contact.path("id").asText());
		});

		// 发帖 (text, image: image ids joined by ",", loc, targets: SNS vendors to share to)
		s.route("contrib/post", req -> {
			ObjectNode user = VipRoutes.user(d, req.userId());
			if (user == null) {
				return VipRoutes.action(1, "请先登录");
			}
			ObjectNode error = checkContrib(req.param("text"), req.param("image"));
			if (error != null) {
				return error;
			}
			ObjectNode post = newArticle(d, "contribs", null, null, null);
			String id = post.path("id").asText();
			setCreator(post, user);
			if (req.param("loc") != null) {
				post.put("loc", req.param("loc"));
			}
			setText(d, post, images(req.param("image")) + nonNull(req.param("text")), null);
			share(d, req, id);
			return VipRoutes.action(0, id);
		});

		// 改帖 (id, text, image: the post's images now, loc, targets)
		s.route("contrib/update", req -> {
			ObjectNode post = post(d, req.param("id"));
			ObjectNode error = editError(d, post, req.userId(), "帖子不存在");
			if (error == null) {
				error = checkContrib(req.param("text"), req.param("image"));
			}
			if (error != null) {
				return error;
			}
			if (req.param("loc") != null) {
				post.put("loc", req.param("loc"));
			}
			setText(d, post, images(req.param("image")) + nonNull(req.param("text")), null);
			share(d, req, post.path("id").asText());
			return VipRoutes.action(0, null);
		});

		// 删帖 (contribId): a post of "contribs" or of a community clip
		s.route("contrib/delete", req -> delete(d, post(d, req.param("contribId")), req.userId(), "帖子不存在"));

		// 删除文章 (itemId): one's own, or any as admin
		s.route("article/delete", req -> delete(d, byItemId(d, req.param("itemId")), req.userId(), "文章不存在"));

		// 某用户的帖子 (userId: blank = the signed-in user, offset, size), newest first, as ContribBvo
		s.route("contrib/user", req -> {
			String userId = isBlank(req.param("userId")) ? req.userId() : req.param("userId");
			List<JsonNode> list = new ArrayList<JsonNode>();
			for (String key : new String[] { "contribs", "articles" }) {
				for (JsonNode post : d.path(key)) {
					if (userId != null && userId.equals(post.path("creator").path("userId").asText())
							&& post(d, post.path("id").asText()) == post) {
						list.add(post);
					}
				}
			}
			list.sort((a, b) -> Long.compare(b.path("articleTime").asLong(), a.path("articleTime").asLong()));
			ArrayNode reply = ZhiyueServer.JSON.createArrayNode();
			int offset = req.intParam("offset", 0);
			int size = req.intParam("size", 20);
			for (int i = Math.max(offset, 0); i < list.size() && i < offset + size; i++) {
				reply.add(contribBvo(d, list.get(i)));
			}
			return reply;
		});

		// 发布为文章 (contribId, clipId, title, text, note, tagId): admins only
		s.route("contrib/confirm", req -> {
			ObjectNode admin = VipRoutes.user(d, req.userId());
			if (admin == null || admin.path("role").asInt() != 1) {
				return VipRoutes.action(1, "没有权限");
			}
			ObjectNode post = post(d, req.param("contribId"));
			if (post == null) {
				return VipRoutes.action(1, "帖子不存在");
			}
			JsonNode clip = StartRoutes.clip(d, req.param("clipId"));
			if (clip == null) {
				return VipRoutes.action(1, "栏目不存在");
			}
			String title = trim(req.param("title"));
			if (isBlank(title) || title.length() > MAX_TITLE) {
				return VipRoutes.action(1, "标题为空或过长");
			}
			ObjectNode article = newArticle(d, "articles", clip, req.param("tagId"), title);
			String id = article.path("id").asText();
			article.set("creator", post.path("creator").deepCopy());
			if (!isBlank(req.param("note"))) {
				ObjectNode note = article.putObject("note");
				note.put("noteText", req.param("note"));
				note.put("noteUserName", admin.path("name").asText());
			}
			String text = req.param("text") == null ? post.path("editText").asText("") : req.param("text");
			StringBuilder images = new StringBuilder();
			for (JsonNode imageId : imageIds(post)) {
				images.append("<img src=\"").append(imageId.asText()).append("\">");
			}
			setText(d, article, images + text, null);
			post.put("confirmed", id);
			return VipRoutes.action(0, id);
		});

		// 举报 (id, type: 1 a post by its id, 3 an article by its item id); once per user and target
		s.route("inform", req -> {
			String id = req.param("id");
			int type = req.intParam("type", 0);
			ObjectNode target = type == 1 ? byId(d, "contribs", id) : null;
			if (target == null) {
				target = type == 1 ? byId(d, "articles", id) : byItemId(d, id);
			}
			if (target == null) {
				return VipRoutes.action(1, "内容不存在");
			}
			for (JsonNode inform : d.get("informs")) {
				if (id.equals(inform.path("id").asText()) && inform.path("type").asInt() == type
						&& String.valueOf(req.userId()).equals(inform.path("userId").asText())) {
					return VipRoutes.action(0, null);
				}
			}
			ObjectNode inform = ((ArrayNode) d.get("informs")).addObject();
			inform.put("id", id);
			inform.put("type", type);
			inform.put("userId", String.valueOf(req.userId()));
			inform.put("time", System.currentTimeMillis());
			return VipRoutes.action(0, null);
		});

		// 绑定 SNS 帐号 (provider: vendor id, user: account name, openId, token, expireTime);
		// code 10: the account is bound to another user
		s.route("sns/bind", req -> {
			ObjectNode user = VipRoutes.user(d, req.userId());
			if (user == null) {
				return VipRoutes.action(1, "请先登录");
			}
			String provider = req.param("provider");
			String openId = req.param("openId");
			if (!Arrays.asList(VENDERS).contains(provider) || isBlank(req.param("user")) || isBlank(openId)) {
				return VipRoutes.action(1, "绑定信息不完整");
			}
			for (JsonNode other : d.get("users")) {
				if (other != user && vender(other, provider, openId) != null) {
					return VipRoutes.action(10, "该帐号已绑定其他用户");
				}
			}
			ArrayNode venders = venders(user);
			removeVender(venders, provider);
			ObjectNode vender = venders.addObject();
			vender.put("id", provider);
			vender.put("name", req.param("user"));
			vender.put("openId", openId);
			ObjectNode tokens = (ObjectNode) d.get("snsTokens");
			ObjectNode mine = tokens.has(VipRoutes.id(user)) ? (ObjectNode) tokens.get(VipRoutes.id(user))
					: tokens.putObject(VipRoutes.id(user));
			ObjectNode token = mine.putObject(provider);
			token.put("token", req.param("token"));
			token.put("expireTime", req.param("expireTime"));
			return VipRoutes.action(0, null);
		});

		// 解除绑定 (target: vendor id, logout)
		s.route("sns/unbind", req -> {
			ObjectNode user = VipRoutes.user(d, req.userId());
			if (user == null) {
				return VipRoutes.action(1, "请先登录");
			}
			if (!removeVender(venders(user), req.param("target"))) {
				return VipRoutes.action(1, "没有绑定该帐号");
			}
			JsonNode mine = d.path("snsTokens").path(VipRoutes.id(user));
			if (mine.isObject()) {
				((ObjectNode) mine).remove(req.param("target"));
			}
			return VipRoutes.action(0, null);
		});
	}

	/** title 1-50 characters, a text (without its images) of at most 10000, and some text or an image */
	static ObjectNode checkPost(String title, String source) {
		if (isBlank(title)) {
			return VipRoutes.action(1, "标题为空");
		}
		if (title.length() > MAX_TITLE) {
			return VipRoutes.action(1, "标题长度不能大于50字");
		}
		String text = source == null ? "" : IMG.matcher(source).replaceAll("");
		// the source stands for the images when it had any
		return checkContrib(text, text.equals(source) ? null : source);
	}

	static ObjectNode checkContrib(String text, String image) {
		if (isBlank(text) && isBlank(image)) {
			return VipRoutes.action(1, "内容为空");
		}
		if (text != null && text.length() > MAX_TEXT) {
			return VipRoutes.action(1, "内容长度不能大于1万字");
		}
		return null;
	}

	/**
	 * The post's source (image markup plus the author's text) becomes its content: the images as
	 * {@code <img src="id">}, each line of text a paragraph; also editText, imageIds, images,
	 * imageId (the cover: the given one or the first image) and shareText.
	 */
	static void setText(ObjectNode d, ObjectNode article, String source, String cover) {
		StringBuilder content = new StringBuilder();
		StringBuilder text = new StringBuilder();
		ArrayNode ids = ZhiyueServer.JSON.createArrayNode();
		ArrayNode images = ZhiyueServer.JSON.createArrayNode();
		Matcher m = IMG.matcher(source == null ? "" : source);
		int last = 0;
		while (m.find()) {
			text.append(source, last, m.start());
			String id = m.group(1);
			content.append("<img src=\"").append(id).append("\">");
			ids.add(id);
			images.add(imageInfo(d, id));
			last = m.end();
		}
		text.append(source == null ? "" : source.substring(last));
		String plain = text.toString().trim();
		content.append(paragraphs(plain));
		article.put("content", content.toString());
		article.put("editText", plain);
		article.set("imageIds", ids);
		article.set("images", images);
		if (!isBlank(cover)) {
			article.put("imageId", cover);
		} else if (ids.size() > 0) {
			article.put("imageId", ids.get(0).asText());
		} else {
			article.remove("imageId");
		}
		String oneLine = plain.replace('\n', ' ');
		article.put("shareText", oneLine.length() > SHARE_TEXT_LENGTH ? oneLine.substring(0, SHARE_TEXT_LENGTH) : oneLine);
		JsonNode contact = article.path("contact");
		if (contact.isObject() && !isBlank(contact.path("name").asText(""))) {
			article.put("content", article.path("content").asText() + "<p>联系人: " + escape(contact.path("name").asText())
					+ " 电话: " + escape(contact.path("phone").asText()) + " 地址: "
					+ escape(contact.path("address").asText()) + "</p>");
		}
	}

	/** an image's size: an upload's as stored, a seeded image at the default size */
	static ObjectNode imageInfo(ObjectNode d, String id) {
		ObjectNode info = ZhiyueServer.JSON.createObjectNode();
		info.put("imageId", id);
		int width = DEFAULT_IMAGE_WIDTH;
		int height = DEFAULT_IMAGE_HEIGHT;
		JsonNode file = d.path("files").path(id);
		if (file.isObject()) {
			try {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.path("data").binaryValue()));
				if (image != null) {
					width = image.getWidth();
					height = image.getHeight();
				}
			} catch (IOException e) {
				// the default size
			}
		}
		info.put("width", width);
		info.put("height", height);
		return info;
	}

	/** image ids joined by "," as markup */
	static String images(String joined) {
		StringBuilder sb = new StringBuilder();
		if (joined != null) {
			for (String id : joined.split(",")) {
				if (!id.trim().isEmpty()) {
					sb.append("<img src=\"").append(id.trim()).append("\">");
				}
			}
		}
		return sb.toString();
	}

	/** each non-blank line a paragraph */
	static String paragraphs(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (String line : text.split("\n")) {
				if (!line.trim().isEmpty()) {
					sb.append("<p>").append(escape(line.trim())).append("</p>");
				}
			}
		}
		return sb.toString();
	}

	/** the text of a content: paragraphs on their own lines, no tags */
	static String plainText(String content) {
		String text = IMG.matcher(content).replaceAll("");
		text = text.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]+>", "");
		text = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		return text.replaceAll("\n+", "\n").trim();
	}

	static ArrayNode imageIds(JsonNode article) {
		if (article.has("imageIds")) {
			return article.get("imageIds").deepCopy();
		}
		ArrayNode ids = ZhiyueServer.JSON.createArrayNode();
		Matcher m = IMG.matcher(article.path("content").asText(""));
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	static ObjectNode contribBvo(ObjectNode d, JsonNode post) {
		ObjectNode bvo = ZhiyueServer.JSON.createObjectNode();
		bvo.put("id", post.path("id").asText());
		ObjectNode creator = VipRoutes.user(d, post.path("creator").path("userId").asText());
		if (creator != null) {
			bvo.set("user", VipRoutes.voUser(creator));
		}
		if (post.has("title")) {
			bvo.put("title", post.path("title").asText());
		}
		bvo.put("text", post.path("content").asText(""));
		bvo.set("imageIds", imageIds(post));
		bvo.put("createTime", post.path("articleTime").asLong());
		return bvo;
	}

	/** the author as the article shows him (StartRoutes refreshes name and avatar when listing) */
	static void setCreator(ObjectNode article, ObjectNode user) {
		ObjectNode creator = article.putObject("creator");
		creator.put("userId", VipRoutes.id(user));
		creator.put("name", user.path("name").asText());
		creator.put("avatar", user.path("avatar").asText(null));
	}

	/** the author, or an admin */
	static boolean mayEdit(ObjectNode d, JsonNode article, String userId) {
		ObjectNode user = VipRoutes.user(d, userId);
		if (user == null) {
			return false;
		}
		return user.path("role").asInt() == 1
				|| VipRoutes.id(user).equals(article.path("creator").path("userId").asText());
	}

	static ObjectNode byItemId(ObjectNode d, String itemId) {
		if (itemId == null) {
			return null;
		}
		for (String key : new String[] { "articles", "contribs" }) {
			for (JsonNode article : d.path(key)) {
				if (itemId.equals(article.path("itemId").asText())) {
					return (ObjectNode) article;
				}
			}
		}
		return null;
	}

	/** a community post: one of "contribs", or an article of a community clip */
	static ObjectNode post(ObjectNode d, String id) {
		ObjectNode post = byId(d, "contribs", id);
		if (post == null) {
			post = byId(d, "articles", id);
			JsonNode clip = post == null ? null : StartRoutes.clip(d, post.path("clipId").asText());
			if (clip == null || !"COMMUNITY".equals(clip.path("showType").asText())) {
				post = null;
			}
		}
		return post;
	}

	static ObjectNode byId(ObjectNode d, String key, String id) {
		if (id == null) {
			return null;
		}
		for (JsonNode article : d.path(key)) {
			if (id.equals(article.path("id").asText())) {
				return (ObjectNode) article;
			}
		}
		return null;
	}

	/** the error for a missing target or one the user may not edit; null when he may */
	static ObjectNode editError(ObjectNode d, JsonNode target, String userId, String missing) {
		if (target == null) {
			return VipRoutes.action(1, missing);
		}
		return mayEdit(d, target, userId) ? null : VipRoutes.action(1, "没有权限");
	}

	/** removes an article or post from the list that holds it */
	static ObjectNode delete(ObjectNode d, JsonNode target, String userId, String missing) {
		ObjectNode error = editError(d, target, userId, missing);
		if (error != null) {
			return error;
		}
		for (String key : new String[] { "articles", "contribs" }) {
			Iterator<JsonNode> it = d.get(key).iterator();
			while (it.hasNext()) {
				if (it.next() == target) {
					it.remove();
				}
			}
		}
		return VipRoutes.action(0, null);
	}

	/** 分享到 the given SNS vendors ("1,3,") that the user has bound */
	static void share(ObjectNode d, ZhiyueServer.Request req, String articleId) {
		String targets = req.param("targets");
		if (isBlank(targets)) {
			return;
		}
		ArrayNode shares = d.has("shares") ? (ArrayNode) d.get("shares") : d.putArray("shares");
		ObjectNode share = shares.addObject();
		share.put("articleId", articleId);
		share.put("target", targets);
		share.put("text", req.param("text"));
		share.put("userId", req.userId());
		share.put("time", System.currentTimeMillis());
	}

	/** a new article of list key with its ids, time and switches; a clip gives its column, tag and title */
	static ObjectNode newArticle(ObjectNode d, String key, JsonNode clip, String tagId, String title) {
		ObjectNode article = ((ArrayNode) d.get(key)).addObject();
		String id = nextId(d);
		article.put("id", id);
		article.put("itemId", "i" + id);
		if (clip != null) {
			article.put("clipId", clip.path("id").asText());
			if (tagId != null) {
				article.put("tagId", tagId);
			}
			article.put("title", title);
		}
		article.put("articleTime", System.currentTimeMillis());
		for (String on : new String[] { "cmtAble", "likeAble", "share" }) {
			article.put(on, 1);
		}
		for (String off : new String[] { "href", "action", "type", "pin" }) {
			article.put(off, 0);
		}
		return article;
	}

	static String nextId(ObjectNode d) {
		int seq = d.path("tougaoSeq").asInt() + 1;
		d.put("tougaoSeq", seq);
		return String.valueOf(seq);
	}

	static ArrayNode venders(ObjectNode user) {
		ObjectNode vendors = user.has("vendors") ? (ObjectNode) user.get("vendors") : user.putObject("vendors");
		return vendors.has("venders") ? (ArrayNode) vendors.get("venders") : vendors.putArray("venders");
	}

	static JsonNode vender(JsonNode user, String provider, String openId) {
		for (JsonNode vender : user.path("vendors").path("venders")) {
			if (provider.equals(vender.path("id").asText()) && openId.equals(vender.path("openId").asText())) {
				return vender;
			}
		}
		return null;
	}

	static boolean removeVender(ArrayNode venders, String provider) {
		boolean removed = false;
		Iterator<JsonNode> it = venders.iterator();
		while (it.hasNext()) {
			if (it.next().path("id").asText().equals(provider)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	static String nonNull(String value) {
		return value == null ? "" : value;
	}

	static String trim(String value) {
		return value == null ? null : value.trim();
	}

	static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
