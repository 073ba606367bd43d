/*
 * Sits between the screens and the API client: it turns each server path into a typed result by
 * fetching the reply text and parsing it with JsonParser through the get, post, list and act
 * helpers. It also keeps the state the app shares. This includes the current user, stored as JSON
 * in UserSettings, and the clips from the start-up reply. It keeps feed, liked, order and chat
 * managers, plus small caches of shops, contact and personal pages. Replies of start-up, login,
 * logout and phone bind pass through onStartup into setUser and appClips. Managers tied to a user
 * id are rebuilt when getUserId changes, and most local updates happen only when the server's code
 * or result is 0.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.manager.CardLinkManager;
import com.dormevio.zhiyue.android.model.manager.CuttUserDataManager;
import com.dormevio.zhiyue.android.model.manager.MyLikedManager;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.transform.HtmlParser;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import org.apache.http.NameValuePair;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.HttpParamFactory;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import org.apache.http.HttpException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.content.Context;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageUserManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import java.io.File;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.user.Contact;

import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
/**
 * 数据模型: the current user, the app's clips, caches and managers in front of the API client.
 * Blocking calls run on worker threads.
 */
public class ZhiyueModel {

	private static final String TAG = "ZhiyueModel";

	/**
	 * Used for the app_id string resource sent with start-up, login and logout, and for reading
	 * the raw article CSS.
	 */
	private final Context context;
	private final ZhiyueApi api;
	/**
	 * Holds the current user's JSON between runs; getUser reads it once and setUser writes it on
	 * every change.
	 */
	private final UserSettings userSettings;
	/**
	 * Source of the cache directory, the display width and the network state used below.
	 */
	private final SystemManagers systemManager;

	public ZhiyueModel(Context context, ZhiyueApi api, UserSettings userSettings, SystemManagers systemManager) {
		this.context = context;
		this.api = api;
		this.userSettings = userSettings;
		this.systemManager = systemManager;
		// The logger shares this model's API client, so its batch uploads go through the same
		// client as every other request.
		this.loggerProvider = new LoggerProvider(api);
	}

	/**
	 * Null until the first getUser call; guarded by this object's lock together with appClips.
	 */
	private User user;
	/**
	 * Null until a start-up, login, logout or bind reply with clips reaches onStartup.
	 */
	private ClipMetaList appClips;
	private final LoggerProvider loggerProvider;
	/**
	 * Feed managers by key ("clip_<clip>_<tag>[_<user>]" or "contrib_all"); entries are added here
	 * but not removed, so each manager lives as long as the model.
	 */
	private final Map<String, CardLinkManager> feeds = new HashMap<String, CardLinkManager>();
	/**
	 * Rebuilt by getMyLikedManager whenever the current user id differs from the one it was made
	 * for.
	 */
	private MyLikedManager myLikedManager;
	/**
	 * Made once and reused for every user.
	 */
	private CuttUserDataManager cuttUserDataManager;
	/**
	 * One parser shared by every manager this model creates and handed out by getHtmlParser.
	 */
	private final HtmlParser htmlParser = new HtmlParser();

	/** 当前用户: the stored one; an anonymous {@code new User()} until the first start-up */
	public synchronized User getUser() {
		// Lazy load: only the first call reads the settings. After that the kept object is
		// returned even if the settings change, unless setUser replaces it.
		if (user == null) {
			String json = userSettings.getUser();
			if (json != null) {
				try {
					user = JsonParser.getValueEx(json, User.class);
				} catch (DataParserException e) {
					// An unreadable stored user is not fatal; the code below falls back to an
					// anonymous user.
					Log.d(TAG, "stored user unreadable " + e.getMessage());
				}
			}
			if (user == null) {
				// Reached when nothing is stored or parsing failed, so getUser never returns null.
				user = new User();
			}
		}
		return user;
	}

	public String getUserId() {
		return getUser().getId();
	}

	/**
	 * Fetches the reply body with a GET and parses it as one object of clazz; a body that does not
	 * fit raises DataParserException.
	 */
	private <T> T get(String path, List<NameValuePair> params, Class<T> clazz) throws HttpException, DataParserException {
		return JsonParser.getValueEx(api.get(path, params), clazz);
	}

	private <T> T post(String path, List<NameValuePair> params, Class<T> clazz) throws HttpException, DataParserException {
		return JsonParser.getValueEx(api.post(path, params), clazz);
	}

	/**
	 * Like get, but the reply must be a JSON array of clazz.
	 */
	private <T> List<T> list(String path, List<NameValuePair> params, Class<T> clazz) throws HttpException,
			DataParserException {
		return JsonParser.getArrayEx(api.get(path, params), clazz);
	}

	/** 写操作: its ActionMessage */
	private ActionMessage act(String path, List<NameValuePair> params) throws HttpException, DataParserException {
		// Every write goes through POST. Callers read getCode() themselves; this helper returns
		// the reply whatever its code.
		return post(path, params, ActionMessage.class);
	}

	public boolean isUserAnonymous() {
		return getUser().isAnonymous();
	}

