package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's order calls (shops, order types, items, likes, placed orders,
 * products). State: seed keys "shops", "orderTypes", "orderDefaults", and "shopLikes", "shopOrders",
 * "shopSeq"; the calls to a shop's phone are read from the click log.
 */
class OrderRoutes {

	static void register(ZhiyueServer s) {
		ObjectNode d = s.data;
		if (!d.has("shopLikes")) d.putObject("shopLikes");
		if (!d.has("shopOrders")) d.putArray("shopOrders");
		if (!d.has("shopSeq")) d.put("shopSeq", 1000);

		// 栏目下的商户 (clipId, tagId, offset, size)
		s.route("order/shops", req -> {
			String clipId = req.param("clipId");
			String tagId = req.param("tagId");
			List<JsonNode> found = new ArrayList<JsonNode>();
			for (JsonNode shop : d.get("shops")) {
				if (shop.path("status").asInt() != 0 || !shop.path("clip").path("id").asText().equals(clipId)) {
					continue;
				}
				if (tagId != null && !hasTag(shop, tagId)) {
					continue;
				}
				found.add(shop);
			}
			return page(d, found, req.intParam("offset", 0), req.intParam("size", 20));
		});

		s.route("order/types", req -> {
			ObjectNode reply = ZhiyueServer.JSON.createObjectNode();
			reply.set("items", d.get("orderTypes"));
			return reply;
		});

		// 类型的默认字段 (type)
		s.route("order/defaults", req -> {
			String type = req.param("type");
			if (!isType(d, type)) {
				throw new IllegalArgumentException("unknown order type " + type);
			}
			ObjectNode reply = ZhiyueServer.JSON.createObjectNode();
			JsonNode fields = d.get("orderDefaults").get(type);
			reply.set("fields", fields == null ? ZhiyueServer.JSON.createArrayNode() : fields);
			return reply;
		});

		s.route("order/define", req -> {
			String userId = needLogin(req);
			String type = req.param("type");
			if (!isType(d, type)) {
				throw new IllegalArgumentException("unknown order type " + type);
			}
			ObjectNode shop = ((ArrayNode) d.get("shops")).insertObject(0);
			shop.put("itemId", "" + nextId(d));
			shop.put("type", type);
			shop.put("createTime", System.currentTimeMillis());
			shop.put("times", 0);
			shop.put("rev", "0");
			ObjectNode owner = shop.putObject("owner");
			ObjectNode user = owner.putObject("user");
			user.put("userId", userId);
			user.put("name", userName(d, userId));
			fill(d, shop, req);
			return view(d, shop);
		});

		s.route("order/update", req -> {
			ObjectNode shop = ownShop(d, req);
			shop.put("rev", "" + (shop.path("rev").asInt() + 1));
			fill(d, shop, req);
			return view(d, shop);
		});

		s.route("order/item", req -> view(d, shop(d, req.param("itemId"))));

		// 商户状态 (ids joined by ","): itemId -> status
		s.route("order/status", req -> {
			Map<String, Integer> status = new LinkedHashMap<String, Integer>();
			String ids = req.param("ids");
			if (ids != null) {
				for (String id : ids.split(",")) {
					JsonNode shop = findShop(d, id);
					status.put(id, shop == null ? -1 : shop.path("status").asInt());
				}
			}
			return message(0, ZhiyueServer.JSON.writeValueAsString(status));
		});

		s.route("order/remove", req -> {
			ObjectNode shop = ownShop(d, req);
			shop.put("status", -1);
			shop.put("updateTime", System.currentTimeMillis());
			return message(0, "");
		});

		s.route("order/like", req -> {
			ArrayNode likes = likes(d, needLogin(req));
			String itemId = shop(d, req.param("itemId")).get("itemId").asText();
			if (!ChatRoutes.contains(likes, itemId)) {
				likes.insert(0, itemId);
			}
			return message(0, "");
		});

		s.route("order/unlike", req -> {
			ArrayNode likes = likes(d, needLogin(req));
			String itemId = req.param("itemId");
			for (int i = likes.size() - 1; i >= 0; i--) {
				if (likes.get(i).asText().equals(itemId)) {
					likes.remove(i);
				}
			}
			return message(0, "");
		});

		// 我收藏的商户 (offset, size)
		s.route("order/liked", req -> {
			List<JsonNode> found = new ArrayList<JsonNode>();
			for (JsonNode id : likes(d, needLogin(req))) {
				JsonNode shop = findShop(d, id.asText());
				if (shop != null && shop.path("status").asInt() == 0) {
					found.add(shop);
				}
			}
			return page(d, found, req.intParam("offset", 0), req.intParam("size", 20));
		});

		// 我发布的信息 (type, offset, size)
		s.route("order/mine", req -> {
			String userId = needLogin(req);
			String type = req.param("type");
			List<JsonNode> found = new ArrayList<JsonNode>();
			for (JsonNode shop : d.get("shops")) {
				if (shop.path("status").asInt() == 0 && shop.path("type").asText().equals(type)
						&& shop.path("owner").path("user").path("userId").asText().equals(userId)) {
					found.add(shop);
				}
			}
			return page(d, found, req.intParam("offset", 0), req.intParam("size", 20));
		});

		// 下单 (itemId, rev, data[, pids, amounts]): the order is kept for the owner and the buyer
		s.route("order/place", req -> {
			String userId = needLogin(req);
			JsonNode shop = shop(d, req.param("itemId"));
			if (shop.path("status").asInt() != 0) {
				return message(1, "该信息已被发布者删除");
			}
			if (!shop.path("rev").asText().equals(req.param("rev"))) {
				return message(2, "该信息已更新，请刷新后重试");
			}
			ObjectNode order = ((ArrayNode) d.get("shopOrders")).insertObject(0);
			order.put("id", "" + nextId(d));
			order.put("name", shop.path("title").asText());
			order.put("status", "un_confirm");
			order.put("data", req.param("data"));
			order.put("ownerId", shop.path("owner").path("user").path("userId").asText());
			order.put("ownerName", shop.path("owner").path("name").asText());
			order.put("buyerId", userId);
			order.put("buyerName", userName(d, userId));
			order.put("createTime", System.currentTimeMillis());
			ArrayNode products = order.putArray("products");
			ArrayNode amounts = order.putArray("amounts");
			if (req.param("pids") != null) {
				String[] pids = req.param("pids").split(",");
				String[] counts = req.param("amounts").split(",");
				for (int i = 0; i < pids.length; i++) {
					JsonNode product = null;
					for (JsonNode p : shop.path("products")) {
						if (p.path("id").asText().equals(pids[i])) {
							product = p;
						}
					}
					if (product == null) {
						throw new IllegalArgumentException("no product " + pids[i]);
					}
					products.add(product);
					amounts.add(Integer.parseInt(counts[i]));
				}
			}
			return message(0, order.get("id").asText());
		});

		// 订单列表: type "0" received (as owner), "1" placed (as buyer)
		s.route("order/placed/list", req -> {
			String userId = needLogin(req);
			String key = "0".equals(req.param("type")) ? "ownerId" : "buyerId";
			List<JsonNode> found = new ArrayList<JsonNode>();
			for (JsonNode order : d.get("shopOrders")) {
				if (order.path(key).asText().equals(userId)) {
					found.add(order);
				}
			}
			int offset = req.intParam("offset", 0);
			int size = req.intParam("size", 20);
			return found.subList(Math.min(offset, found.size()), Math.min(offset + size, found.size()));
		});

		s.route("order/placed/detail", req -> placedOrder(d, req));

		// 商户确认订单
		s.route("order/placed/confirm", req -> {
			ObjectNode order = placedOrder(d, req);
			if (!order.path("ownerId").asText().equals(req.userId())) {
				return message(1, "只有商户可以确认订单");
			}
			order.put("status", "confirmed");
			return message(0, "");
		});

		// 新建商品 (imageId, name, desc, price)
		s.route("order/product/create", req -> {
			needLogin(req);
			if (TougaoRoutes.isBlank(req.param("name")) || TougaoRoutes.isBlank(req.param("price"))) {
				throw new IllegalArgumentException("name and price are required");
			}
			ObjectNode product = ZhiyueServer.JSON.createObjectNode();
			product.put("id", "" + nextId(d));
			product.put("imageId", req.param("imageId"));
			product.put("name", req.param("name"));
			product.put("desc", req.param("desc"));
			product.put("price", req.param("price"));
			return product;
		});
	}

