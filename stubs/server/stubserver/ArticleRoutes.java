package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the server's article calls: the article detail (VoArticleDetail, as StartRoutes
 * makes it: the "articles" or "contribs" entry with its counts, the viewer's state and all its
 * comments), likes, comments (text and voice; stored and listed back newest first), shares, views,
 * clicks, and the version check with its package file. Own state: "comments" (articleId → comments, oldest first), "commentSeq",
 * "likes" (articleId → user ids), "views" (articleId → count), "clicks", "shares", "audios"
 * (audio id → bytes, served by audio/file), "version" (version, url, desc, minVer).
 */
class ArticleRoutes {

	static final int COMMENT_PAGE = 20;
	static final String PACKAGE_TYPE = "application/vnd.android.package-archive";

	static void register(ZhiyueServer s) {
		ObjectNode d = s.data;
		if (!d.has("likes")) d.putObject("likes");
		if (!d.has("views")) d.putObject("views");
		if (!d.has("clicks")) d.putArray("clicks");
		if (!d.has("shares")) d.putArray("shares");
		if (!d.has("audios")) d.putObject("audios");

		// 文章详情 (articleId)
		s.route("article/detail", req -> {
			ObjectNode article = article(d, req.param("articleId"));
			if (article == null) {
				throw new IllegalArgumentException("no article " + req.param("articleId"));
			}
			return StartRoutes.voArticle(d, article, req.userId());
		});

		// 赞 (articleId, share) / 取消赞 (articleId)
		s.route("article/like", req -> {
			String userId = req.userId();
			if (userId == null) {
				return VipRoutes.action(1, "请先登录");
			}
			if (article(d, req.param("articleId")) == null) {
				return VipRoutes.action(1, "文章不存在");
			}
			ArrayNode users = likes(d, req.param("articleId"));
			if (!ChatRoutes.contains(users, userId)) {
				users.add(userId);
			}
			if ("1".equals(req.param("share"))) {
				share(d, req.param("articleId"), "like", null, null, userId);
			}
			return VipRoutes.action(0, String.valueOf(users.size()));
		});
		s.route("article/unlike", req -> {
			String userId = req.userId();
			if (userId == null) {
				return VipRoutes.action(1, "请先登录");
			}
			ArrayNode users = likes(d, req.param("articleId"));
			for (Iterator<JsonNode> it = users.iterator(); it.hasNext();) {
				if (it.next().asText().equals(userId)) {
					it.remove();
				}
			}
			return VipRoutes.action(0, String.valueOf(users.size()));
		});

		// 评论列表 (articleId, maxId: older than this id, "0" the newest; type)
		s.route("article/comments", req -> {
			String maxId = req.param("maxId");
			return comments(d, req.param("articleId"), "0".equals(maxId) ? null : maxId, COMMENT_PAGE);
		});

		// 发评论 (text, articleId, commentId: the comment answered, share)
		s.route("article/comment", req -> {
			String text = req.param("text");
			if (text == null || text.trim().isEmpty()) {
				return VipRoutes.action(1, "评论内容不能为空");
			}
			return addComment(d, req, text.trim(), 0, null, 0, null);
		});

		// 语音评论 (type m4a, len, articleId, data: the file, commentId, text)
		s.route("article/audio", req -> {
			byte[] audio = req.files.get("data");
			if (audio == null || audio.length == 0) {
				return VipRoutes.action(1, "没有语音");
			}
			String audioId = "a" + nextSeq(d);
			return addComment(d, req, req.param("text"), 1, audioId, req.intParam("len", 0), audio);
		});

		// 删除评论 (commentId): only its author
		s.route("article/comment/delete", req -> {
			String userId = req.userId();
			if (userId == null) {
				return VipRoutes.action(1, "请先登录");
			}
			for (JsonNode list : d.path("comments")) {
				for (Iterator<JsonNode> it = list.iterator(); it.hasNext();) {
					JsonNode comment = it.next();
					if (comment.path("id").asText().equals(req.param("commentId"))) {
						if (!userId.equals(comment.path("userId").asText())) {
							return VipRoutes.action(1, "只能删除自己的评论");
						}
						it.remove();
						return VipRoutes.action(0, null);
					}
				}
			}
			return VipRoutes.action(1, "评论不存在");
		});

		// 语音文件 (id)
		s.route("audio/file", req -> {
			JsonNode audio = d.path("audios").path(String.valueOf(req.param("id")));
			if (audio.isMissingNode()) {
				throw new IllegalArgumentException("no audio " + req.param("id"));
			}
			return new ZhiyueServer.Raw(audio.binaryValue(), "audio/mp4");
		});

		// 分享文章 or a shop's item (articleId, target, text, imageId)
		s.route("share/article", req -> {
			if (req.userId() == null) {
				return VipRoutes.action(1, "请先登录");
			}
			if (article(d, req.param("articleId")) == null && OrderRoutes.findShop(d, req.param("articleId")) == null) {
				return VipRoutes.action(1, "文章不存在");
			}
			share(d, req.param("articleId"), req.param("target"), req.param("text"), req.param("imageId"),
					req.userId());
			return VipRoutes.action(0, null);
		});

		// 浏览 (articleId, type, itemId: the clip's card item)
		s.route("article/view", req -> {
			String id = req.param("articleId");
			if (id == null) {
				return VipRoutes.action(1, "文章不存在");
			}
			ObjectNode views = (ObjectNode) d.get("views");
			views.put(id, views.path(id).asInt() + 1);
			return VipRoutes.action(0, String.valueOf(views.path(id).asInt()));
		});

		// 点击 (type, num, articleId, imageId: the ad)
		s.route("user/click", req -> {
			ObjectNode click = ((ArrayNode) d.get("clicks")).addObject();
			click.put("type", req.param("type"));
			click.put("num", req.param("num"));
			click.put("articleId", req.param("articleId"));
			click.put("ad", req.param("imageId"));
			click.put("userId", req.userId());
			click.put("time", System.currentTimeMillis());
			return VipRoutes.action(0, null);
		});

		// 最新版本: the url is made absolute on this server
		s.route("app/version", req -> {
			ObjectNode version = ((ObjectNode) d.path("version")).deepCopy();
			String url = version.path("url").asText("app/package");
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				version.put("url", s.url() + url);
			}
			return version;
		});

