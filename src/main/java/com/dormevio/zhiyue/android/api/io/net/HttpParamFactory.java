/*
 * Turns request arguments into ordered lists of Apache HttpCore name-value pairs, mapping each
 * argument to a fixed key constant. Most public builders pass their key/value pairs to a private
 * build overload chosen by pair count, or call append directly. append drops any pair whose value
 * is null or empty, so an unset optional parameter is left out rather than sent blank. Several
 * builders replace a null with a default such as "0" or "20" first, so that those keys are always
 * sent. The class holds only constants and keeps no state, and each call returns a new ArrayList
 * for the caller.
 */
package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于生成标准请求时用的{@link org.apache.http.NameValuePair}
 */
public class HttpParamFactory {

    /**
     * This is a value for the type key, not a key; buildSearch sends it. Constants without private
     * are package-private and can be read from the same package, while private ones are only for
     * the builders here.
     */
    static final String SEARCH_TYPE_ARTICLE = "article";

    static final String SEARCH_TYPE_TOPIC = "topic";

    static final String PARAM_IMAGE = "image";

    static final String PARAM_FILE = "file";

    static final String PARAM_TEXT = "text";

    static final String PARAM_MAXID = "maxId";

    static final String PARAM_SIZE = "size";

    static final String PARAM_OFFSET = "offset";

    static final String PARAM_LEN = "len";

    static final String PARAM_VERIFY = "verify";

    static final String PARAM_UID = "uid";

    static final String PARAM_ID = "id";

    static final String PARAM_IDS = "ids";

    static final String PARAM_COMMENT_ID = "commentId";

    static final String PARAM_CONTENT = "content";

    static final String PARAM_FILTER = "filter";

    static final String PARAM_SORT = "sort";

    static final String PARAM_TOPICIDS = "topicIds";

    static final String PARAM_SOURCEIDS = "sourceIds";

    static final String PARAM_TYPE = "type";

    static final String PARAM_CHANNELID = "channelId";

    static final String PARAM_SOURCE = "source";

    static final String PARAM_SOURCEID = "sourceId";

    static final String PARAM_TOPICID = "topicId";

    /**
     * The single-letter key "p" comes first in buildLogin, and it is the only pair that
     * buildLogout and buildStartup can produce.
     */
    static final String PARAM_STARTUP_P = "p";

    static final String PARAM_TARGET = "target";

    static final String PARAM_TARGETS = "targets";

    static final String PARAM_ICON = "icon";

    static final String PARAM_USERNAME = "username";

    static final String PARAM_PASSWORD = "password";

    static final String PARAM_ARTICLEID = "articleId";

    static final String PARAM_CLIPID = "clipId";

    static final String PARAM_SHARE = "share";

    static final String PARAM_SINCEID = "sinceId";

    static final String PARAM_KEYWORD = "keyword";

    static final String PARAM_CLIENT = "client";

    static final String PARAM_CARD = "card";

    static final String PARAM_IMAGE_ID = "imageId";

    private static final String PARAM_TASK = "task";

    static final String PARAM_PICS = "pics";

    private static final String PARAM_FIELDS = "fields";

    private static final String PARAM_APPID = "appId";

    static final String PARAM_BEFORE = "before";

    static final String PARAM_AFTER = "after";

    static final String PARAM_DATA = "data";

    static final String PARAM_FULL = "full";

    static final String PARAM_NOTE = "note";

    private static final String PARAM_PRICE = "price";

    private static final String PARAM_PRODUCTS = "products";

    private static final String PARAM_DESC = "desc";

    private static final String PARAM_TITLE = "title";

    private static final String PARAM_NAME = "name";

    private static final String PARAM_QQ = "qq";

    private static final String PARAM_EMAIL = "email";

    private static final String PARAM_TEL = "tel";

    private static final String PARAM_ADDRESS = "address";

    private static final String PARAM_AVATAR = "avatar";

    private static final String PARAM_OLD = "old";

    private static final String PARAM_PHONE = "phone";

    private static final String PARAM_USER = "user";

    private static final String PARAM_USER_ID = "userId";

    private static final String PARAM_PROVIDER = "provider";

    private static final String PARAM_TOKEN = "token";

    private static final String PARAM_EXPIRE_TIME = "expireTime";

    private static final String PARAM_NICK = "nick";

    private static final String PARAM_CODE = "code";

    static final String PARAM_LOC = "loc";

    private static final String PARAM_PAGE = "page";

    private static final String PARAM_SINCE = "since";

    private static final String PARAM_NEW = "new";

    private static final String PARAM_LOGOUT = "logout";

    static final String PARAM_MSG = "msg";

    private static final String PARAM_LAT = "lat";

    private static final String PARAM_LNG = "lng";

    private static final String PARAM_OPEN_TIME = "openTime";

    private static final String PARAM_CLOSE_TIME = "closeTime";

    private static final String PARAM_MEMO = "memo";

    private static final String PARAM_FIELDNAMES = "fieldNames";

    private static final String PARAM_ORDER_ID = "orderId";

    private static final String PARAM_NUM = "num";

    private static final String PARAM_KEY = "key";

    private static final String PARAM_VALUE = "value";

    private static final String PARAM_ITEM_ID = "itemId";

    private static final String PARAM_REV = "rev";

    static final String PARAM_PIDS = "pids";