	/** 切换当前用户 (start-up, login, logout, bind), kept in the settings */
	public void setUser(User newUser) {
		// Only the swap is under the lock; the write to the settings below happens outside it.
		synchronized (this) {
			user = newUser;
		}
		try {
			// The user is stored by its id as JSON; if serialising fails the in-memory user has
			// still changed and only the stored copy stays old.
			userSettings.setUser(newUser.getId(), JsonWriter.writeValue(newUser));
		} catch (JsonFormaterException e) {
			Log.d(TAG, "user not stored " + e.getMessage());
		}
	}

	/** the user and the clips of a start-up, login, logout or bind reply (result 0) become the model's */
	public void onStartup(AppStartup startup) {
		// A reply without a user keeps the current user, and one without clips keeps the old
		// clips; the two parts are applied independently.
		if (startup.getUser() != null) {
			setUser(new User(startup.getUser()));
		}
		if (startup.getClips() != null) {
			synchronized (this) {
				appClips = startup.getClips();
			}
		}
	}

	/** 启动数据 ({@code buildStartup(appId)}): the session's user and the app's clips */
	public AppStartup startup() throws HttpException, DataParserException {
		// The app id comes from the string resource app_id.
		AppStartup startup = get("app/startup", HttpParamFactory.buildStartup(context.getString(R.string.app_id)),
				AppStartup.class);
		// A non-zero result is returned to the caller without touching the model's user or clips.
		if (startup.getResult() == 0) {
			onStartup(startup);
		}
		return startup;
	}

	/** 应用的栏目, null before the start-up data is loaded */
	public synchronized ClipMetaList getAppClips() {
		return appClips;
	}

	/** the current user's SNS accounts (null when none) */
	public Vendors getVendors() {
		return getUser().getVendors();
	}

	/** 上传图片 ({@code buildFile(file, degrees)}): the stored image's id and size */
	public ImageInfo uploadImage(String path, int degrees) throws HttpException, DataParserException {
		return post("file/upload", HttpParamFactory.buildFile(path, degrees), ImageInfo.class);
	}

	public ActionMessage shareArticle(String articleId, String target, String text, String imageId)
			throws HttpException, DataParserException {
		return act("share/article", HttpParamFactory.buildShareArticle(articleId, target, text, imageId));
	}

	public ActionMessage shareApp(String text, String target) throws HttpException, DataParserException {
		return act("share/app", HttpParamFactory.buildShareApp(text, target));
	}

	/** 栏目文章 of a clip (and tag), cached under feeds; a private clip is kept per user */
	public synchronized CardLinkManager getClipFeedManager(final String clipId, final String tagId, boolean privated) {
		// Example: clip "12", tag null, not private gives "clip_12_null" (Java writes null as
		// "null"); private for user "u1" gives "clip_12_null_u1", so each user gets a separate
		// manager and cache file.
		String key = "clip_" + clipId + "_" + tagId + (privated ? "_" + getUserId() : "");
		CardLinkManager manager = feeds.get(key);
		if (manager == null) {
			// The manager is built only on the first request for this key. The clip and image
			// width are fixed then, so a manager made before the start-up clips arrive keeps a
			// null clip.
			manager = new CardLinkManager(api, "clip/feed", new CardLinkManager.Params() {
				@Override
				public List<NameValuePair> build(String offset) {
					// The manager asks for the first page with a null offset, which is sent as
					// "0".
					return HttpParamFactory.buildClipTagOffsetSize(clipId, tagId, offset == null ? "0" : offset,
							CardLinkManager.PAGE_SIZE);
				}
			}, new File(new File(systemManager.getAppCacheDir(), AppSettings.CACHE_FEED_DIR), key + ".json"),
					CardMetaAtom.ArticleType.ARTICLE, clip(clipId), htmlParser, getMaxArticleImageWidth());
			feeds.put(key, manager);
		}
		return manager;
	}

	/** 讨论区帖子 (all posts, newest first), cached under community */
	public synchronized CardLinkManager getContribFeedManager() {
		String key = "contrib_all";
		CardLinkManager manager = feeds.get(key);
		if (manager == null) {
			manager = new CardLinkManager(api, "contrib/list", new CardLinkManager.Params() {
				@Override
				public List<NameValuePair> build(String offset) {
					// The offset is passed through as given; the three trailing filters are left
					// null for the unfiltered list.
					return HttpParamFactory.buildContribList(offset, CardLinkManager.PAGE_SIZE, null, null, null);
				}
			}, new File(new File(systemManager.getAppCacheDir(), AppSettings.CACHE_COMMUNITY_DIR), key + ".json"),
					CardMetaAtom.ArticleType.COMMUNITY, clip(null), htmlParser, getMaxArticleImageWidth());
			feeds.put(key, manager);
		}
		return manager;
	}

	/** the clip of that id (the community clip when null) as the atoms' clip, null when unknown */
	private Clip clip(String clipId) {
		// Without start-up clips there is nothing to match, so the clip is null.
		ClipMetaList clips = getAppClips();
		if (clips == null) {
			return null;
		}
		if (clipId == null) {
			// A null id picks the first clip whose show type is COMMUNITY; a new Clip is made on
			// each call.
			for (ClipMeta meta : clips) {
				if (meta.getShowType() == CardLink.ShowType.COMMUNITY) {
					return new Clip(meta);
				}
			}
			return null;
		}
		ClipMeta meta = clips.getClip(clipId);
		return meta == null ? null : new Clip(meta);
	}

	/** 解析文章源文本 */
	public HtmlParser getHtmlParser() {
		return htmlParser;
	}

