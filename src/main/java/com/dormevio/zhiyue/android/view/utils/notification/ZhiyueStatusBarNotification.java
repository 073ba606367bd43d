package com.dormevio.zhiyue.android.view.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dormevio.zhiyue.android.R;

/**
 * 状态栏上带自定义视图（如下载进度）的通知；id 用作点开时的请求码
 */
public class ZhiyueStatusBarNotification extends Notification {

	public ZhiyueStatusBarNotification(Context context, RemoteViews contentView, int id, String tickerText) {
		super(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
		this.contentView = contentView;
		this.flags |= Notification.FLAG_ONGOING_EVENT;
		// 点通知回到应用
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		this.contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT
				| PendingIntent.FLAG_IMMUTABLE);
	}
}
