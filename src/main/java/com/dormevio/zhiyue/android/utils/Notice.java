package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;

/**
 * 提示: toasts, shown on the main thread whatever thread calls.
 */
public class Notice {

	private static final String TAG = "Notice";

	public static void notice(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void notice(Context context, int resId) {
		// The string is read on the calling thread, before any post.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void longNotice(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	/** 再按一次退出 */
	public static void notifyReadyToExit(Context context) {
		notice(context, R.string.notice_ready_to_exit);
	}

	private static void show(final Context context, final String msg, final int duration) {
		Log.d(TAG, msg);
		// A toast needs a Looper thread: on the main thread it is shown at once, from any other
		// thread it is posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