	/** 我喜欢的 of the current user */
	public synchronized MyLikedManager getMyLikedManager() {
		// The cache file is <cache>/<CACHE_USERLIKE_DIR>/<userId>.json, so each user's likes are
		// kept apart.
		String userId = getUserId();
		File cache = new File(new File(systemManager.getAppCacheDir(), AppSettings.CACHE_USERLIKE_DIR), userId + ".json");
		// After a login or logout changes the user id, the old manager is dropped and a new one
		// made for the new user.
		if (myLikedManager == null || !StringUtils.equals(myLikedManager.getUserId(), userId)) {
			myLikedManager = new MyLikedManager(api, systemManager, userId, cache, htmlParser, getMaxArticleImageWidth());
		}
		return myLikedManager;
	}

	public synchronized CuttUserDataManager getCuttUserDataManager() {
		if (cuttUserDataManager == null) {
			cuttUserDataManager = new CuttUserDataManager(api, htmlParser, getMaxArticleImageWidth());
		}
		return cuttUserDataManager;
	}

	/** 记录用户行为, uploaded in batches */
	public void log(LoggerProvider.Type type, LoggerProvider.Action action, String id, String a, String b) {
		// Lines are queued by LoggerProvider and uploaded once a batch fills or flushLog is
		// called.
		loggerProvider.log(type, action, id, a, b);
	}

	/** uploads the queued log lines now */
	public void flushLog() {
		loggerProvider.flush();
	}

	/** plain GET of a full url into the stream, true on 200 */
	public boolean getStream(String url, OutputStream out) throws Exception {
		return api.getStream(url, out);
	}

	/** 未读数 of the current user (new articles per clip, comments, messages) */
	public AppCounts getAppCounts() throws HttpException, DataParserException {
		// Passes null to the request builder; getChattingCounts reuses this full request.
		return get("app/counts", HttpParamFactory.buildAppCountsRequest(null), AppCounts.class);
	}

	/** 文章图片的最大宽度: the screen width */
	public int getMaxArticleImageWidth() {
		// The full screen width in pixels, read on each call.
		return systemManager.getDisplayMetrics().widthPixels;
	}

	/** 发帖图片的最大宽度 (height = w / 4 * 3) */
	public int getMaxWidthPixels() {
		// Example: a 1080-pixel screen gives 1080; a 1440-pixel screen is capped to 1280.
		return Math.min(systemManager.getDisplayMetrics().widthPixels, MAX_POST_IMAGE_WIDTH);
	}

	static final int MAX_POST_IMAGE_WIDTH = 1280;

	/** 文章页的样式表, in the cache dir css */
	public File getLocalCssFile() {
		return new File(new File(systemManager.getAppCacheDir(), AppSettings.CACHE_CSS_DIR), "article.css");
	}

	/** writes the article CSS (res/raw/article.css) into the cache dir css */
	public void genLocalCssFile() throws IOException {
		File css = getLocalCssFile();
		// The mkdirs result is not checked; if the folder cannot be made, the FileOutputStream
		// below throws.
		css.getParentFile().mkdirs();
		// Opening the stream truncates any existing file, so each call rewrites the CSS from the
		// resource.
		OutputStream out = new FileOutputStream(css);
		try {
			FileUtils.copy(context.getResources().openRawResource(R.raw.article), out);
		} finally {
			// Closed in finally so the file handle is released even when copying fails.
			out.close();
		}
	}

	// order
	private OrderManagers orderManagers;
	/**
	 * First pages of shops by "clipId/tagId"; locked on the map itself, not on this object.
	 */
	private final Map<String, OrderItemMetas> shopsCache = new HashMap<String, OrderItemMetas>();

	/** the signed-in user's order caches (new ones when the user changed) */
	public synchronized OrderManagers getOrderManagers() {
		String userId = getUserId();
		// Same pattern as the liked manager: new caches when the user id changed.
		if (orderManagers == null || !StringUtils.equals(orderManagers.getUserId(), userId)) {
			orderManagers = new OrderManagers(this, userId);
		}
		return orderManagers;
	}

	public OrderTypeMetas getOrderTypes() throws HttpException, DataParserException {
		return get("order/types", null, OrderTypeMetas.class);
	}

	public OrderDefaultsMeta getOrderDefaults(String type) throws HttpException, DataParserException {
		return get("order/defaults", HttpParamFactory.buildType(type), OrderDefaultsMeta.class);
	}

	public OrderItemMeta getOrderInfo(String itemId) throws HttpException, DataParserException {
		return get("order/item", HttpParamFactory.buildItemId(itemId), OrderItemMeta.class);
	}

	public ActionMessage removeOrderInfo(String type, String itemId) throws HttpException, DataParserException {
		// The local list loses the item only when the server reports code 0.
		ActionMessage message = act("order/remove", HttpParamFactory.buildItemId(itemId));
		if (message.getCode() == 0) {
			getOrderManagers().getOrderDefinedListManager().remove(type, itemId);
		}
		return message;
	}

