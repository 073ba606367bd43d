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
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getDeviceId(String defaultValue) {
		return prefs.getString(KEY_DEVICE_ID, defaultValue);
	}

	public void setDeviceId(String deviceId) {
		prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
	}
}
