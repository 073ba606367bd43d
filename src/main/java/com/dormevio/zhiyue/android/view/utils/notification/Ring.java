package com.dormevio.zhiyue.android.view.utils.notification;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dormevio.zhiyue.android.utils.Log;

/**
 * 响一下默认的通知铃声
 */
public class Ring {

	private static final String TAG = "Ring";

	public static void ring(Context context) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
		if (ringtone == null) {
			Log.d(TAG, "no notification ringtone");
			return;
		}
		ringtone.play();
	}
}