	/** define (blank itemId) or update an item; the user's list holds the reply */
	public OrderItemMeta postSimpleOrder(String type, String name, String tel, String qq, String email, String address,
			String memo, String fieldNames, String title, String desc, String itemId, String imageId, String products,
			String clipId, String tagId, String openTime, String closeTime, String msg, String pics, String lat, String lng)
			throws HttpException, DataParserException {
		// Example: itemId "" or null posts to order/define; "i9" posts to order/update with the
		// same fields.
		String path = StringUtils.isBlank(itemId) ? "order/define" : "order/update";
		OrderItemMeta item = post(path, HttpParamFactory.buildOrderSimply(type, name, tel, qq, email,
				address, memo, fieldNames, title, desc, itemId, imageId, products, clipId, tagId, openTime, closeTime, msg,
				pics, lat, lng), OrderItemMeta.class);
		// The reply item is put into the user's list for both define and update, without checking
		// any code.
		getOrderManagers().getOrderDefinedListManager().put(item);
		return item;
	}

	/** shops of a clip (and tag); the first page comes from the cache unless remote */
	public OrderItemMetas getShops(String clipId, String tagId, String offset, String size, boolean remote)
			throws HttpException, DataParserException {
		// Example: clip "c1", tag "t2" gives key "c1/t2"; a null tag gives "c1/null".
		String key = clipId + "/" + tagId;
		// Only an offset of exactly "0" counts as the first page; null or "" does not use or fill
		// the cache.
		boolean first = "0".equals(offset);
		// A cached first page is returned with no request unless the caller asks for remote.
		if (first && !remote) {
			synchronized (shopsCache) {
				if (shopsCache.containsKey(key)) {
					return shopsCache.get(key);
				}
			}
		}
		OrderItemMetas metas = get("order/shops",
				HttpParamFactory.buildClipTagOffsetSize(clipId, tagId, offset, size), OrderItemMetas.class);
		// Every fetched first page replaces the cached one, including remote refreshes. The check
		// above and this store are separate locks, so two parallel loads may both fetch, and the
		// later one stays.
		if (first) {
			synchronized (shopsCache) {
				shopsCache.put(key, metas);
			}
		}
		return metas;
	}

	/** status of items, ids joined by "," (reply message: a JSON object of id to status) */
	public ActionMessage getOrderStatus(String ids) throws HttpException, DataParserException {
		return get("order/status", HttpParamFactory.buildIds(ids), ActionMessage.class);
	}

	public ActionMessage likeOrder(String itemId) throws HttpException, DataParserException {
		return act("order/like", HttpParamFactory.buildItemId(itemId));
	}

	public ActionMessage unlikeOrder(String itemId) throws HttpException, DataParserException {
		return act("order/unlike", HttpParamFactory.buildItemId(itemId));
	}

	public OrderItemMetas getLikedShops(String offset, String size) throws HttpException, DataParserException {
		return get("order/liked", HttpParamFactory.buildOffsetSize(offset, size), OrderItemMetas.class);
	}

	/** the signed-in user's own items of one type */
	public OrderItemMetas getDefinedOrders(String type, String offset, String size) throws HttpException, DataParserException {
		return get("order/mine", HttpParamFactory.buildTypeOffsetSize(type, offset, size), OrderItemMetas.class);
	}

	/** place a consulting order; the reply message is the order id */
	public ActionMessage placeOrder(String itemId, String rev, String data) throws HttpException, DataParserException {
		return act("order/place", HttpParamFactory.buildItemIdRevData(itemId, rev, data));
	}

	/** place a shopping order: product ids and amounts joined by "," */
	public ActionMessage placeProductOrder(String itemId, String rev, String data, String pids, String amounts)
			throws HttpException, DataParserException {
		return act("order/place", HttpParamFactory.buildItemPlaceData(itemId, rev, data, pids, amounts));
	}

	/** type "0" orders received, "1" orders placed */
	public List<OrderMessageMeta> getPlacedOrders(String type, String offset, String size) throws HttpException, DataParserException {
		return list("order/placed/list", HttpParamFactory.buildTypeOffsetSize(type, offset, size), OrderMessageMeta.class);
	}

	public OrderMessageMeta getPlacedOrder(String orderId) throws HttpException, DataParserException {
		return get("order/placed/detail", HttpParamFactory.buildOrderId(orderId), OrderMessageMeta.class);
	}

	public ActionMessage confirmPlacedOrder(String orderId) throws HttpException, DataParserException {
		return act("order/placed/confirm", HttpParamFactory.buildOrderId(orderId));
	}

	public OrderProductMeta createProduct(String imageId, String name, String desc, String price) throws HttpException, DataParserException {
		return post("order/product/create", HttpParamFactory.buildCreateProduct(imageId, name, desc, price),
				OrderProductMeta.class);
	}

	// chat
	private ChattingMessageUserManager chattingMessageUserManager;

	/** 各用户的会话，保存在缓存目录 pmlist 下 */
	public synchronized ChattingMessageUserManager getChattingMessageManagers() {
		if (chattingMessageUserManager == null) {
			chattingMessageUserManager = new ChattingMessageUserManager(this, new File(systemManager.getAppCacheDir(),
					AppSettings.CACHE_PERSONALMESSAGELIST_DIR));
		}
		return chattingMessageUserManager;
	}

	/** 一页消息: after 之后的新消息，或 before 之前的旧消息 */
	public ChattingMessages getChattingMessages(String after, String before, int size, String taskId)
			throws HttpException, DataParserException {
		return get("mp/list", HttpParamFactory.buildMpList(after, before, size, taskId), ChattingMessages.class);
	}

