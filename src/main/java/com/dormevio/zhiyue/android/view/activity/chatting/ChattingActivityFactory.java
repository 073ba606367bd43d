/*
 * Packs a conversation's title, task id and type into the extras of an intent for ChattingActivity
 * and starts it for a result; the getters read the same keys back on the receiving side.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开一个会话
 */
public class ChattingActivityFactory {

	/** 会话界面的请求码（结果见 ChattingActivity.finish） */
	public static final int REQUEST_CHATTING = 701;

	/**
	 * Extra keys shared by startChatting and the getters; the keys must match on both sides.
	 */
	static final String TITLE = "title";
	static final String TASK_ID = "taskId";
	static final String TYPE = "type";

	public static void startChatting(Activity activity, String title, String taskId, int taskType) {
		Intent intent = new Intent(activity, ChattingActivity.class);
		intent.putExtra(TITLE, title);
		intent.putExtra(TASK_ID, taskId);
		intent.putExtra(TYPE, taskType);
		activity.startActivityForResult(intent, REQUEST_CHATTING);
	}

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static String getTaskId(Intent intent) {
		return intent.getStringExtra(TASK_ID);
	}

	public static int getType(Intent intent) {
		// A missing type reads as 0.
		return intent.getIntExtra(TYPE, 0);
	}
}
