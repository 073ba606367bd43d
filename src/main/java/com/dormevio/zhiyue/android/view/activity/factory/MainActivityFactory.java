package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.main.MainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

/**
 * Starts the host of MainActivityController (MainActivity) with a MainMeta, and keeps the meta in
 * the saved state, both as JSON.
 */
public class MainActivityFactory {

	private static final String TAG = "MainActivityFactory";
	static final String KEY_MAIN_META = "main_meta";

	/** 打开栏目页 (or the home page, for a main meta) */
	public static void startMainFrameNotOnlyPush(Activity activity, MainMeta meta) {
		Intent intent = new Intent(activity, MainActivity.class);
		// Passed as JSON, so the Intent and the saved state share one format and one reader.
		intent.putExtra(KEY_MAIN_META, toJson(meta));
		activity.startActivity(intent);
	}

	public static void onSaveInstanceState(MainMeta meta, Bundle outState) {
		outState.putString(KEY_MAIN_META, toJson(meta));
	}

	/** the meta of the Intent, or null */
	public static MainMeta getMainMeta(Intent intent) {
		return intent == null ? null : fromJson(intent.getStringExtra(KEY_MAIN_META));
	}

	/** the meta of the saved state, or null */
	public static MainMeta getMainMeta(Bundle savedInstanceState) {
		return savedInstanceState == null ? null : fromJson(savedInstanceState.getString(KEY_MAIN_META));
	}

	private static String toJson(MainMeta meta) {
		try {
			return JsonWriter.writeValue(meta);
		} catch (JsonFormaterException e) {
			// A meta that cannot be written throws unchecked, so starting or saving fails instead
			// of carrying no meta.
			throw new IllegalArgumentException("main meta not writable", e);
		}
	}

	private static MainMeta fromJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			return JsonParser.getValueEx(json, MainMeta.class);
		} catch (DataParserException e) {
			Log.d(TAG, "bad main meta: " + e.getMessage());
			return null;
		}
	}
}