	/** 发消息；回复是 after 之后的消息（含刚发的这条，它的 id 是 next） */
	public ChattingMessages postChattingText(String taskId, String text, String after) throws HttpException,
			DataParserException {
		return post("mp/text", HttpParamFactory.buildMpText(text, after, taskId), ChattingMessages.class);
	}

	public ChattingMessages postChattingAudio(String taskId, String file, int seconds, String after)
			throws HttpException, DataParserException {
		return post("mp/audio", HttpParamFactory.buildMpAudio(file, seconds, after, taskId), ChattingMessages.class);
	}

	public ChattingMessages postChattingImage(String taskId, String file, int rotate, String after)
			throws HttpException, DataParserException {
		return post("mp/image", HttpParamFactory.buildMpImage(file, rotate, after, taskId), ChattingMessages.class);
	}

	public ChattingMessages postChattingSticker(String taskId, Sticker sticker, String after)
			throws HttpException, DataParserException {
		return post("mp/sticker", HttpParamFactory.buildMpSticker(sticker, after, taskId), ChattingMessages.class);
	}

	/** 清空一个会话 */
	public ActionMessage clearChatting(String taskId) throws HttpException, DataParserException {
		return act("mp/clear", HttpParamFactory.buildTaskId(taskId));
	}

	/** 删除一条消息 */
	public ActionMessage removeChattingMessage(String messageId) throws HttpException, DataParserException {
		return act("mp/remove", HttpParamFactory.buildId(messageId));
	}

	/** 会话列表（各自的最后一条消息与未读数） */
	public List<ChattingTask> getChattingTasks() throws HttpException, DataParserException {
		// Fixed size 50 with no offset, so at most the first 50 conversations are requested.
		return list("mp/tasks", HttpParamFactory.buildOffsetSize(null, "50"), ChattingTask.class);
	}

	/** 群的资料: 名称、头像与公告 */
	public ChattingTask getGroupInfo(String groupId) throws HttpException, DataParserException {
		return get("mp/group", HttpParamFactory.buildGroupId(groupId), ChattingTask.class);
	}

	/** 群成员 */
	public List<User> getGroupMembers(String groupId, String offset, String size) throws HttpException,
			DataParserException {
		return list("mp/members", HttpParamFactory.buildMpMembers(groupId, offset, size), User.class);
	}

	/** 各会话的未读消息数，按会话 id */
	public Map<String, Integer> getChattingCounts() throws HttpException, DataParserException {
		Map<String, Integer> tasks = getAppCounts().getTasks();
		// When the counts carry no per-conversation map, an empty map is returned instead of null.
		return tasks == null ? new HashMap<String, Integer>() : tasks;
	}

	/** 推送的 client id 交给服务器 */
	public void commitToken(String clientId, String type) throws HttpException, DataParserException {
		ActionMessage message = act("push/token", HttpParamFactory.buildToken(clientId, type));
		// A non-zero code becomes an HttpException carrying the server's message, so callers see
		// any rejection as an exception.
		if (message.getCode() != 0) {
			throw new HttpException(message.getMessage());
		}
	}

	// tougao
	/** 联系方式, as last read from or saved on the server */
	private Contact contact;

	/** 投稿: a new article in a column (target), card 1 = with the contact card */
	public ActionMessage postArticle(String text, String imageId, String clipId, String title, String note, String loc,
			String target, int card, String tagId) throws HttpException, DataParserException {
		// The card flag is sent as its decimal text, e.g. 1 → "1".
		return act("tougao/post", HttpParamFactory.buildPostArticle(text, imageId, clipId, title,
				note, loc, target, String.valueOf(card), tagId));
	}

	/** 修改已发布的投稿 */
	public ActionMessage updateArticle(String itemId, String title, String text, String name, String address, String phone)
			throws HttpException, DataParserException {
		return act("tougao/update", HttpParamFactory.buildUpdateArticle(itemId, title, text, name, address, phone));
	}

	/** 已发布投稿的原文 (text without image markup, image ids, contact) */
	public ArticleEditText getArticleEditText(String itemId) throws HttpException, DataParserException {
		return get("tougao/edit_text", HttpParamFactory.buildEditTextArticle(itemId), ArticleEditText.class);
	}

	/** the contact kept by the last loadContact/createContact, or null */
	public Contact getContact() {
		return contact;
	}

	/** 读取联系方式 from the server (null: none yet) */
	public Contact loadContact() throws HttpException, DataParserException {
		Contact loaded = get("contact/get", null, Contact.class);
		// A reply that is null or has a blank name clears the kept contact and returns null.
		contact = loaded == null || StringUtils.isBlank(loaded.getName()) ? null : loaded;
		return contact;
	}

	/** 保存联系方式 */
	public ActionMessage createContact(String name, String address, String phone) throws HttpException, DataParserException {
		ActionMessage message = act("contact/create", HttpParamFactory.buildCreateContact(name, address, phone));
		// The kept contact changes only on code 0. The reply's message is passed as the first
		// constructor argument, beside the submitted name, address and phone.
		if (message.getCode() == 0) {
			contact = new Contact(message.getMessage(), name, address, phone);
		}
		return message;
	}

	/** 删除讨论区帖子 */
	public ActionMessage destoryContrib(String contribId) throws HttpException, DataParserException {
		return act("contrib/delete", HttpParamFactory.buildDestoryContrib(contribId));
	}