	/** the buildOrderSimply keys into a shop; status back to 0 */
	private static void fill(ObjectNode d, ObjectNode shop, ZhiyueServer.Request req) throws Exception {
		if (TougaoRoutes.isBlank(req.param("title")) || TougaoRoutes.isBlank(req.param("tel"))) {
			throw new IllegalArgumentException("title and tel are required");
		}
		shop.put("status", 0);
		shop.put("updateTime", System.currentTimeMillis());
		shop.put("title", req.param("title"));
		shop.put("memo", req.param("desc"));
		if (req.param("imageId") != null) {
			shop.put("imageId", req.param("imageId"));
		}
		shop.put("openTime", req.param("openTime"));
		shop.put("closeTime", req.param("closeTime"));
		shop.put("lat", req.param("lat"));
		shop.put("lng", req.param("lng"));
		ObjectNode owner = (ObjectNode) shop.get("owner");
		owner.put("name", req.param("name"));
		owner.put("tel", req.param("tel"));
		owner.put("qq", req.param("qq"));
		owner.put("email", req.param("email"));
		owner.put("address", req.param("address"));
		owner.put("memo", req.param("memo"));
		shop.putObject("params").put("msg", "0".equals(req.param("msg")) ? "0" : "1");
		// 客户需填写的字段: the named default fields of the type
		ArrayNode fields = shop.putArray("fields");
		if (req.param("fieldNames") != null) {
			for (String name : req.param("fieldNames").split(",")) {
				for (JsonNode field : d.get("orderDefaults").path(shop.get("type").asText())) {
					if (field.path("name").asText().equals(name)) {
						fields.add(field);
					}
				}
			}
		}
		ArrayNode pics = shop.putArray("pics");
		if (req.param("pics") != null) {
			for (String id : req.param("pics").split(",")) {
				pics.addObject().put("imageId", id);
			}
		}
		ArrayNode products = shop.putArray("products");
		if (req.param("products") != null) {
			for (JsonNode product : ZhiyueServer.JSON.readTree(req.param("products"))) {
				products.add(product);
			}
		}
		// 栏目 and 分类 only when given (an update keeps them)
		String clipId = req.param("clipId");
		if (clipId != null) {
			ObjectNode clip = shop.putObject("clip");
			clip.put("id", clipId);
			clip.put("name", clipName(d, clipId));
		} else if (!shop.has("clip")) {
			shop.putObject("clip").put("id", "");
		}
		String tagId = req.param("tagId");
		if (tagId != null) {
			ArrayNode tags = shop.putArray("tags");
			ObjectNode tag = tags.addObject();
			tag.put("id", tagId);
			tag.put("name", tagName(d, clipId == null ? shop.path("clip").path("id").asText() : clipId, tagId));
		} else if (!shop.has("tags")) {
			shop.putArray("tags");
		}
		shop.put("cuttURL", "http://127.0.0.1/shop/" + shop.get("itemId").asText());
	}

