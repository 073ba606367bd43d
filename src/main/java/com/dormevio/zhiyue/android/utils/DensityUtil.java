package com.dormevio.zhiyue.android.utils;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp 转像素，四舍五入
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for dp >= 0, e.g. 3dp at density
		// 1.5 = 4.5 gives 5.
		return (int) (dp * density + 0.5f);
	}
}
