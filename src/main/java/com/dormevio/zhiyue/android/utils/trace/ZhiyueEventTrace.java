/*
 * Records app events by writing one debug line each under TAG. No method keeps state or returns a
 * value, and the Context arguments are not read, so a null context does no harm.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;

/**
 * Stand-in for the analytics host: each event is written to the log, nothing is sent.
 */
public class ZhiyueEventTrace {

	private static final String TAG = "ZhiyueEventTrace";

	public static void viewArticle(Context context) {
		Log.d(TAG, "view article");
	}

	public static void setFontSize(Context context, String size) {
		Log.d(TAG, "set font size: " + size);
	}

	/**
	 * The exception is appended through its toString, so the line shows its class and message.
	 */
	public static void foundArticleMakeException(String articleId, Exception e) {
		Log.d(TAG, "article make exception, id = " + articleId + ", e = " + e);
	}

	public static void foundCommonWriteIOException(String what) {
		Log.d(TAG, "write io exception: " + what);
	}

	public static void chattingMsgPostFailed(String type) {
		Log.d(TAG, "chatting message post failed: " + type);
	}

	public static void updateApp(Context context, String label) {
		Log.d(TAG, "update app: " + label);
	}

	public static void feedLoadStat(Context context, String label) {
		Log.d(TAG, "feed load: " + label);
	}
}
