package com.dormevio.zhiyue.android.utils;

import android.content.Context;

/**
 * 主题: the app has one theme, so a drawable is its own themed variant.
 */
public class ThemeUtils {

	public static int themingResInFrame(Context context, int drawableRes) {
		// Always drawableRes unchanged; context is not used.
		return drawableRes;
	}
}