		// 安装包 of the latest version (a stand-in package: a zip with the version in its manifest)
		s.route("app/package", req -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"com.dormevio.zhiyue.android\" android:versionName=\""
					+ d.path("version").path("version").asText() + "\" />").getBytes("UTF-8"));
			zip.closeEntry();
			zip.close();
			return new ZhiyueServer.Raw(bytes.toByteArray(), PACKAGE_TYPE);
		});
	}

	/** the "articles" entry with this id, or a community post ("contribs") with it, else null */
	static ObjectNode article(ObjectNode d, String articleId) {
		if (articleId == null) {
			return null;
		}
		for (String key : new String[] { "articles", "contribs" }) {
			for (JsonNode article : d.path(key)) {
				if (articleId.equals(article.path("id").asText())) {
					return (ObjectNode) article;
				}
			}
		}
		return null;
	}

	static int likeCount(ObjectNode d, String articleId) {
		return d.path("likes").path(articleId).size();
	}

	static boolean liked(ObjectNode d, String articleId, String userId) {
		return userId != null && ChatRoutes.contains(d.path("likes").path(articleId), userId);
	}

	static int commentCount(ObjectNode d, String articleId) {
		return d.path("comments").path(articleId).size();
	}

	static boolean commented(ObjectNode d, String articleId, String userId) {
		if (userId == null) {
			return false;
		}
		for (JsonNode comment : d.path("comments").path(articleId)) {
			if (userId.equals(comment.path("userId").asText())) {
				return true;
			}
		}
		return false;
	}

	/** newest first, older than maxId (null: from the newest), at most size; names as they are now */
	static ArrayNode comments(ObjectNode d, String articleId, String maxId, int size) {
		ArrayNode page = ZhiyueServer.JSON.createArrayNode();
		JsonNode list = d.path("comments").path(String.valueOf(articleId));
		long max = maxId == null ? Long.MAX_VALUE : Long.parseLong(maxId);
		for (int i = list.size() - 1; i >= 0 && page.size() < size; i--) {
			JsonNode comment = list.get(i);
			if (comment.path("id").asLong() < max) {
				ObjectNode shown = comment.deepCopy();
				ObjectNode user = VipRoutes.user(d, comment.path("userId").asText());
				if (user != null) {
					shown.put("userName", user.path("name").asText());
					shown.put("avatar", user.path("avatar").asText(null));
				}
				page.add(shown);
			}
		}
		return page;
	}

	private static Object addComment(ObjectNode d, ZhiyueServer.Request req, String text, int type, String audioId,
			int seconds, byte[] audio) {
		ObjectNode user = VipRoutes.user(d, req.userId());
		if (user == null) {
			return VipRoutes.action(1, "请先登录");
		}
		String articleId = req.param("articleId");
		if (article(d, articleId) == null) {
			return VipRoutes.action(1, "文章不存在");
		}
		ObjectNode all = (ObjectNode) d.get("comments");
		ArrayNode list = all.has(articleId) ? (ArrayNode) all.get(articleId) : all.putArray(articleId);
		ObjectNode comment = ZhiyueServer.JSON.createObjectNode();
		String replyName = null;
		String answered = req.param("commentId");
		if (answered != null) {
			for (JsonNode other : list) {
				if (other.path("id").asText().equals(answered)) {
					ObjectNode author = VipRoutes.user(d, other.path("userId").asText());
					replyName = author != null ? author.path("name").asText() : other.path("userName").asText();
				}
			}
			if (replyName == null) {
				return VipRoutes.action(1, "评论不存在");
			}
		}
		if (audio != null) {
			((ObjectNode) d.get("audios")).put(audioId, audio);
		}
		String id = String.valueOf(nextSeq(d));
		comment.put("id", id);
		comment.put("userId", VipRoutes.id(user));
		comment.put("userName", user.path("name").asText());
		comment.put("avatar", user.path("avatar").asText(null));
		comment.put("text", text);
		comment.put("time", System.currentTimeMillis());
		comment.put("type", type);
		if (audioId != null) {
			comment.put("audioId", audioId);
			comment.put("seconds", seconds);
		}
		if (replyName != null) {
			comment.put("replyName", replyName);
		}
		list.add(comment);
		if ("1".equals(req.param("share"))) {
			share(d, articleId, "comment", text, null, VipRoutes.id(user));
		}
		return VipRoutes.action(0, id);
	}

	private static long nextSeq(ObjectNode d) {
		long next = d.path("commentSeq").asLong() + 1;
		d.put("commentSeq", next);
		return next;
	}

	private static ArrayNode likes(ObjectNode d, String articleId) {
		ObjectNode likes = (ObjectNode) d.get("likes");
		return likes.has(articleId) ? (ArrayNode) likes.get(articleId) : likes.putArray(articleId);
	}

	private static void share(ObjectNode d, String articleId, String target, String text, String imageId,
			String userId) {
		ObjectNode share = ((ArrayNode) d.get("shares")).addObject();
		share.put("articleId", articleId);
		share.put("target", target);
		share.put("text", text);
		share.put("imageId", imageId);
		share.put("userId", userId);
		share.put("time", System.currentTimeMillis());
	}}
