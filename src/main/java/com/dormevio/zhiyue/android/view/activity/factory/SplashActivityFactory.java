package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;

/**
 * Starts the launcher screen; from a notification it carries the push and its type, which the home
 * page then opens.
 */
public class SplashActivityFactory {

	static final String KEY_PUSH = "push";
	static final String KEY_NOTICE_TYPE = "notice_type";

	public static Intent buildIntentFromNotify(Context context, String pushJson, NoticeType type) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra(KEY_PUSH, pushJson);
		if (type != null) {
			// Stored by name, so renaming a NoticeType constant changes what notifications already
			// posted carry.
			intent.putExtra(KEY_NOTICE_TYPE, type.name());
		}
		// Notifications are usually built outside an activity, where FLAG_ACTIVITY_NEW_TASK is
		// needed.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/** the push JSON of a notification's Intent, or null */
	public static String getPushJson(Intent intent) {
		return intent.getStringExtra(KEY_PUSH);
	}

	/** the NoticeType name of a notification's Intent, or null */
	public static String getNoticeType(Intent intent) {
		// Null when the notification was built without a type.
		return intent.getStringExtra(KEY_NOTICE_TYPE);
	}
}
