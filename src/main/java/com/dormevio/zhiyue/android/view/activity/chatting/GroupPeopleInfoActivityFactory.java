/*
 * Puts a group's id and title into the intent that opens `GroupPeopleInfoActivity`. The getters
 * read them back on the other side and return null when an extra is absent.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开群成员列表
 */
public class GroupPeopleInfoActivityFactory {

	static final String TASK_ID = "taskId";
	static final String TASK_TITLE = "taskTitle";

	public static void start(Activity activity, String taskId, String taskTitle) {
		Intent intent = new Intent(activity, GroupPeopleInfoActivity.class);
		intent.putExtra(TASK_ID, taskId);
		intent.putExtra(TASK_TITLE, taskTitle);
		activity.startActivity(intent);
	}

	static String getTaskId(Intent intent) {
		return intent.getStringExtra(TASK_ID);
	}

	/**
	 * The title is used only to format the member list's header.
	 */
	static String getTaskTitle(Intent intent) {
		return intent.getStringExtra(TASK_TITLE);
	}
}
