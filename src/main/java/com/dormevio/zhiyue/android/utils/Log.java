package com.dormevio.zhiyue.android.utils;

/**
 * 应用的日志入口，转给 android.util.Log
 */
public class Log {

	/**
	 * Every call goes to android.util.Log unchanged, whatever the build.
	 */
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