	/** 删除文章 (one's own contribution, or any as admin) */
	public ActionMessage deleteArticle(String itemId) throws HttpException, DataParserException {
		return act("article/delete", HttpParamFactory.buildItemId(itemId));
	}

	/** 举报: type 1 a community post, 3 an article */
	public ActionMessage informComment(String id, int type) throws HttpException, DataParserException {
		return act("inform", HttpParamFactory.buildInformComment(id, type));
	}

	/** 屏蔽作者 */
	public ActionMessage blockUser(String userId) throws HttpException, DataParserException {
		return act("block/add", HttpParamFactory.buildUserId(userId));
	}

	public ActionMessage unblockUser(String userId) throws HttpException, DataParserException {
		return act("block/remove", HttpParamFactory.buildUserId(userId));
	}

	/** 屏蔽列表 of the signed-in user */
	public List<VoUserMe> getBlockList(String offset, String size) throws HttpException, DataParserException {
		return list("block/list", HttpParamFactory.buildOffsetSize(offset, size), VoUserMe.class);
	}

	/** 管理员把讨论区帖子发布为栏目文章 */
	public ActionMessage confirmContrib(String contribId, String clipId, String title, String text, String note,
			String tagId) throws HttpException, DataParserException {
		return act("contrib/confirm", HttpParamFactory.buildConfirmContrib(contribId, clipId,
				title, text, note, tagId));
	}

	/** 发布讨论区帖子; image: image ids joined by "," */
	public ActionMessage postContrib(String text, String image, String loc, String target)
			throws HttpException, DataParserException {
		return act("contrib/post", HttpParamFactory.buildContribPost(text, image, loc, target));
	}

	public ActionMessage updateContrib(String id, String text, String image, String loc, String target)
			throws HttpException, DataParserException {
		return act("contrib/update", HttpParamFactory.buildContribUpdate(id, text, image, loc, target));
	}

	/** 某用户的讨论区帖子, newest first */
	public List<ContribBvo> getContribByUser(String userId, String offset, String size) throws HttpException, DataParserException {
		return list("contrib/user", HttpParamFactory.buildContribByUser(userId, offset, size), ContribBvo.class);
	}

	/** 绑定 SNS 帐号 (code 10: bound to another user); the user's vendors follow */
	public ActionMessage bindVender(String venderId, String account, String openId, String token, String expired)
			throws HttpException, DataParserException {
		ActionMessage message = act("sns/bind", HttpParamFactory.buildUserBind(venderId, account,
				openId, token, expired));
		// With no vendors on the user, a successful bind leaves the local record as it was.
		if (message.getCode() == 0 && getVendors() != null) {
			// The vendors object inside the current user is changed in place; setUser then writes
			// that same user back to the settings.
			getVendors().bind(venderId, account);
			setUser(getUser());
		}
		return message;
	}

	public ActionMessage unbindVender(String venderId) throws HttpException, DataParserException {
		ActionMessage message = act("sns/unbind", HttpParamFactory.buildUnbind(venderId));
		if (message.getCode() == 0 && getVendors() != null) {
			getVendors().unbind(venderId);
			setUser(getUser());
		}
		return message;
	}