	/**
	 * a shop as sent: times = its stored count plus the calls to its phone that the click log
	 * ("clicks" of ArticleRoutes, type "shop_tel", articleId = itemId) holds
	 */
	static ObjectNode view(ObjectNode d, JsonNode shop) {
		ObjectNode copy = shop.deepCopy();
		int calls = 0;
		for (JsonNode click : d.path("clicks")) {
			if ("shop_tel".equals(click.path("type").asText())
					&& click.path("articleId").asText().equals(shop.path("itemId").asText())) {
				calls++;
			}
		}
		copy.put("times", shop.path("times").asInt() + calls);
		return copy;
	}

	private static Object page(ObjectNode d, List<JsonNode> found, int offset, int size) {
		ObjectNode reply = ZhiyueServer.JSON.createObjectNode();
		ArrayNode items = reply.putArray("items");
		int end = Math.min(offset + size, found.size());
		for (int i = Math.min(offset, found.size()); i < end; i++) {
			items.add(view(d, found.get(i)));
		}
		if (end < found.size()) {
			reply.put("next", "" + end);
		}
		return reply;
	}

	static Map<String, Object> message(int code, String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", code);
		reply.put("message", message);
		return reply;
	}

	private static String needLogin(ZhiyueServer.Request req) {
		String userId = req.userId();
		if (userId == null) {
			throw new IllegalStateException("not logged in");
		}
		return userId;
	}

