package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the server's start-up, clip feeds, usage log, uploads and images. Seeded state:
 * "app" (id, name, images: seeded image id → colour "#rrggbb"), "clips" (the ClipMeta JSON),
 * "articles" (the VoArticleDetail JSON of each article plus its clipId and tagId; articleTime in
 * milliseconds), "users". Read from other areas: "likes" and "comments" (ArticleRoutes), "contribs"
 * (the community posts, in the same form as articles). Own state: "visits" (userId → clipId → time
 * of the last first-page fetch, for the new-article counts), "logs", "files" (uploaded images).
 * A feed page is {items: [VoArticleDetail], next: offset of the next page, absent at the end}.
 */
class StartRoutes {

	static final int PAGE_SIZE = 20;
	static final int DEFAULT_IMAGE_WIDTH = 240;
	static final int DEFAULT_IMAGE_HEIGHT = 160;
	static final int MAX_IMAGE_SIDE = 1024;

	/** adds its counts (comment, message, chat, …) to the reply of app/counts */
	interface Counter {
		void count(ZhiyueServer.Request req, ObjectNode counts) throws Exception;
	}

	static void addCounter(ZhiyueServer s, Counter counter) {
		s.counters.add(counter);
	}

	static void register(final ZhiyueServer s) {
		System.setProperty("java.awt.headless", "true");
		final ObjectNode d = s.data;
		if (!d.has("visits")) d.putObject("visits");
		if (!d.has("logs")) d.putArray("logs");
		if (!d.has("files")) d.putObject("files");

		// 启动 (p: the app id): the session's user (anonymous when not signed in) and the clips
		s.route("app/startup", req -> {
			ObjectNode reply = ZhiyueServer.JSON.createObjectNode();
			String appId = d.path("app").path("id").asText();
			if (req.param("p") != null && !req.param("p").equals(appId)) {
				reply.put("result", 1);
				reply.put("message", "应用不存在");
				return reply;
			}
			ObjectNode user = VipRoutes.user(d, req.userId());
			reply.put("result", 0);
			reply.set("user", user == null ? VipRoutes.anonymous() : VipRoutes.voUser(user));
			reply.set("clips", d.get("clips"));
			return reply;
		});

		// 栏目文章 (clipId, tagId, offset, size): pinned first, then newest first
		s.route("clip/feed", req -> {
			String clipId = req.param("clipId");
			if (clip(d, clipId) == null) {
				throw new IllegalArgumentException("no clip " + clipId);
			}
			String tagId = req.param("tagId");
			List<JsonNode> list = new ArrayList<JsonNode>();
			for (JsonNode article : d.path("articles")) {
				if (clipId.equals(article.path("clipId").asText())
						&& (tagId == null || tagId.equals(article.path("tagId").asText()))) {
					list.add(article);
				}
			}
			list.sort((a, b) -> {
				int pin = Integer.compare(b.path("pin").asInt(), a.path("pin").asInt());
				return pin != 0 ? pin : Long.compare(time(b), time(a));
			});
			int offset = req.intParam("offset", 0);
			if (offset == 0 && req.userId() != null) {
				ObjectNode visits = (ObjectNode) d.get("visits");
				ObjectNode mine = visits.has(req.userId()) ? (ObjectNode) visits.get(req.userId())
						: visits.putObject(req.userId());
				mine.put(clipId, System.currentTimeMillis());
			}
			return page(d, list, offset, req.intParam("size", PAGE_SIZE), req.userId());
		});

		// 讨论区帖子 (offset, size, type, sort, filter): the posts of "contribs" and of the community
		// clips, newest first
		s.route("contrib/list", req -> {
			List<JsonNode> list = new ArrayList<JsonNode>();
			for (JsonNode post : d.path("contribs")) {
				list.add(post);
			}
			for (JsonNode article : d.path("articles")) {
				JsonNode clip = clip(d, article.path("clipId").asText());
				if (clip != null && "COMMUNITY".equals(clip.path("showType").asText())) {
					list.add(article);
				}
			}
			newestFirst(list);
			return page(d, list, req.intParam("offset", 0), req.intParam("size", PAGE_SIZE), req.userId());
		});

		// 我喜欢的 (offset, full)
		s.route("like/mine", req -> {
			return page(d, liked(d, req.userId()), req.intParam("offset", 0), PAGE_SIZE, req.userId());
		});

		// 某用户喜欢的 (userId, offset, size)
		s.route("user/liked", req -> {
			return page(d, liked(d, req.param("userId")), req.intParam("offset", 0), req.intParam("size", PAGE_SIZE),
					req.userId());
		});

		// 某用户评论过的文章 (userId, offset, size)
		s.route("user/commented", req -> {
			List<JsonNode> list = new ArrayList<JsonNode>();
			String userId = req.param("userId");
			for (JsonNode article : all(d)) {
				if (userId != null && ArticleRoutes.commented(d, article.path("id").asText(), userId)) {
					list.add(article);
				}
			}
			newestFirst(list);
			return page(d, list, req.intParam("offset", 0), req.intParam("size", PAGE_SIZE), req.userId());
		});

		// 未读数: new articles per clip since the user's last visit of it, plus the other areas' counts
		s.route("app/counts", req -> {
			ObjectNode counts = ZhiyueServer.JSON.createObjectNode();
			ObjectNode clips = counts.putObject("clips");
			JsonNode visits = d.path("visits").path(String.valueOf(req.userId()));
			for (JsonNode clip : d.path("clips")) {
				String clipId = clip.path("id").asText();
				if (visits.has(clipId)) {
					int count = 0;
					for (JsonNode article : d.path("articles")) {
						if (clipId.equals(article.path("clipId").asText()) && time(article) > visits.path(clipId).asLong()) {
							count++;
						}
					}
					clips.put(clipId, count);
				}
			}
			for (Counter counter : s.counters) {
				counter.count(req, counts);
			}
			return counts;
		});

		// 行为日志 (z: lines, t: upload time)
		s.route("log/post", req -> {
			String lines = req.param("z");
			if (lines == null) {
				return VipRoutes.action(1, "没有日志");
			}
			ArrayNode logs = (ArrayNode) d.get("logs");
			for (String line : lines.split("\n")) {
				if (!line.isEmpty()) {
					ObjectNode log = logs.addObject();
					log.put("line", line);
					log.put("t", req.param("t"));
					log.put("userId", req.userId());
				}
			}
			return VipRoutes.action(0, null);
		});

		// 分享应用 (text, targets)
		s.route("share/app", req -> {
			if (req.userId() == null) {
				return VipRoutes.action(1, "请先登录");
			}
			if (req.param("targets") == null) {
				return VipRoutes.action(1, "请选择分享到哪里");
			}
			ArrayNode shares = d.has("shares") ? (ArrayNode) d.get("shares") : d.putArray("shares");
			ObjectNode share = shares.addObject();
			share.put("target", req.param("targets"));
			share.put("text", req.param("text"));
			share.put("userId", req.userId());
			share.put("time", System.currentTimeMillis());
			return VipRoutes.action(0, null);
		});

		// 上传图片 (file, degrees: the rotation to apply): its id and size
		s.route("file/upload", req -> {
			byte[] bytes = req.files.get("file");
			if (bytes == null || bytes.length == 0) {
				throw new IllegalArgumentException("no file");
			}
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null) {
				throw new IllegalArgumentException("not an image");
			}
			String type = bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
			int degrees = ((req.intParam("degrees", 0) % 360) + 360) % 360;
			if (degrees != 0) {
				image = rotate(image, degrees);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				bytes = out.toByteArray();
				type = "image/png";
			}
			ObjectNode files = (ObjectNode) d.get("files");
			String id = "f" + (files.size() + 1);
			ObjectNode file = files.putObject(id);
			file.put("type", type);
			file.put("data", bytes);
			file.put("userId", req.userId());
			ObjectNode info = ZhiyueServer.JSON.createObjectNode();
			info.put("imageId", id);
			info.put("width", image.getWidth());
			info.put("height", image.getHeight());
			return info;
		});