	// article
	/**
	 * 文章详情 JSON ({@code buildArticle}), kept under articles; the kept copy answers only when
	 * the server cannot be reached.
	 */
	public String getArticleJson(String articleId) throws HttpException, IOException {
		// The cache file is <cache>/<CACHE_ARTICLE_DIR>/<articleId>.json; the reply is kept as raw
		// text, not parsed.
		File cache = new File(new File(systemManager.getAppCacheDir(), AppSettings.CACHE_ARTICLE_DIR), articleId + ".json");
		String json;
		try {
			json = api.get("article/detail", HttpParamFactory.buildArticle(articleId));
		} catch (HttpException e) {
			// Only an HttpException caused by an IOException (the request never completed) falls
			// back to the kept copy, and only if the file exists; other failures are rethrown.
			if (e.getCause() instanceof IOException && cache.isFile()) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				FileUtils.copy(new FileInputStream(cache), text);
				// Decoded as UTF-8, the same encoding used when writing the cache below.
				return text.toString("UTF-8");
			}
			throw e;
		}
		// Each successful fetch overwrites the kept copy; an IOException while writing reaches the
		// caller even though the reply arrived.
		cache.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(cache);
		try {
			out.write(json.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return json;
	}

	/** 赞 ({@code buildArticleShare}), shared to the bound accounts when share */
	public ActionMessage likeArticle(String articleId, boolean share) throws HttpException, DataParserException {
		return act("article/like", HttpParamFactory.buildArticleShare(articleId, share));
	}

	/** 取消赞 */
	public ActionMessage unlikeArticle(String articleId) throws HttpException, DataParserException {
		return act("article/unlike", HttpParamFactory.buildArticle(articleId));
	}

	/** 评论, newest first: a page older than maxId (null: the newest page) */
	public List<ArticleComment> getArticleComments(String articleId, String maxId) throws HttpException, DataParserException {
		return list("article/comments", HttpParamFactory.buildArticle(articleId, maxId, 0), ArticleComment.class);
	}

	/** 发评论 ({@code buildCommentArticle}); a commentId makes it a reply to that comment */
	public ActionMessage commentArticle(String articleId, String commentId, String text, boolean share)
			throws HttpException, DataParserException {
		return act("article/comment", HttpParamFactory.buildCommentArticle(articleId, commentId, text, share));
	}

	/** 语音评论 ({@code buildAudio}): the m4a file, its length in seconds and an optional text */
	public ActionMessage commentArticleAudio(String file, int seconds, String articleId, String commentId, String text)
			throws HttpException, DataParserException {
		// The format is always sent as "m4a" and the length as decimal text.
		return act("article/audio", HttpParamFactory.buildAudio(file, "m4a", String.valueOf(seconds), articleId, commentId,
				text));
	}

	/** 删除自己的评论 */
	public ActionMessage deleteComment(String commentId) throws HttpException, DataParserException {
		return act("article/comment/delete", HttpParamFactory.buildCommentId(commentId));
	}

	/** 点击统计 ({@code buildUserClick}): a phone number or a link in an article */
	public ActionMessage userClick(String type, String num, String articleId, String ad)
			throws HttpException, DataParserException {
		return act("user/click", HttpParamFactory.buildUserClick(type, num, articleId, ad));
	}

	/** 浏览统计: one view of the article in the clip of that card item */
	public ActionMessage viewArticle(String type, String clipItemId, String articleId)
			throws HttpException, DataParserException {
		// The item id is merged into the article params, so the list from buildArticleType must
		// accept addAll.
		List<NameValuePair> params = HttpParamFactory.buildArticleType(articleId, type);
		params.addAll(HttpParamFactory.buildItemId(clipItemId));
		return act("article/view", params);
	}

	/** 最新版本 */
	public AppVersion getLatestVersion() throws HttpException, DataParserException {
		return get("app/version", null, AppVersion.class);
	}

	// vip
	/** 登录 ({@code buildLogin}); result 0: the signed-in user becomes the model's */
	public AppStartup login(String username, String password) throws HttpException, DataParserException {
		// Sends the app id with the credentials; a non-zero result leaves the current user
		// unchanged.
		AppStartup startup = post("user/login", HttpParamFactory.buildLogin(username, password,
				context.getString(R.string.app_id)), AppStartup.class);
		if (startup.getResult() == 0) {
			onStartup(startup);
		}
		return startup;
	}

	/** 退出登录: the anonymous user of the reply becomes the model's */
	public AppStartup logout() throws HttpException, DataParserException {
		AppStartup startup = post("user/logout", HttpParamFactory.buildLogout(context.getString(R.string.app_id)),
				AppStartup.class);
		if (startup.getResult() == 0) {
			// On result 0 the reply's user, the anonymous one, replaces the signed-in user through
			// onStartup.
			onStartup(startup);
		}
		return startup;
	}

	/** 短信验证码: message and extra = md5(code + message) */
	public ActionMessage memberSendSms(int smsType, String phone) throws HttpException, DataParserException {
		return act("member/sms", HttpParamFactory.buildSndSms(smsType, phone));
	}

	public ActionMessage memberVerify(String phone, String code) throws HttpException, DataParserException {
		return act("member/verify", HttpParamFactory.buildMemberVerify(phone, code));
	}

	public ActionMessage memberSetPwd(String phone, String code, String pwd) throws HttpException, DataParserException {
		return act("member/setPwd", HttpParamFactory.buildMemberSetPwd(phone, code, pwd));
	}

	/** 绑定手机: result 0 → the bound user becomes the model's; the start-up data is reloaded for a navigation app */
	public AppStartup memberBind(String phone, String nick, String pwd, String code, boolean isNav, boolean isFixNav)
			throws HttpException, DataParserException {
		AppStartup startup = post("member/bind", HttpParamFactory.buildMemberBind(phone, nick, pwd, code), AppStartup.class);
		if (startup.getResult() == 0) {
			// The bound user is applied first. For a navigation app a second start-up request then
			// reloads the clips, and an exception from it reaches the caller even though the bind
			// succeeded.
			onStartup(startup);
			if (isNav || isFixNav) {
				startup();
			}
		}
		return startup;
	}

	public ActionMessage memberChgPwd(String oldPwd, String newPwd) throws HttpException, DataParserException {
		return act("member/chgPwd", HttpParamFactory.buildMemberChgPwd(oldPwd, newPwd));
	}

	/** 用户资料 ({@code buildUserId}), with whether the current user blocked him */
	public User getUserInfo(String userId) throws HttpException, DataParserException {
		// The server record is wrapped in a User, so callers get the same type as getUser.
		return new User(get("user/info", HttpParamFactory.buildUserId(userId), VoUserMe.class));
	}

	/** 修改昵称/头像 (blank = unchanged); code 0 → the current user follows */
	public ActionMessage updateUser(String name, String avatar) throws HttpException, DataParserException {
		ActionMessage message = act("user/update", HttpParamFactory.buildUserUpdate(name, avatar));
		if (message.getCode() == 0) {
			// The current user object is changed in place and then stored again through setUser.
			User user = getUser();
			if (StringUtils.isNotBlank(name)) {
				user.setName(name);
			}
			if (StringUtils.isNotBlank(avatar)) {
				user.setAvatar(avatar);
			}
			setUser(user);
		}
		return message;
	}

	/** 修改简介; code 0 → the current user follows */
	public ActionMessage updateDesc(String desc) throws HttpException, DataParserException {
		ActionMessage message = act("user/desc", HttpParamFactory.buildDesc(desc));
		if (message.getCode() == 0) {
			User user = getUser();
			// The description is set as given, even when blank or null.
			user.setDesc(desc);
			setUser(user);
		}
		return message;
	}

	public List<PortalRegion> getRegions() throws HttpException, DataParserException {
		return list("region/list", null, PortalRegion.class);
	}

	/** 设置地区 ({@code buildRegion}); code 0 → the current user follows */
	public ActionMessage updateRegion(PortalRegion region) throws HttpException, DataParserException {
		// The region must be non-null; only its id is sent, and the whole object goes into the
		// user on code 0.
		ActionMessage message = act("user/region", HttpParamFactory.buildRegion(region.getId()));
		if (message.getCode() == 0) {
			User user = getUser();
			user.setRegion(region);
			setUser(user);
		}
		return message;
	}

	/** 某用户的评论, page from 0; a blank userId means the current user */
	public List<MyCommentBvo> getUserComments(String userId, String page, String size) throws DataParserException,
			HttpException {
		// Example: userId "" or null asks for the current user's comments; "7" asks for user 7's.
		return list("user/comments", HttpParamFactory.buildUserComments(
				StringUtils.isBlank(userId) ? getUserId() : userId, page, size), MyCommentBvo.class);
	}

	/** 回复我的评论 from the cursor next ("0" first page, kept under msg for REMOTE_FIRST) */
	public CommentMessageListBvo getComment2Me(ContentProviderTemplateMethod.ExcuteType type, final String next,
			final int size, String userId) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Example: userId "42" and next "0" use <cache>/<CACHE_MSG_DIR>/comment2me_42.json; any
		// other cursor skips the cache.
		return new PersonalPage<CommentMessageListBvo>(CommentMessageListBvo.class, "comment2me_" + userId, next) {
			@Override
			protected CommentMessageListBvo loadRemote() throws DataParserException, HttpException {
				// The page size is sent as decimal text, e.g. 20 → "20".
				return get("comment/toMe", HttpParamFactory.buildComment2Me(next, "" + size), CommentMessageListBvo.class);
			}
		}.load(type);
	}

