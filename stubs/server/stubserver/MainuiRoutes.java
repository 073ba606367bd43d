package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;

/**
 * Stand-in for the server's follow call of the home/clip pages. Own state: "follows" (userId →
 * the "type:targetId" entries the user follows). A clip must be one of the app's "clips".
 */
class MainuiRoutes {

	static void register(ZhiyueServer s) {
		ObjectNode d = s.data;
		if (!d.has("follows")) d.putObject("follows");

		// 关注/取消关注 (type, targetId): flips the signed-in user's follow
		s.route("user/follow", req -> {
			String userId = req.userId();
			if (userId == null) {
				return OrderRoutes.message(1, "请先登录");
			}
			String type = req.param("type");
			String targetId = req.param("targetId");
			if (!"clip".equals(type) || StartRoutes.clip(d, targetId) == null) {
				return OrderRoutes.message(1, "没有这个栏目");
			}
			ObjectNode follows = (ObjectNode) d.get("follows");
			ArrayNode mine = follows.has(userId) ? (ArrayNode) follows.get(userId) : follows.putArray(userId);
			String entry = type + ":" + targetId;
			for (Iterator<JsonNode> it = mine.iterator(); it.hasNext();) {
				if (it.next().asText().equals(entry)) {
					it.remove();
					return OrderRoutes.message(0, "已取消关注");
				}
			}
			mine.add(entry);
			return OrderRoutes.message(0, "已关注");
		});
	}
}