		// 图片 img/<id>?w=&h=: an upload as stored, a seeded image as a PNG of its colour
		s.route("img", req -> {
			String id = req.path.substring("img/".length());
			JsonNode file = d.path("files").path(id);
			if (!file.isMissingNode()) {
				return new ZhiyueServer.Raw(file.path("data").binaryValue(), file.path("type").asText());
			}
			JsonNode colour = d.path("app").path("images").path(id);
			if (colour.isMissingNode()) {
				throw new IllegalArgumentException("no image " + id);
			}
			int w = side(req.intParam("w", 0), DEFAULT_IMAGE_WIDTH);
			int h = side(req.intParam("h", 0), DEFAULT_IMAGE_HEIGHT);
			return new ZhiyueServer.Raw(png(w, h, Integer.parseInt(colour.asText().substring(1), 16)), "image/png");
		});
	}

	/** the clip of that id, or null */
	static JsonNode clip(ObjectNode d, String clipId) {
		for (JsonNode clip : d.path("clips")) {
			if (clip.path("id").asText().equals(clipId)) {
				return clip;
			}
		}
		return null;
	}

	/** articles and community posts */
	static List<JsonNode> all(ObjectNode d) {
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode article : d.path("articles")) {
			list.add(article);
		}
		for (JsonNode post : d.path("contribs")) {
			list.add(post);
		}
		return list;
	}

	/** the articles a user likes, newest first */
	static List<JsonNode> liked(ObjectNode d, String userId) {
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode article : all(d)) {
			if (ArticleRoutes.liked(d, article.path("id").asText(), userId)) {
				list.add(article);
			}
		}
		newestFirst(list);
		return list;
	}

	/** one feed page of these articles as the viewer sees them */
	static ObjectNode page(ObjectNode d, List<JsonNode> list, int offset, int size, String viewerId) {
		ObjectNode page = ZhiyueServer.JSON.createObjectNode();
		ArrayNode items = page.putArray("items");
		for (int i = Math.max(offset, 0); i < list.size() && i < offset + size; i++) {
			items.add(voArticle(d, list.get(i), viewerId));
		}
		if (offset + size < list.size()) {
			page.put("next", String.valueOf(offset + size));
		}
		return page;
	}

	/**
	 * an article (or post) as VoArticleDetail: the stored JSON with the creator's current name and
	 * avatar, the counts, the viewer's state and all its comments (newest first)
	 */
	static ObjectNode voArticle(ObjectNode d, JsonNode article, String viewerId) {
		ObjectNode vo = article.deepCopy();
		String id = article.path("id").asText();
		String creatorId = article.has("creator") ? article.path("creator").path("userId").asText()
				: article.path("userId").asText(null);
		ObjectNode user = VipRoutes.user(d, creatorId);
		if (user != null) {
			ObjectNode creator = vo.putObject("creator");
			creator.put("userId", VipRoutes.id(user));
			creator.put("name", user.path("name").asText());
			creator.put("avatar", user.path("avatar").asText(null));
		}
		if (!vo.has("articleTime")) {
			vo.put("articleTime", time(article));
		}
		int likes = ArticleRoutes.likeCount(d, id);
		vo.put("likeCount", likes);
		vo.put("hotCount", likes);
		vo.put("commentCount", ArticleRoutes.commentCount(d, id));
		vo.put("liked", ArticleRoutes.liked(d, id, viewerId) ? 1 : 0);
		vo.put("commented", ArticleRoutes.commented(d, id, viewerId) ? 1 : 0);
		vo.set("comments", ArticleRoutes.comments(d, id, null, Integer.MAX_VALUE));
		return vo;
	}

	static long time(JsonNode article) {
		return article.has("articleTime") ? article.path("articleTime").asLong() : article.path("createTime").asLong();
	}

	private static void newestFirst(List<JsonNode> list) {
		list.sort((a, b) -> Long.compare(time(b), time(a)));
	}

	private static int side(int asked, int def) {
		return asked <= 0 ? def : Math.min(asked, MAX_IMAGE_SIDE);
	}

	static BufferedImage rotate(BufferedImage image, int degrees) {
		boolean swap = degrees == 90 || degrees == 270;
		int w = swap ? image.getHeight() : image.getWidth();
		int h = swap ? image.getWidth() : image.getHeight();
		AffineTransform t = new AffineTransform();
		t.translate(w / 2.0, h / 2.0);
		t.rotate(Math.toRadians(degrees));
		t.translate(-image.getWidth() / 2.0, -image.getHeight() / 2.0);
		BufferedImage rotated = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rotated.createGraphics();
		g.drawImage(image, t, null);
		g.dispose();
		return rotated;
	}

	/** a PNG of one colour (0xRRGGBB) */
	static byte[] png(int width, int height, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
