/*
 * Builds the intent that opens `GroupInfoActivity` with the group id under GROUP_ID, and reads the
 * id back on the other side.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开群资料
 */
public class GroupInfoActivityFactory {

	static final String GROUP_ID = "groupId";

	public static void start(Activity activity, String groupId) {
		Intent intent = new Intent(activity, GroupInfoActivity.class);
		intent.putExtra(GROUP_ID, groupId);
		activity.startActivity(intent);
	}

	/**
	 * Returns null when the extra is absent.
	 */
	static String getGroupId(Intent intent) {
		return intent.getStringExtra(GROUP_ID);
	}
}
