package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 里的用户设置
 */
public class UserSettings {

	static final String PREFS_NAME = "zhiyue_settings";
	static final String KEY_DEVICE_ID = "deviceId";

	final SharedPreferences prefs;

	public UserSettings(Context context) {
		// MODE_PRIVATE: the file is readable only by this app.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getDeviceId(String defaultValue) {
		return prefs.getString(KEY_DEVICE_ID, defaultValue);
	}

	public void setDeviceId(String deviceId) {
		// commit writes before returning, on the caller's thread; each setter here does the same.
		prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
	}

	// data
	static final String KEY_USER = "user";
	static final String KEY_USER_ID = "userId";

	/** 当前用户 (User as JSON), null before the first start-up */
	public String getUser() {
		return prefs.getString(KEY_USER, null);
	}

	public void setUser(String userId, String userJson) {
		// Id and JSON go in one commit, so they always change together.
		prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_USER, userJson).commit();
	}

	/** the current user's id ("" before the first start-up) */
	public String getUserId() {
		return prefs.getString(KEY_USER_ID, "");
	}

	// vip
	static final String KEY_LAST_SMS = "lastSms_";

	/** when the last SMS code was asked for this phone (ms), 0 if never */
	public long getLastSms(String phone) {
		// One key per phone, "lastSms_" + phone; a null phone gives "lastSms_null".
		return prefs.getLong(KEY_LAST_SMS + phone, 0);
	}

	public void setLastSms(String phone, long millis) {
		prefs.edit().putLong(KEY_LAST_SMS + phone, millis).commit();
	}

	// article
	static final String KEY_ARTICLE_FONT_SIZE = "articleFontSize";
	static final String KEY_NEED_CHECK_UPDATE = "needCheckUpdate";

	/** 文章字号 (a WebSettings.TextSize name), null until chosen */
	public String getArticleFontSize() {
		return prefs.getString(KEY_ARTICLE_FONT_SIZE, null);
	}

	public void setArticleFontSize(String fontSize) {
		prefs.edit().putString(KEY_ARTICLE_FONT_SIZE, fontSize).commit();
	}

	/** 自动检查更新: true until a check has found the answer */
	public boolean isNeedCheckUpdate() {
		// True when never stored.
		return prefs.getBoolean(KEY_NEED_CHECK_UPDATE, true);
	}

	public void setNeedCheckUpdate(boolean needCheckUpdate) {
		prefs.edit().putBoolean(KEY_NEED_CHECK_UPDATE, needCheckUpdate).commit();
	}

	// chat
	static final String KEY_TASK_VISIT = "taskVisit_";
	static final String KEY_NOTICE = "notice_";
	static final String KEY_LAST_CID = "lastCid";
	static final String KEY_LAST_CID_TIME = "lastCidTime";

	/** 当前用户进过这个会话没有 */
	public boolean isTaskVisit(String taskId) {
		// The key holds the current user id, so visits are kept per user: user "u1", task "t9"
		// gives "taskVisit_u1_t9". With no user yet it is "taskVisit__t9".
		return prefs.getBoolean(KEY_TASK_VISIT + getUserId() + "_" + taskId, false);
	}

	public void setTaskVisit(String taskId) {
		prefs.edit().putBoolean(KEY_TASK_VISIT + getUserId() + "_" + taskId, true).commit();
	}

	/** 通知设置 (switch, msg, reply, sys, sound, shock)，默认打开 */
	public boolean getBoolNoticeSetting(String userId, String key) {
		// Never stored means on.
		return getBoolNoticeSetting(userId, key, true);
	}

	public boolean getBoolNoticeSetting(String userId, String key, boolean def) {
		// One key per user and setting, e.g. "notice_u1_sound".
		return prefs.getBoolean(KEY_NOTICE + userId + "_" + key, def);
	}

	/** 上次交给服务器的推送 client id，没有时为 "" */
	public String getLastCid() {
		return prefs.getString(KEY_LAST_CID, "");
	}

	public void setLastCid(String cid) {
		prefs.edit().putString(KEY_LAST_CID, cid).commit();
	}

	/** 上次交 client id 的时间 (ms) */
	public long getLastCidCommiteTime() {
		// 0 when never stored.
		return prefs.getLong(KEY_LAST_CID_TIME, 0);
	}

	public void setLastCidCommiteTime(long millis) {
		prefs.edit().putLong(KEY_LAST_CID_TIME, millis).commit();
	}

	// order (the last clip and tag a user published to; TougaoActivity reads them too)
	static final String KEY_LAST_PUBLISH_CLIP = "lastPublishClip_";
	static final String KEY_LAST_PUBLISH_CLIP_TAG = "lastPublishClipTag_";

	public String getLastPublishClip(String userId) {
		// Kept per user; null when the user has none.
		return prefs.getString(KEY_LAST_PUBLISH_CLIP + userId, null);
	}

	public void setLastPublishClip(String userId, String clipId) {
		prefs.edit().putString(KEY_LAST_PUBLISH_CLIP + userId, clipId).commit();
	}

	public String getLastPublishClipTag(String userId) {
		return prefs.getString(KEY_LAST_PUBLISH_CLIP_TAG + userId, null);
	}

	public void setLastPublishClipTag(String userId, String tagId) {
		prefs.edit().putString(KEY_LAST_PUBLISH_CLIP_TAG + userId, tagId).commit();
	}

	// tougao
	static final String KEY_POST_TARGETS = "postTargets_";

	/** 分享目标 last chosen by the user (vendor ids, each followed by ",") */
	public void setPostTargets(String userId, String target) {
		// Kept per user under "postTargets_" + userId, stored as given.
		prefs.edit().putString(KEY_POST_TARGETS + userId, target).commit();
	}
}