	static ObjectNode findShop(ObjectNode d, String itemId) {
		for (JsonNode shop : d.get("shops")) {
			if (shop.path("itemId").asText().equals(itemId)) {
				return (ObjectNode) shop;
			}
		}
		return null;
	}

	private static ObjectNode shop(ObjectNode d, String itemId) {
		ObjectNode shop = findShop(d, itemId);
		if (shop == null) {
			throw new IllegalArgumentException("no item " + itemId);
		}
		return shop;
	}

	/** a shop of the signed-in user */
	private static ObjectNode ownShop(ObjectNode d, ZhiyueServer.Request req) {
		String userId = needLogin(req);
		ObjectNode shop = shop(d, req.param("itemId"));
		if (!shop.path("owner").path("user").path("userId").asText().equals(userId)) {
			throw new IllegalStateException("not the owner of " + req.param("itemId"));
		}
		return shop;
	}

	private static ObjectNode placedOrder(ObjectNode d, ZhiyueServer.Request req) {
		String userId = needLogin(req);
		for (JsonNode order : d.get("shopOrders")) {
			if (order.path("id").asText().equals(req.param("orderId"))) {
				if (!order.path("ownerId").asText().equals(userId) && !order.path("buyerId").asText().equals(userId)) {
					throw new IllegalStateException("not your order");
				}
				return (ObjectNode) order;
			}
		}
		throw new IllegalArgumentException("no order " + req.param("orderId"));
	}

	private static ArrayNode likes(ObjectNode d, String userId) {
		ObjectNode all = (ObjectNode) d.get("shopLikes");
		if (!all.has(userId)) {
			all.putArray(userId);
		}
		return (ArrayNode) all.get(userId);
	}

	private static boolean hasTag(JsonNode shop, String tagId) {
		for (JsonNode tag : shop.path("tags")) {
			if (tag.path("id").asText().equals(tagId)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isType(ObjectNode d, String type) {
		for (JsonNode t : d.get("orderTypes")) {
			if (t.path("id").asText().equals(type)) {
				return true;
			}
		}
		return false;
	}

	private static int nextId(ObjectNode d) {
		int id = d.get("shopSeq").asInt() + 1;
		d.put("shopSeq", id);
		return id;
	}

	/** a user's name from the seeded users, else the id */
	private static String userName(ObjectNode d, String userId) {
		JsonNode user = VipRoutes.user(d, userId);
		return user == null ? userId : user.path("name").asText(userId);
	}

	private static String clipName(ObjectNode d, String clipId) {
		JsonNode clip = StartRoutes.clip(d, clipId);
		return clip == null ? "" : clip.path("name").asText();
	}

	private static String tagName(ObjectNode d, String clipId, String tagId) {
		JsonNode clip = StartRoutes.clip(d, clipId);
		if (clip != null) {
			for (JsonNode tag : clip.path("tags")) {
				if (tag.path("id").asText().equals(tagId)) {
					return tag.path("name").asText();
				}
			}
		}
		return "";
	}
}
