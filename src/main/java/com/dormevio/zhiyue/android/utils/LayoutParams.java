package com.dormevio.zhiyue.android.utils;

import android.view.ViewGroup;

/**
 * Layout parameters the views share.
 */
public class LayoutParams {

	/**
	 * One instance shared by every view that uses it; changing its fields changes them for all.
	 */
	public static final ViewGroup.LayoutParams MATCH_PARENT_LAYOUT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
}
