package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * 未读角标: the unread counts of the app (per clip, the user centre's comments and messages, per
 * chat). A change is broadcast; the views bound by BadgeRegister show it.
 */
public class BadgeBroadcast {

	public static final String ACTION_BADGE_CHANGED = "com.dormevio.zhiyue.android.BADGE_CHANGED";

	static final String KEY_CLIP = "clip:";
	static final String KEY_USER_COMMENT = "user:comment";
	static final String KEY_USER_MESSAGE = "user:message";
	static final String KEY_CHATTING = "chatting:";

	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	public static void clearAppClip(Context context, String clipId) {
		setCount(context, KEY_CLIP + clipId, 0);
	}

	public static void clearUserCenterComment(Context context) {
		setCount(context, KEY_USER_COMMENT, 0);
	}

	public static void clearUserCenterMessage(Context context) {
		setCount(context, KEY_USER_MESSAGE, 0);
	}

	public static void clearChattingTask(Context context, String taskId) {
		setCount(context, KEY_CHATTING + taskId, 0);
	}

	/** 设置未读数 (the new-message poller sets the counts it gets; the clear methods set 0) */
	public static void setCount(Context context, String key, int count) {
		synchronized (counts) {
			Integer old = counts.put(key, count);
			if (old != null && old == count || old == null && count == 0) {
				return;
			}
		}
		Intent intent = new Intent(ACTION_BADGE_CHANGED);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	static int getCount(String key) {
		synchronized (counts) {
			Integer count = counts.get(key);
			return count == null ? 0 : count;
		}
	}

	/** the sum of the counts whose key starts with the prefix */
	static int getTotal(String prefix) {
		int total = 0;
		synchronized (counts) {
			for (Map.Entry<String, Integer> entry : counts.entrySet()) {
				if (entry.getKey().startsWith(prefix)) {
					total += entry.getValue();
				}
			}
		}
		return total;
	}
}