	/** 给我的消息 (the message centre) from the cursor next, as getComment2Me */
	public Message2MeListBvo getMessage2Me(ContentProviderTemplateMethod.ExcuteType type, final String next, final int size,
			String userId) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return new PersonalPage<Message2MeListBvo>(Message2MeListBvo.class, "message2me_" + userId, next) {
			@Override
			protected Message2MeListBvo loadRemote() throws DataParserException, HttpException {
				return get("message/toMe", HttpParamFactory.buildContribMessage(next, "" + size, null, null),
						Message2MeListBvo.class);
			}
		}.load(type);
	}

	/** one page of a personal list; the first page is kept in the cache dir msg */
	private abstract class PersonalPage<T> extends ContentProviderTemplateMethod<T> {
		final Class<T> clazz;
		final File cache;
		final boolean first;

		PersonalPage(Class<T> clazz, String name, String next) {
			this.clazz = clazz;
			this.cache = new File(new File(systemManager.getAppCacheDir(), AppSettings.CACHE_MSG_DIR), name + ".json");
			// Only a cursor of exactly "0" marks the first page, the only one read from or written
			// to the cache.
			this.first = "0".equals(next);
		}

		T load(ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException, IOException {
			// Offline, REMOTE_FIRST and REMOTE_ONLY return the cached first page or throw
			// NetworkUnusableException. Pages after the first always throw, since they have no
			// cache. LOCAL_FIRST skips this check and goes straight to excute.
			if (type != ExcuteType.LOCAL_FIRST && !systemManager.netWorkable()) {
				T local = loadLocal();
				if (local == null) {
					throw new NetworkUnusableException("网络不可用");
				}
				return local;
			}
			// excute then orders loadLocal, loadRemote and saveLocal as the type asks.
			return excute(type);
		}

		@Override
		protected T loadLocal() {
			// Later pages and a missing file both report nothing cached, which sends excute to the
			// server.
			if (!first || !cache.isFile()) {
				return null;
			}
			try {
				// Read with the shared object mapper into the page's class.
				return JsonObjectMapper.getObjectMapper().readValue(cache, clazz);
			} catch (IOException e) {
				Log.d(TAG, "cached page unreadable " + e.getMessage());
				// An unreadable cache counts as none, so LOCAL_FIRST falls through to the server.
				return null;
			}
		}

		@Override
		protected void saveLocal(T value) {
			// Only the first page is written. A write failure is logged and the fetched value is
			// still returned by excute.
			if (first) {
				try {
					cache.getParentFile().mkdirs();
					JsonObjectMapper.getObjectMapper().writeValue(cache, value);
				} catch (IOException e) {
					Log.d(TAG, "page not cached " + e.getMessage());
				}
			}
		}
	}

	// mainui
	/** 关注/取消关注 ({@code buildUserFollow}): the server flips the signed-in user's follow of the target */
	public ActionMessage userFollow(String type, String targetId) throws HttpException, DataParserException {
		// The type and target id are passed to the request builder as given.
		return act("user/follow", HttpParamFactory.buildUserFollow(type, targetId));
	}
}
