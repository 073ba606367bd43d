/*
 * Starts DraftActivity with no extras, since the draft screen takes all its items from the
 * DraftManager.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.draft.DraftActivity;

/**
 * 打开草稿箱.
 */
public class DraftActivityFactory {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, DraftActivity.class));
	}
}
