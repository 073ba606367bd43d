package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the server's chat calls (private and group messages, the chat task list, group
 * info and members, the push client id, the chat part of app/counts). Seeded state:
 * "chat_groups" (id, name, avatar, notice, members: user ids), "chat_messages" (id, task: "u:a_b"
 * for two users a &lt; b or "g:groupId", type 0 text / 1 audio / 2 image / 3 sticker / 9 system,
 * textMessage, audio, seconds, image, postTime, userId), "chat_images" (sticker icons and group
 * avatars: image id → colour, served as images like the seeded ones). Own state: "chat_seq" (last message id), "chat_reads" (userId → taskId → last
 * id read), "chat_cleared" (userId → taskId → last id cleared), "chat_hidden" (userId → ids removed),
 * "push_tokens" (userId → client id). Uploaded chat images go to "files" (served by img/), voices to
 * "audios" (served by audio/file). A chat task id is a group id or the other user's id.
 */
class ChatRoutes {

	static final int TYPE_TEXT = 0;
	static final int TYPE_AUDIO = 1;
	static final int TYPE_IMAGE = 2;
	static final int TYPE_STICKER = 3;
	static final int TYPE_SYSTEM = 9;

	static void register(ZhiyueServer s) {
		final ObjectNode d = s.data;
		if (!d.has("chat_messages")) d.putArray("chat_messages");
		// the sticker icons and group avatars are images like the seeded ones (a colour each)
		ObjectNode images = d.with("app").with("images");
		Iterator<Map.Entry<String, JsonNode>> chatImages = d.path("chat_images").fields();
		while (chatImages.hasNext()) {
			Map.Entry<String, JsonNode> image = chatImages.next();
			images.set(image.getKey(), image.getValue());
		}

		// 消息列表 (before, after, size, task): the newest size messages of the range, oldest first;
		// prev = the first id returned when the range holds more before it, next = the newest id
		s.route("mp/list", req -> {
			String me = login(req);
			String task = task(d, me, req.param("task"));
			List<JsonNode> range = new ArrayList<JsonNode>();
			long before = req.params.containsKey("before") ? Long.parseLong(req.param("before")) : Long.MAX_VALUE;
			long after = req.params.containsKey("after") ? Long.parseLong(req.param("after")) : 0;
			for (JsonNode message : visible(d, me, task)) {
				long id = message.path("id").asLong();
				if (id > after && id < before && message.path("type").asInt() != TYPE_SYSTEM) {
					range.add(message);
				}
			}
			ObjectNode page = page(d, me, task, range, req.intParam("size", 20));
			markRead(d, me, req.param("task"), page.path("next").asText());
			return page;
		});

		// 发文字 (text, after, task)
		s.route("mp/text", req -> {
			String me = login(req);
			String text = req.param("text");
			if (text == null || text.trim().isEmpty()) {
				throw new IllegalArgumentException("empty text");
			}
			ObjectNode message = newMessage(d, me, task(d, me, req.param("task")), TYPE_TEXT);
			message.put("textMessage", text);
			return posted(d, me, req, message);
		});

		// 发语音 (file, len, after, task)
		s.route("mp/audio", req -> {
			String me = login(req);
			byte[] audio = req.files.get("file");
			if (audio == null || audio.length == 0) {
				throw new IllegalArgumentException("no audio");
			}
			ObjectNode message = newMessage(d, me, task(d, me, req.param("task")), TYPE_AUDIO);
			String audioId = "c" + message.path("id").asLong();
			d.with("audios").put(audioId, audio);
			message.put("audio", audioId);
			message.put("seconds", req.intParam("len", 0));
			return posted(d, me, req, message);
		});

		// 发图片 (file, degrees, after, task): stored turned by degrees
		s.route("mp/image", req -> {
			String me = login(req);
			String task = task(d, me, req.param("task"));
			byte[] bytes = req.files.get("file");
			BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null) {
				throw new IllegalArgumentException("not an image");
			}
			String type = bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
			int degrees = ((req.intParam("degrees", 0) % 360) + 360) % 360;
			if (degrees != 0) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(StartRoutes.rotate(image, degrees), "png", out);
				bytes = out.toByteArray();
				type = "image/png";
			}
			ObjectNode files = d.with("files");
			String imageId = "f" + (files.size() + 1);
			ObjectNode file = files.putObject(imageId);
			file.put("type", type);
			file.put("data", bytes);
			file.put("userId", me);
			ObjectNode message = newMessage(d, me, task, TYPE_IMAGE);
			message.put("image", imageId);
			return posted(d, me, req, message);
		});

		// 发贴图 (after, task, id, icon)
		s.route("mp/sticker", req -> {
			String me = login(req);
			String icon = req.param("icon");
			if (req.param("id") == null || icon == null || !d.path("chat_images").has(icon)) {
				throw new IllegalArgumentException("no sticker " + icon);
			}
			ObjectNode message = newMessage(d, me, task(d, me, req.param("task")), TYPE_STICKER);
			message.put("image", icon);
			message.put("textMessage", req.param("id"));
			return posted(d, me, req, message);
		});

		// 清空会话 (taskId): for this user only
		s.route("mp/clear", req -> {
			String me = req.userId();
			if (me == null) {
				return VipRoutes.action(1, "请先登录");
			}
			String task = task(d, me, req.param("taskId"));
			long last = 0;
			for (JsonNode message : messages(d, task)) {
				last = Math.max(last, message.path("id").asLong());
			}
			d.with("chat_cleared").with(me).put(req.param("taskId"), last);
			return VipRoutes.action(0, null);
		});

		// 删除一条消息 (id): for this user only
		s.route("mp/remove", req -> {
			String me = req.userId();
			if (me == null) {
				return VipRoutes.action(1, "请先登录");
			}
			JsonNode message = message(d, req.param("id"));
			if (message == null || !member(d, me, message.path("task").asText())) {
				return VipRoutes.action(1, "消息不存在");
			}
			d.with("chat_hidden").withArray(me).add(message.path("id").asLong());
			return VipRoutes.action(0, null);
		});

		// 会话列表 (offset, size): the user's chats, newest first
		s.route("mp/tasks", req -> {
			String me = login(req);
			List<ObjectNode> tasks = new ArrayList<ObjectNode>();
			for (JsonNode group : d.path("chat_groups")) {
				if (contains(group.path("members"), me)) {
					tasks.add(taskEntry(d, me, group.path("id").asText()));
				}
			}
			for (JsonNode user : d.path("users")) {
				String other = VipRoutes.id(user);
				if (!other.equals(me) && !visible(d, me, userTask(me, other)).isEmpty()) {
					tasks.add(taskEntry(d, me, other));
				}
			}
			tasks.sort(Comparator.comparingLong((ObjectNode t) -> t.path("msgTime").asLong()).reversed());
			ArrayNode list = ZhiyueServer.JSON.createArrayNode();
			int offset = req.intParam("offset", 0);
			int size = req.intParam("size", 20);
			for (int i = offset; i < tasks.size() && i < offset + size; i++) {
				list.add(tasks.get(i));
			}
			return list;
		});

		// 群资料 (groupId)
		s.route("mp/group", req -> {
			JsonNode group = group(d, req.param("groupId"));
			if (group == null) {
				throw new IllegalArgumentException("no group " + req.param("groupId"));
			}
			ObjectNode info = ZhiyueServer.JSON.createObjectNode();
			info.put("id", group.path("id").asText());
			info.put("type", 1);
			info.put("title", group.path("name").asText());
			info.put("avatar", group.path("avatar").asText());
			info.put("message", group.path("notice").asText());
			return info;
		});

		// 群成员 (groupId, offset, size)
		s.route("mp/members", req -> {
			JsonNode group = group(d, req.param("groupId"));
			if (group == null) {
				throw new IllegalArgumentException("no group " + req.param("groupId"));
			}
			ArrayNode list = ZhiyueServer.JSON.createArrayNode();
			int offset = req.intParam("offset", 0);
			int size = req.intParam("size", 20);
			JsonNode members = group.path("members");
			for (int i = offset; i < members.size() && i < offset + size; i++) {
				ObjectNode user = VipRoutes.user(d, members.get(i).asText());
				if (user != null) {
					ObjectNode member = list.addObject();
					member.put("id", VipRoutes.id(user));
					member.put("name", user.path("name").asText());
					member.put("avatar", user.path("avatar").asText());
				}
			}
			return list;
		});

		// 推送的 client id (token: the client id, type)
		s.route("push/token", req -> {
			if (req.param("token") == null) {
				return VipRoutes.action(1, "没有 client id");
			}
			ObjectNode token = d.with("push_tokens").putObject(req.userId() == null ? "anonymous" : req.userId());
			token.put("token", req.param("token"));
			token.put("type", req.param("type"));
			return VipRoutes.action(0, null);
		});

		// 未读的私信: tasks = task id → unread count (only the chats with unread)
		StartRoutes.addCounter(s, (req, counts) -> {
			String me = req.userId();
			ObjectNode tasks = counts.putObject("tasks");
			if (me != null) {
				for (JsonNode group : d.path("chat_groups")) {
					if (contains(group.path("members"), me)) {
						putUnread(d, me, group.path("id").asText(), tasks);
					}
				}
				for (JsonNode user : d.path("users")) {
					String other = VipRoutes.id(user);
					if (!other.equals(me)) {
						putUnread(d, me, other, tasks);
					}
				}
			}
		});
	}

	private static String login(ZhiyueServer.Request req) {
		if (req.userId() == null) {
			throw new IllegalStateException("not signed in");
		}
		return req.userId();
	}

	/** the conversation key of a task id: its group (the user must be a member) or the other user */
	static String task(ObjectNode d, String me, String taskId) {
		if (taskId == null) {
			throw new IllegalArgumentException("no task");
		}
		JsonNode group = group(d, taskId);
		if (group != null) {
			if (!contains(group.path("members"), me)) {
				throw new IllegalStateException("not a member of " + taskId);
			}
			return "g:" + taskId;
		}
		if (VipRoutes.user(d, taskId) == null || taskId.equals(me)) {
			throw new IllegalArgumentException("no chat with " + taskId);
		}
		return userTask(me, taskId);
	}

	static String userTask(String a, String b) {
		return a.compareTo(b) < 0 ? "u:" + a + "_" + b : "u:" + b + "_" + a;
	}

	static boolean member(ObjectNode d, String me, String task) {
		if (task.startsWith("g:")) {
			JsonNode group = group(d, task.substring(2));
			return group != null && contains(group.path("members"), me);
		}
		String[] pair = task.substring(2).split("_");
		return pair[0].equals(me) || pair[1].equals(me);
	}

	/** the other user of a two-user task */
	static String other(String task, String me) {
		String[] pair = task.substring(2).split("_");
		return pair[0].equals(me) ? pair[1] : pair[0];
	}

	static JsonNode group(ObjectNode d, String groupId) {
		for (JsonNode group : d.path("chat_groups")) {
			if (group.path("id").asText().equals(groupId)) {
				return group;
			}
		}
		return null;
	}

	static JsonNode message(ObjectNode d, String id) {
		for (JsonNode message : d.path("chat_messages")) {
			if (message.path("id").asText().equals(id)) {
				return message;
			}
		}
		return null;
	}

	static List<JsonNode> messages(ObjectNode d, String task) {
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode message : d.path("chat_messages")) {
			if (message.path("task").asText().equals(task)) {
				list.add(message);
			}
		}
		list.sort(Comparator.comparingLong((JsonNode m) -> m.path("id").asLong()));
		return list;
	}

	/** the messages this user still sees (not cleared, not removed), oldest first */
	static List<JsonNode> visible(ObjectNode d, String me, String task) {
		String taskId = task.startsWith("u:") ? other(task, me) : task.substring(2);
		long cleared = d.path("chat_cleared").path(me).path(taskId).asLong();
		JsonNode hidden = d.path("chat_hidden").path(me);
		List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode message : messages(d, task)) {
			long id = message.path("id").asLong();
			if (id > cleared && !contains(hidden, String.valueOf(id))) {
				list.add(message);
			}
		}
		return list;
	}

	static ObjectNode newMessage(ObjectNode d, String me, String task, int type) {
		long id = d.path("chat_seq").asLong(maxId(d)) + 1;
		d.put("chat_seq", id);
		ObjectNode message = ((ArrayNode) d.get("chat_messages")).addObject();
		message.put("id", id);
		message.put("task", task);
		message.put("type", type);
		message.put("postTime", System.currentTimeMillis());
		message.put("userId", me);
		return message;
	}

	private static long maxId(ObjectNode d) {
		long max = 0;
		for (JsonNode message : d.path("chat_messages")) {
			max = Math.max(max, message.path("id").asLong());
		}
		return max;
	}

	/** the reply of a post: the messages after "after" (or just the new one), next = the new id */
	static ObjectNode posted(ObjectNode d, String me, ZhiyueServer.Request req, ObjectNode message) {
		long after = req.params.containsKey("after") ? Long.parseLong(req.param("after")) : message.path("id").asLong() - 1;
		List<JsonNode> range = new ArrayList<JsonNode>();
		for (JsonNode one : visible(d, me, message.path("task").asText())) {
			if (one.path("id").asLong() > after && one.path("type").asInt() != TYPE_SYSTEM) {
				range.add(one);
			}
		}
		ObjectNode page = page(d, me, message.path("task").asText(), range, range.size());
		page.put("next", message.path("id").asText());
		markRead(d, me, req.param("task"), message.path("id").asText());
		return page;
	}

	/** ChattingMessages: the newest size of the range, the cursors and the last system message */
	static ObjectNode page(ObjectNode d, String me, String task, List<JsonNode> range, int size) {
		ObjectNode page = ZhiyueServer.JSON.createObjectNode();
		ArrayNode messages = page.putArray("messages");
		int from = Math.max(0, range.size() - Math.max(size, 0));
		for (int i = from; i < range.size(); i++) {
			messages.add(out(d, me, range.get(i)));
		}
		page.put("prev", from > 0 ? range.get(from).path("id").asText() : "");
		String next = "";
		JsonNode system = null;
		for (JsonNode message : visible(d, me, task)) {
			if (message.path("type").asInt() == TYPE_SYSTEM) {
				system = message;
			} else {
				next = message.path("id").asText();
			}
		}
		page.put("next", next);
		if (system != null) {
			page.set("lastSystemMessage", out(d, me, system));
		}
		return page;
	}

	/** a message as this user reads it: the task id (group or the other user), the sender's name and avatar */
	static ObjectNode out(ObjectNode d, String me, JsonNode message) {
		ObjectNode out = message.deepCopy();
		String task = message.path("task").asText();
		out.remove("task");
		out.put("taskid", task.startsWith("g:") ? task.substring(2) : other(task, me));
		ObjectNode user = VipRoutes.user(d, message.path("userId").asText());
		if (user != null) {
			out.put("userName", user.path("name").asText());
			out.put("avatar", user.path("avatar").asText());
		}
		return out;
	}

	static void markRead(ObjectNode d, String me, String taskId, String id) {
		if (id != null && !id.isEmpty()) {
			long read = d.path("chat_reads").path(me).path(taskId).asLong();
			d.with("chat_reads").with(me).put(taskId, Math.max(read, Long.parseLong(id)));
		}
	}

	/** one entry of the task list */
	static ObjectNode taskEntry(ObjectNode d, String me, String taskId) {
		String task = task(d, me, taskId);
		ObjectNode entry = ZhiyueServer.JSON.createObjectNode();
		entry.put("id", taskId);
		if (task.startsWith("g:")) {
			JsonNode group = group(d, taskId);
			entry.put("type", 1);
			entry.put("title", group.path("name").asText());
			entry.put("avatar", group.path("avatar").asText());
		} else {
			ObjectNode user = VipRoutes.user(d, taskId);
			entry.put("type", 0);
			entry.put("title", user.path("name").asText());
			entry.put("avatar", user.path("avatar").asText());
		}
		JsonNode last = null;
		for (JsonNode message : visible(d, me, task)) {
			if (message.path("type").asInt() != TYPE_SYSTEM) {
				last = message;
			}
		}
		entry.put("message", last == null ? "" : summary(last));
		entry.put("msgTime", last == null ? 0 : last.path("postTime").asLong());
		entry.put("unread", unread(d, me, taskId, task));
		return entry;
	}

	static void putUnread(ObjectNode d, String me, String taskId, ObjectNode tasks) {
		int unread = unread(d, me, taskId, task(d, me, taskId));
		if (unread > 0) {
			tasks.put(taskId, unread);
		}
	}

	/** the messages of others after the last one this user read */
	static int unread(ObjectNode d, String me, String taskId, String task) {
		long read = d.path("chat_reads").path(me).path(taskId).asLong();
		int count = 0;
		for (JsonNode message : visible(d, me, task)) {
			if (message.path("id").asLong() > read && !me.equals(message.path("userId").asText())
					&& message.path("type").asInt() != TYPE_SYSTEM) {
				count++;
			}
		}
		return count;
	}

	static String summary(JsonNode message) {
		switch (message.path("type").asInt()) {
		case TYPE_AUDIO:
			return "[语音]";
		case TYPE_IMAGE:
			return "[图片]";
		case TYPE_STICKER:
			return "[表情]";
		default:
			return message.path("textMessage").asText();
		}
	}

	static boolean contains(JsonNode array, String value) {
		for (JsonNode one : array) {
			if (one.asText().equals(value)) {
				return true;
			}
		}
		return false;
	}
}