    static final String PARAM_AMOUNTS = "amounts";

    private static final String PARAM_GROUPID = "groupId";

    /**
     * buildLogPost sends the z and t keys as they stand, with values passed through unchanged.
     */
    private static final String PARAM_LOGPOST_Z = "z";

    private static final String PARAM_LOGPOST_T = "t";

    private static final String PARAM_CONTRIBID = "contribId";

    private static final String PARAM_TAG_ID = "tagId";

    private static final String PARAM_OPENID = "openId";

    private static final String PARAM_ON = "on";

    private static final String PARAM_TASKID = "taskId";

    static final String PARAM_DEGREES = "degrees";

    private static final String PARAM_TARGETID = "targetId";

    private static final String PARAM_REGION = "region";

    /**
     * No defaults are applied here, so a null or empty offset or size simply removes that key. For
     * example, type "1", offset null and size "20" gives type=1 and size=20.
     */
    public static List<NameValuePair> buildTypeOffsetSize(String type, String offset,
            String size) {
        return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_SIZE, size);
    }

    /**
     * A null or empty itemId gives an empty list, not null, because append skips the pair. The
     * other single-key builders below behave the same way.
     */
    public static List<NameValuePair> buildItemId(String itemId) {
        return build(PARAM_ITEM_ID, itemId);
    }

    public static List<NameValuePair> buildItemIdData(String itemId, String data) {
        return build(PARAM_ITEM_ID, itemId, PARAM_DATA, data);
    }

    public static List<NameValuePair> buildItemIdRevData(String itemId, String rev,
            String data) {
        return build(PARAM_ITEM_ID, itemId, PARAM_REV, rev, PARAM_DATA, data);
    }

    /**
     * Builds up to five pairs in the fixed order itemId, rev, data, pids, amounts; any empty value
     * is left out without changing the order of the rest.
     */
    public static List<NameValuePair> buildItemPlaceData(String itemId, String rev,
            String data, String pids, String amounts) {
        return build(PARAM_ITEM_ID, itemId, PARAM_REV, rev, PARAM_DATA, data, PARAM_PIDS,
                pids, PARAM_AMOUNTS, amounts);
    }

    public static List<NameValuePair> buildOrderId(String orderId) {
        return build(PARAM_ORDER_ID, orderId);
    }

    public static List<NameValuePair> buildCreateContact(String name, String address, String phone) {
        return build(PARAM_NAME, name, PARAM_ADDRESS, address, PARAM_PHONE, phone);
    }

    /**
     * Expands each product into four keys with its list index appended to the name. Two metas give
     * imageId0, name0, desc0, price0, imageId1, name1, desc1, price1. The capacity metas.size() *
     * 4 is only a sizing hint. A null metas throws NullPointerException at size(), and an empty
     * one gives an empty list.
     */
    public static List<NameValuePair> buildCreateProducts(List<OrderProductPostMeta> metas) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(
                metas.size() * 4);

        // The index i comes from the position in metas, not from a count of emitted pairs. So if
        // one product is missing a field, only that key is skipped and the later products keep
        // their numbers.
        for (int i = 0; i < metas.size(); ++i) {
            final OrderProductPostMeta meta = metas.get(i);
            append(retval, PARAM_IMAGE_ID + i, meta.getImageId());
            append(retval, PARAM_NAME + i, meta.getName());
            append(retval, PARAM_DESC + i, meta.getDesc());
            append(retval, PARAM_PRICE + i, meta.getPrice());
        }

        return retval;
    }

    /**
     * Repeats the same id key once for each element rather than joining them. For example, ["a",
     * "", "b"] gives id=a and id=b, because the empty element is dropped by append. Compare
     * buildIds, which sends one ids key.
     */
    public static List<NameValuePair> buildIdList(List<String> ids) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(ids.size());

        for (int i = 0; i < ids.size(); ++i) {
            append(retval, PARAM_ID, ids.get(i));
        }

        return retval;
    }

    public static List<NameValuePair> buildCreateProduct(String imageId, String name, String desc, String price) {
        return build(PARAM_IMAGE_ID, imageId, PARAM_NAME, name, PARAM_DESC, desc, PARAM_PRICE, price);
    }

    public static List<NameValuePair> buildCommentId(String commentId) {
        return build(PARAM_COMMENT_ID, commentId);
    }

    public static List<NameValuePair> buildType(String type) {
        return build(PARAM_TYPE, type);
    }

    public static List<NameValuePair> buildItemPostData(String itemId, String clip,
            String note) {
        return build(PARAM_ITEM_ID, itemId, PARAM_CLIPID, clip, PARAM_NOTE, note);
    }

    public static List<NameValuePair> buildUserFollow(String type, String targetId) {
        return build(PARAM_TYPE, type, PARAM_TARGETID, targetId);
    }

    /**
     * The token is sent under the uid key, the same key that buildUid uses for its argument.
     */
    public static List<NameValuePair> buildMemberDevice(String token) {
        return build(PARAM_UID, token);
    }

    /**
     * The pairs come out in the order phone, password, nick, code, which is not the order of the
     * parameters, so nick and pwd swap places in the list.
     */
    public static List<NameValuePair> buildMemberBind(String phone, String nick, String pwd, String code) {
        return build(PARAM_PHONE, phone, PARAM_PASSWORD, pwd, PARAM_NICK, nick, PARAM_CODE, code);
    }

    public static List<NameValuePair> buildMemberCreate(String phone, String nick, String pwd, String code, String avatar) {
        return build(PARAM_PHONE, phone, PARAM_PASSWORD, pwd, PARAM_NICK, nick, PARAM_CODE, code, PARAM_AVATAR, avatar);
    }

    public static List<NameValuePair> buildMemberChgPwd(String oldPwd, String newPwd) {
        return build(PARAM_OLD, oldPwd, PARAM_PASSWORD, newPwd);
    }

    public static List<NameValuePair> buildMemberSetPwd(String phone, String code, String newPwd) {
        return build(PARAM_CODE, code, PARAM_PHONE, phone, PARAM_PASSWORD, newPwd);
    }

    public static List<NameValuePair> buildMemberVerify(String phone, String code) {
        return build(PARAM_CODE, code, PARAM_PHONE, phone);
    }

    /**
     * The int type is concatenated with "", which is never empty, so the type pair is always
     * present; for example, 2 becomes "2". Only phone can be left out.
     */
    public static List<NameValuePair> buildSndSms(int type, String phone) {
        return build(PARAM_TYPE, type + "", PARAM_PHONE, phone);
    }

    /**
     * The id pair comes before type, even though type is the first parameter.
     */
    public static List<NameValuePair> buildUserShow(String type, String adId) {
        return build(PARAM_ID, adId, PARAM_TYPE,type);
    }

    public static List<NameValuePair> buildUserBind(String provider, String user, String openId, String token, String expired) {
        return build(PARAM_PROVIDER, provider, PARAM_USER, user, PARAM_OPENID, openId, PARAM_TOKEN, token, PARAM_EXPIRE_TIME, expired);
    }

    public static List<NameValuePair> buildUserClick(String type, String num, String articleId, String ad) {
        return build(PARAM_TYPE, type, PARAM_NUM, num, PARAM_ARTICLEID, articleId, PARAM_IMAGE_ID, ad);
    }

    public static List<NameValuePair> buildKeyValue(String key, String value) {
        return build(PARAM_KEY, key, PARAM_VALUE, value);
    }

    public static List<NameValuePair> buildToken(String deviceToken, String type) {
        return build(PARAM_TOKEN, deviceToken, PARAM_TYPE, type);
    }

    /**
     * Three arguments go to three keys, with size written under the type key, then offset and loc.
     * Null or empty values are dropped as usual.
     */
    public static List<NameValuePair> buildDiscoverUsers(String size, String offset, String loc) {
        return build(PARAM_TYPE, size, PARAM_OFFSET, offset, PARAM_LOC, loc);
    }

    public static List<NameValuePair> buildMpMembers(String groupId, String offset, String size) {
        return build(PARAM_GROUPID, groupId, PARAM_OFFSET, offset, PARAM_SIZE, size);
    }

    public static List<NameValuePair> buildDiscoverGroups(String id, String offset, String size) {
        return build(PARAM_TYPE,
                id, PARAM_OFFSET, offset, PARAM_SIZE, size);
    }

    public static List<NameValuePair> buildUserId(String userId) {
        return build(PARAM_USER_ID, userId);
    }

    public static List<NameValuePair> buildDesc(String desc) {
        return build(PARAM_DESC, desc);
    }

    public static List<NameValuePair> buildUserLiked(String userId, String offset, String size) {
        return build(PARAM_USER_ID, userId, PARAM_OFFSET, offset, PARAM_SIZE, size);
    }

    public static List<NameValuePair> buildUserCommentArticles(String userId, String offset, String size) {
        return build(PARAM_USER_ID, userId, PARAM_OFFSET, offset, PARAM_SIZE, size);
    }

    public static List<NameValuePair> buildContribByUser(String userId, String offset, String size) {
        return build(PARAM_USER_ID, userId, PARAM_OFFSET, offset, PARAM_SIZE, size);
    }

    public static List<NameValuePair> buildPortalApps(String appId) {
        return build(PARAM_APPID, appId);
    }

    /**
     * A null offset becomes "0", so the offset key is always sent, while a null or empty size
     * removes the size key. An empty-string offset is not replaced and is dropped by append.
     */
    public static List<NameValuePair> buildOffsetSize(String offset, String size) {
        return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_SIZE, size);
    }

    /**
     * The id comes first, then offset defaulting to "0", then size. Only id and size can be
     * missing from the result.
     */
    public static List<NameValuePair> buildIdOffsetSize(String id, String offset, String size) {
        return build(PARAM_ID, id, PARAM_OFFSET, offset == null ? "0" : offset, PARAM_SIZE, size);
    }

    /**
     * This overload differs from buildPortalApps(String) by arity only. A null offset becomes "",
     * and append drops "", so unlike buildOffsetSize no offset key is sent at all.
     */
    public static List<NameValuePair> buildPortalApps(String offset, String size) {
        return build(PARAM_OFFSET, offset == null ? "" : offset, PARAM_SIZE, size);
    }

    public static List<NameValuePair> buildText(String text) {
        return build(PARAM_TEXT, text);
    }

    public static List<NameValuePair> buildMpText(String text, String before, String task) {

        // When before is not blank by StringUtils, its value is sent under the after key, placed
        // between text and task. Otherwise only text and task remain.
        if (StringUtils.isNotBlank(before))
            return build(PARAM_TEXT, text, PARAM_AFTER, before, PARAM_TASK, task);
        else
            return build(PARAM_TEXT, text, PARAM_TASK, task);
    }

    /**
     * parsedSticker must be non-null, because getId and getIcon are called on it in both branches.
     * The after pair is included first only when after is not blank by StringUtils, followed by
     * task, id and icon.
     */
    public static List<NameValuePair> buildMpSticker(Sticker parsedSticker, String after, String task) {
        if (StringUtils.isNotBlank(after)) {
            return build(PARAM_AFTER, after, PARAM_TASK, task,
                    PARAM_ID, parsedSticker.getId(), PARAM_ICON, parsedSticker.getIcon());
        } else {
            return build(PARAM_TASK, task,
                    PARAM_ID, parsedSticker.getId(), PARAM_ICON, parsedSticker.getIcon());
        }
    }

    /**
     * The len int is always converted and sent, so a length of 0 still produces len=0. The before
     * value, when present, goes under the after key just before task.
     */
    public static List<NameValuePair> buildMpAudio(String audioFile, int len, String before, String task) {
        if (StringUtils.isNotBlank(before)) {
            return build(PARAM_FILE, audioFile, PARAM_LEN, len + "", PARAM_AFTER, before, PARAM_TASK, task);
        } else
            return build(PARAM_FILE, audioFile, PARAM_LEN, len + "", PARAM_TASK, task);
    }

    /**
     * Up to four pairs are produced although the capacity hint is 3, and ArrayList grows as
     * needed. size is always present, for example -1 becomes "-1". The before key precedes after,
     * which is not the parameter order.
     */
    public static List<NameValuePair> buildMpList(String after, String before, int size, String task) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(3);

        append(retval, PARAM_BEFORE, before);
        append(retval, PARAM_AFTER, after);
        append(retval, PARAM_SIZE, size + "");
        append(retval, PARAM_TASK, task);

        return retval;
    }

    public static List<NameValuePair> buildMpSetPush(String taskId, String on) {
        return build(PARAM_TASKID, taskId, PARAM_ON, on);
    }

    public static List<NameValuePair> buildLogin(String username, String pwd, String p) {
        // Only a null p picks the shorter branch. An empty p takes the longer branch, but append
        // drops it, so the result matches the null case: username, password.
        return p == null ? build(PARAM_USERNAME, username, PARAM_PASSWORD, pwd)
                : build(PARAM_STARTUP_P, p, PARAM_USERNAME, username, PARAM_PASSWORD, pwd);
    }

    /**
     * This returns null rather than an empty list when p is null, so callers must handle a null
     * parameter list. An empty p gives an empty list.
     */
    public static List<NameValuePair> buildLogout(String p) {
        return p == null ? null : build(PARAM_STARTUP_P, p);
    }

    /**
     * This has the same null-versus-empty behaviour as buildLogout: a null p gives null, an empty
     * p gives an empty list.
     */
    public static List<NameValuePair> buildStartup(String p) {
        return p == null ? null : build(PARAM_STARTUP_P, p);
    }

    /**
     * Appends directly in the order type, len, articleId, data, commentId, text, with the filename
     * sent under the data key. lenSecond is already a String, so unlike buildMpAudio an empty
     * length is dropped.
     */
    public static List<NameValuePair> buildAudio(String filename, String type, String lenSecond, String articleId,
            String commentId, String text) {
        List<NameValuePair> pairList = new ArrayList<NameValuePair>(6);
        append(pairList, PARAM_TYPE, type);
        append(pairList, PARAM_LEN, lenSecond);
        append(pairList, PARAM_ARTICLEID, articleId);
        append(pairList, PARAM_DATA, filename);
        append(pairList, PARAM_COMMENT_ID, commentId);
        append(pairList, PARAM_TEXT, text);
        return pairList;
    }

    public static List<NameValuePair> buildFile(String file) {
        return build(PARAM_FILE, file);
    }

    /**
     * degrees is always sent; for example 90 gives degrees=90, and 0 still gives degrees=0.
     */
    public static List<NameValuePair> buildFile(String file, int degrees) {
        return build(PARAM_FILE, file, PARAM_DEGREES, "" + degrees);
    }

    public static List<NameValuePair> buildTaskId(String task) {
        return build(PARAM_TASKID, task);
    }

    public static List<NameValuePair> buildMpDelete(String taskId, String type) {

        return build(PARAM_TASKID, taskId, PARAM_TYPE, type);
    }

    public static List<NameValuePair> buildGroupId(String groupId) {
        return build(PARAM_GROUPID, groupId);
    }

    /**
     * Here after is passed straight to build without a blank test, so append leaves it out when it
     * is null or empty. The pairs are file, degrees, after, task.
     */
    public static List<NameValuePair> buildMpImage(String image, int degrees, String after, String task) {
        return build(PARAM_FILE, image, PARAM_DEGREES, "" + degrees, PARAM_AFTER, after, PARAM_TASK, task);
    }

    /**
     * The comment id is sent under the plain id key, and the int type always appears.
     */
    public static List<NameValuePair> buildInformComment(String commentId, int type) {
        return build(PARAM_ID, commentId, PARAM_TYPE, type + "");
    }

    /**
     * No defaults are applied, so a null offset or tagId simply leaves out that key.
     */
    public static List<NameValuePair> buildClipImages(String clipId, String offset, String tagId) {
        return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_TAG_ID, tagId);
    }

    public static List<NameValuePair> buildClipOffsetSize(String clipId, String offset, String size) {
        return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_SIZE, size);
    }

    public static List<NameValuePair> buildClipTagOffsetSize(String clipId, String tagId, String offset, String size) {
        return build(PARAM_CLIPID, clipId, PARAM_TAG_ID, tagId, PARAM_OFFSET, offset, PARAM_SIZE, size);
    }

    /**
     * Builds a clip query with fixed flags: note is always "1", and image is "1" or "0" depending
     * on hasImage. Reassigning offset only changes the local copy.
     */
    public static List<NameValuePair> buildClip(String clipId, String offset, boolean full, boolean hasImage, String tagId) {
        // A null offset becomes "0", so offset is always sent. An empty string is kept and then
        // dropped by append.
        if (offset == null) {
            offset = "0";
        }

        String back_img;
        if (hasImage) {
            back_img = "1";
        } else {
            back_img = "0";
        }

        // With full true, full=1 is inserted right after clipId. For example, clip "7", offset
        // null, full true, hasImage false, tagId null gives clipId=7, full=1, offset=0, note=1,
        // image=0.
        return full ? build(PARAM_CLIPID, clipId, PARAM_FULL, "1", PARAM_OFFSET, offset, PARAM_NOTE, "1", PARAM_IMAGE, back_img, PARAM_TAG_ID, tagId) : build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_NOTE, "1", PARAM_IMAGE, back_img, PARAM_TAG_ID, tagId);
    }

    public static List<NameValuePair> buildFull(String offset, boolean full) {
        if (offset == null) {
            offset = "0";
        }

        // When full is false this delegates to buildOffset, which applies the same null check
        // again; offset is already non-null by then.
        return full ? build(PARAM_OFFSET, offset, PARAM_FULL, "1") : buildOffset(offset);
    }

    public static List<NameValuePair> buildSource(String sourceId) {
        return build(PARAM_SOURCEID, sourceId);
    }

    public static List<NameValuePair> buildChannelId(String channelId) {
        return build(PARAM_CHANNELID, channelId);
    }

    /**
     * maxId defaults to "0" when null, so only topicId can be missing. The one-argument overload
     * below sends only topicId.
     */
    public static List<NameValuePair> buildTopic(String topicId, String maxId) {
        return build(PARAM_TOPICID, topicId, PARAM_MAXID, maxId == null ? "0" : maxId);
    }

    public static List<NameValuePair> buildTopic(String topicId) {
        return build(PARAM_TOPICID, topicId);
    }

    /**
     * The pairs are articleId, then maxId defaulting to "0", then the int type, which is always
     * present.
     */
    public static List<NameValuePair> buildArticle(String articleId, String maxId, int type) {
        return build(PARAM_ARTICLEID, articleId, PARAM_MAXID, maxId == null ? "0"
                : maxId, PARAM_TYPE, type + "");
    }

    public static List<NameValuePair> buildArticleType(String articleId, String type) {
        return build(PARAM_ARTICLEID, articleId, PARAM_TYPE, type);
    }

    /**
     * A null offset becomes "0"; articleId is dropped if null or empty.
     */
    public static List<NameValuePair> buildArticleOffset(String articleId, String offset) {
        return build(PARAM_ARTICLEID, articleId, PARAM_OFFSET, offset == null ? "0" : offset);
    }

    /**
     * maxId falls back to "0" and so is always sent, while sinceId is sent only when it is
     * non-empty. buildArticlesOfTopic below does the same with topicId in place of sourceId.
     */
    public static List<NameValuePair> buildArticlesOfSource(String sourceId, String maxId, String sinceId) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(3);

        append(retval, PARAM_SOURCEID, sourceId);
        append(retval, PARAM_MAXID, maxId == null ? "0" : maxId);
        append(retval, PARAM_SINCEID, sinceId);

        return retval;
    }

    public static List<NameValuePair> buildArticlesOfTopic(String topicId, String maxId, String sinceId) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(3);

        append(retval, PARAM_TOPICID, topicId);
        append(retval, PARAM_MAXID, maxId == null ? "0" : maxId);
        append(retval, PARAM_SINCEID, sinceId);

        return retval;
    }

    /**
     * share=1 is added only when share is true. When it is false the key is left out rather than
     * sent as "0", unlike buildCommentArticle.
     */
    public static List<NameValuePair> buildArticleShare(String articleId, boolean share) {
        return share ? build(PARAM_ARTICLEID, articleId, PARAM_SHARE, "1") : build(PARAM_ARTICLEID,
                articleId);
    }

    public static List<NameValuePair> buildArticle(String articleId) {
        return build(PARAM_ARTICLEID, articleId);
    }

    /**
     * A null offset becomes "0"; topicId is dropped when null or empty.
     */
    public static List<NameValuePair> buildDiscoverSub(String topicId, String offset) {
        return build(PARAM_TOPICID, topicId, PARAM_OFFSET, offset == null ? "0" : offset);
    }

    public static List<NameValuePair> buildOffset(String offset) {
        return build(PARAM_OFFSET, offset == null ? "0" : offset);
    }

    public static List<NameValuePair> buildContribList(String offset, String size, String type,
            String sort, String filter) {
        // Every null is replaced with a default before append runs, so all five keys are present
        // unless a caller passes "". For example, all nulls give offset=0, size=20, type=0,
        // sort=0, filter=0.
        return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_SIZE,
                size == null ? "20" : size, PARAM_TYPE, type == null ? "0" : type,
                PARAM_SORT, sort == null ? "0" : sort, PARAM_FILTER,
                filter == null ? "0" : filter);
    }

    /**
     * The capacity hint of 3 is smaller than the possible four pairs; ArrayList grows as needed.
     */
    public static List<NameValuePair> buildContribPost(String text, String image, String loc,
            String target) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(3);

        // text is added without the emptiness check that append applies, so the text key is always
        // present even when text is null or empty. The three fields below use inline checks equal
        // to append's.
        list.add(new BasicNameValuePair(PARAM_TEXT, text));

        if (image != null && image.length() > 0) {
            list.add(new BasicNameValuePair(PARAM_IMAGE, image));
        }

        if (loc != null && loc.length() > 0) {
            list.add(new BasicNameValuePair(PARAM_LOC, loc));
        }

        if (target != null && target.length() > 0) {
            // A non-empty target is sent under the plural targets key, not target.
            list.add(new BasicNameValuePair(PARAM_TARGETS, target));
        }

        return list;
    }

    /**
     * This works like buildContribPost with an optional leading id. It adds id only when
     * non-empty, always adds text, and then adds image, loc and targets when they are non-empty.
     */
    public static List<NameValuePair> buildContribUpdate(String id, String text, String image, String loc,
            String target) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(5);

        if (id != null && id.length() > 0) {
            list.add(new BasicNameValuePair(PARAM_ID, id));
        }

        list.add(new BasicNameValuePair(PARAM_TEXT, text));

        if (image != null && image.length() > 0) {
            list.add(new BasicNameValuePair(PARAM_IMAGE, image));
        }

        if (loc != null && loc.length() > 0) {
            list.add(new BasicNameValuePair(PARAM_LOC, loc));
        }

        if (target != null && target.length() > 0) {
            list.add(new BasicNameValuePair(PARAM_TARGETS, target));
        }

        return list;
    }

    /**
     * The offset defaults to "0", and full=1 is always added.
     */
    public static List<NameValuePair> buildMyLiked(String offset) {
        return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_FULL, "1");
    }

    public static List<NameValuePair> buildIds(String ids) {
        return build(PARAM_IDS, ids);
    }

    public static List<NameValuePair> buildId(String id) {
        return build(PARAM_ID, id);
    }

    public static List<NameValuePair> buildActive(String source, String verify) {
        return build(PARAM_SOURCE, source, PARAM_VERIFY, verify);
    }

    public static List<NameValuePair> buildClient(String client) {
        return build(PARAM_CLIENT, client);
    }

    /**
     * The source value is sent under the target key, and logout is always "0", so the list always
     * has at least the logout pair.
     */
    public static List<NameValuePair> buildUnbind(String source) {
        return build(PARAM_TARGET, source, PARAM_LOGOUT, "0");
    }

    /**
     * share is always sent as "1" or "0". commentId is added between articleId and share only when
     * StringUtils does not treat it as blank.
     */
    public static List<NameValuePair> buildCommentArticle(String articleId, String commentId,
            String content, boolean share) {
        return !StringUtils.isBlank(commentId) ? build(PARAM_TEXT, content,
                PARAM_ARTICLEID, articleId, PARAM_COMMENT_ID, commentId, PARAM_SHARE, share ? "1"
                : "0") : build(PARAM_TEXT, content, PARAM_ARTICLEID, articleId,
                PARAM_SHARE, share ? "1" : "0");
    }

    /**
     * A null ad is turned into "", which append drops as well, so a null ad and an empty ad both
     * leave out the imageId key.
     */
    public static List<NameValuePair> buildShareArticle(String articleId, String source,
            String content, String ad) {
        return build(PARAM_ARTICLEID, articleId, PARAM_TARGET, source, PARAM_TEXT,
                content, PARAM_IMAGE_ID, ad == null ? "" : ad);
    }

    public static List<NameValuePair> buildShareText(String text, String source) {
        return build(PARAM_ARTICLEID, text, PARAM_TARGET, source);
    }

    public static List<NameValuePair> buildAppSearch(String keyword, String offset) {
        return build(PARAM_KEYWORD, keyword);
    }

    /**
     * The maxId argument is sent under the offset key and defaults to "0". full=1 and type=article
     * are always added, so at most the keyword can be missing.
     */
    public static List<NameValuePair> buildSearch(String text, String maxId) {
        return build(PARAM_KEYWORD, text, PARAM_OFFSET, maxId == null ? "0" : maxId, PARAM_FULL, "1",
                PARAM_TYPE, SEARCH_TYPE_ARTICLE);
    }

    public static List<NameValuePair> buildCounts(String topicIds, String sourceIds) {
        return build(PARAM_TOPICIDS, topicIds, PARAM_SOURCEIDS, sourceIds);
    }

    public static List<NameValuePair> buildFeedback(String text) {
        return build(PARAM_CONTENT, text);
    }

    /**
     * The private build overloads differ only in pair count: 1, 2, 3, 4, 5, 6, 10 or 21. Each
     * sizes the list to that count and appends in argument order, so the returned list can be
     * shorter than the count but never reordered.
     */
    private static List<NameValuePair> build(String name1, String value1, String name2,
            String value2) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(2);
        append(list, name1, value1);
        append(list, name2, value2);
        return list;
    }

    /**
     * This is the single-pair overload, behind most one-key builders; it returns an empty list
     * when value1 is null or empty.
     */
    private static List<NameValuePair> build(String name1, String value1) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(1);
        append(list, name1, value1);
        return list;
    }

    private static List<NameValuePair> build(String name1, String value1, String name2,
            String value2, String name3, String value3) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(3);
        append(list, name1, value1);
        append(list, name2, value2);
        append(list, name3, value3);
        return list;
    }

    private static List<NameValuePair> build(String name1, String value1, String name2,
            String value2, String name3, String value3, String name4, String value4) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(4);
        append(list, name1, value1);
        append(list, name2, value2);
        append(list, name3, value3);
        append(list, name4, value4);
        return list;
    }

    private static List<NameValuePair> build(String name1, String value1, String name2,
            String value2, String name3, String value3, String name4, String value4, String name5,
            String value5) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(5);
        append(list, name1, value1);
        append(list, name2, value2);
        append(list, name3, value3);
        append(list, name4, value4);
        append(list, name5, value5);
        return list;
    }

    private static List<NameValuePair> build(String name1, String value1, String name2,
            String value2, String name3, String value3, String name4, String value4, String name5,
            String value5, String name6, String value6) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(6);
        append(list, name1, value1);
        append(list, name2, value2);
        append(list, name3, value3);
        append(list, name4, value4);
        append(list, name5, value5);
        append(list, name6, value6);
        return list;
    }

    /**
     * This ten-argument overload takes five name/value pairs in alternating order, like the
     * others. Its capacity of 10 is a hint that only affects sizing.
     */
    private static List<NameValuePair> build(String name1, String value1, String name2,
            String value2, String name3, String value3, String name4, String value4, String name5,
            String value5, String name6, String value6, String name7, String value7, String name8,
            String value8, String name9, String value9, String name10, String value10) {
        final List<NameValuePair> list = new ArrayList<NameValuePair>(10);
        append(list, name1, value1);
        append(list, name2, value2);
        append(list, name3, value3);
        append(list, name4, value4);
        append(list, name5, value5);
        append(list, name6, value6);
        append(list, name7, value7);
        append(list, name8, value8);
        append(list, name9, value9);
        append(list, name10, value10);
        return list;
    }

    /**
     * This is the widest overload, used by buildOrderSimply. The names and values must alternate
     * exactly, because a swapped argument would still compile: every parameter is a String.
     */
    private static List<NameValuePair> build(String name1, String value1, String name2,
            String value2, String name3, String value3, String name4, String value4, String name5,
            String value5, String name6, String value6, String name7, String value7, String name8,
            String value8, String name9, String value9, String name10, String value10, String name11,
            String value11, String name12, String value12, String name13, String value13, String name14,
            String value14, String name15, String value15, String name16, String value16, String name17,
            String value17, String name18, String value18, String name19, String value19, String name20,
            String value20, String name21, String value21) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(21);
        append(retval, name1, value1);
        append(retval, name2, value2);
        append(retval, name3, value3);
        append(retval, name4, value4);
        append(retval, name5, value5);
        append(retval, name6, value6);
        append(retval, name7, value7);
        append(retval, name8, value8);
        append(retval, name9, value9);
        append(retval, name10, value10);
        append(retval, name11, value11);
        append(retval, name12, value12);
        append(retval, name13, value13);
        append(retval, name14, value14);
        append(retval, name15, value15);
        append(retval, name16, value16);
        append(retval, name17, value17);
        append(retval, name18, value18);
        append(retval, name19, value19);
        append(retval, name20, value20);
        append(retval, name21, value21);

        return retval;
    }

    private static void append(List<NameValuePair> list, String key, String value) {
        // This is the single filter behind nearly every builder. A pair is kept only when value is
        // non-null and has length above zero, so whitespace-only strings pass. Keys are not
        // checked for duplicates.
        if (value != null && value.length() > 0) {
            list.add(new BasicNameValuePair(key, value));
        }
    }

    public static List<NameValuePair> buildShareApp(String text, String targets) {
        // A null or empty targets value leaves only the text pair.
        return build(PARAM_TEXT, text, PARAM_TARGETS, targets);
    }

    public static List<NameValuePair> buildConfirmContrib(String contribId,
            String clipId,
            String title,
            String text,
            String note,
            final String tagId) {
        // The order is contribId, clipId, title, text, note and then tagId, each sent only when
        // non-empty.
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(6);

        append(retval, PARAM_CONTRIBID, contribId);
        append(retval, PARAM_CLIPID, clipId);
        append(retval, PARAM_TITLE, title);
        append(retval, PARAM_TEXT, text);
        append(retval, PARAM_NOTE, note);
        if (tagId != null && tagId.length() > 0) {
            append(retval, PARAM_TAG_ID, tagId);
        }

        return retval;
    }

    public static List<NameValuePair> buildPostArticle(final String text,
            final String imageId, final String clipId, String title, String note,
            final String loc, final String target, final String card, final String tagId) {
        // The list starts with imageId and then text, which is not the parameter order. target is
        // sent under the singular target key, unlike buildContribPost.
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(9);

        append(retval, PARAM_IMAGE_ID, imageId);
        append(retval, PARAM_TEXT, text);
        append(retval, PARAM_TITLE, title);
        append(retval, PARAM_NOTE, note);
        append(retval, PARAM_CLIPID, clipId);
        append(retval, PARAM_LOC, loc);
        append(retval, PARAM_TARGET, target);
        append(retval, PARAM_CARD, card);
        if (tagId != null && tagId.length() > 0) {
            append(retval, PARAM_TAG_ID, tagId);
        }

        return retval;
    }

    public static List<NameValuePair> buildEditTextArticle(String itemId) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(1);

        append(retval, PARAM_ITEM_ID, itemId);

        return retval;
    }

    /**
     * Six optional pairs, item id first, each kept only when non-empty; an all-null call returns
     * an empty list.
     */
    public static List<NameValuePair> buildUpdateArticle(String itemId, String title, String text,
            String name, String address, String phone) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(6);

        append(retval, PARAM_ITEM_ID, itemId);
        append(retval, PARAM_TITLE, title);
        append(retval, PARAM_TEXT, text);
        append(retval, PARAM_NAME, name);
        append(retval, PARAM_ADDRESS, address);
        append(retval, PARAM_PHONE, phone);

        return retval;
    }

    public static List<NameValuePair> buildDestoryContrib(String contribId) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(1);

        append(retval, PARAM_CONTRIBID, contribId);

        return retval;
    }

    /**
     * No defaults here: a null offset leaves out the offset key entirely, unlike buildOffsetSize.
     */
    public static List<NameValuePair> buildComment2Me(String offset, String size) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(2);

        append(retval, PARAM_OFFSET, offset);
        append(retval, PARAM_SIZE, size);

        return retval;
    }

    /**
     * The paging key is page, not offset, and userId is appended last, after page and size.
     */
    public static List<NameValuePair> buildUserComments(String userId, String page, String size) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(2);

        append(retval, PARAM_PAGE, page);
        append(retval, PARAM_SIZE, size);
        append(retval, PARAM_USER_ID, userId);

        return retval;
    }

    public static List<NameValuePair> buildUserUpdate(String name, String avatar) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(2);

        // Each field is checked with StringUtils.isNotBlank before append's own null-or-empty
        // check, so a value must pass both to be sent.
        if (StringUtils.isNotBlank(name)) {
            append(retval, PARAM_NAME, name);
        }

        if (StringUtils.isNotBlank(avatar)) {
            append(retval, PARAM_AVATAR, avatar);
        }

        return retval;
    }

    public static List<NameValuePair> buildLogPost(String z, String t) {
        return build(PARAM_LOGPOST_Z, z, PARAM_LOGPOST_T, t);
    }

    public static List<NameValuePair> buildContribMessage(String offset, String size, String since, String mode) {
        // The mode argument goes under the new key, and since comes last. Any null or empty value
        // is left out.
        return build(PARAM_OFFSET, offset, PARAM_SIZE, size, PARAM_NEW, mode, PARAM_SINCE, since);
    }

    public static List<NameValuePair> buildUid(String registrationId) {
        return build(PARAM_UID, registrationId);
    }

    public static List<NameValuePair> buildAppCountsRequest(String update) {
        final List<NameValuePair> retval = new ArrayList<NameValuePair>(1);

        // The user key is always present: a blank update is replaced with "1".
        if (StringUtils.isNotBlank(update)) {
            append(retval, PARAM_USER, update);
        } else {
            append(retval, PARAM_USER, "1");
        }

        return retval;
    }

    public static List<NameValuePair> buildOrderSimply(String type, String name, String tel,
            String qq, String email, String address, String memo, String fieldNames, String title,
            String desc, String itemId, String imageId, String products, String clipId,
            String tagId, String openTime, String closeTime, String msg, String pics, String lat,
            String lng) {
        // The 21 arguments map one-to-one onto 21 keys in this order, with tel and qq distinct
        // from phone. Empty fields are dropped individually, so the server sees only the fields
        // that were filled in.
        return build(PARAM_TYPE, type,
                PARAM_NAME, name,
                PARAM_TEL, tel,
                PARAM_QQ, qq,
                PARAM_EMAIL, email,
                PARAM_ADDRESS, address,
                PARAM_MEMO, memo,
                PARAM_FIELDNAMES, fieldNames,
                PARAM_TITLE, title,
                PARAM_DESC, desc,
                PARAM_ITEM_ID, itemId,
                PARAM_IMAGE_ID, imageId,
                PARAM_PRODUCTS, products,
                PARAM_CLIPID, clipId,
                PARAM_TAG_ID, tagId,
                PARAM_OPEN_TIME, openTime,
                PARAM_CLOSE_TIME, closeTime,
                PARAM_MSG, msg,
                PARAM_PICS, pics,
                PARAM_LAT, lat,
                PARAM_LNG, lng
        );
    }

    /**
     * No defaults are applied here: a null offset or size removes that key.
     */
    public static List<NameValuePair> buildAppIdOffsetSize(String appId, String offset, String size) {
        return build(PARAM_APPID, appId, PARAM_OFFSET, offset, PARAM_SIZE, size);
    }

    public static List<NameValuePair> buildRegion(String id) {
        return build(PARAM_REGION, id);
    }
}
