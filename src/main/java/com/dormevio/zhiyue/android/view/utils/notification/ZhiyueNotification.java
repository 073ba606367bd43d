/*
 * Posts system notifications and plays in-app alerts, both driven by the current user's "sound"
 * and "shock" notice settings read through UserSettings. notify builds a Notification whose tap
 * opens the intent from SplashActivityFactory and posts it under the given tag and notifyId.
 * notifyInApp posts nothing and only rings and vibrates.
 */
package com.dormevio.zhiyue.android.view.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;

public class ZhiyueNotification {

	public static void notify(Context context, UserSettings userSettings,
			NoticeType noticeType, int notifyId, String tag, String title,
			String msg, String activityContext) {

		Notification notification = new Notification(R.drawable.ic_launcher,
				msg, System.currentTimeMillis());

		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 获取铃声开关设置
		String userId = userSettings.getUserId();
		Log.d("ZhiyueNotification", "userId = " + userId);
		if (userSettings.getBoolNoticeSetting(userId, "sound")) {
			// 使用默认铃声
			notification.defaults = Notification.DEFAULT_SOUND;
			Log.d("ZhiyueNotification", "SOUND");
		} else {
			Log.d("ZhiyueNotification", "NOT SOUND");
		}

		if (userSettings.getBoolNoticeSetting(userId, "shock")) {
			// Android reads the pattern as alternating off/on times in milliseconds: wait 100,
			// vibrate 250, pause 100, vibrate 500.
			notification.vibrate = new long[] { 100, 250, 100, 500 };
			Log.d("ZhiyueNotification", "VIBRATE");
		} else {
			Log.d("ZhiyueNotification", "NOT VIBRATE");
		}

		// 启动activity的intent
		Intent openIntent = SplashActivityFactory.buildIntentFromNotify(
				context, activityContext, noticeType);

		// Using notifyId as the request code keeps the PendingIntent of each notice separate.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing match, and FLAG_ONE_SHOT lets it
		// fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notifyId, openIntent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, title, msg, contentIntent);

		// 把Notification传递给NotificationManager
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same tag and notifyId replaces the notification already shown
		// instead of adding a second one.
		notificationManager.notify(tag, notifyId, notification);

	}

	public static void notifyInApp(Context context, UserSettings userSettings,
			NoticeType noticeType, int notifyId, String title) {

		// 获取铃声开关设置
		String userId = userSettings.getUserId();
		Log.d("ZhiyueNotification", "userId = " + userId);
		if (userSettings.getBoolNoticeSetting(userId, "sound")) {
			Ring.ring(context);
			Log.d("ZhiyueNotification", "SOUND");
		} else {
			Log.d("ZhiyueNotification", "NOT SOUND");
		}

		if (userSettings.getBoolNoticeSetting(userId, "shock")) {
			// A single 100 ms buzz, shorter than the system notification pattern, since the app is
			// already in front.
			vibrate(context, 100);
			Log.d("ZhiyueNotification", "VIBRATE");
		} else {
			Log.d("ZhiyueNotification", "NOT VIBRATE");
		}

	}

	public static void vibrate(Context context, long millisecond) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(millisecond);

	}
}
