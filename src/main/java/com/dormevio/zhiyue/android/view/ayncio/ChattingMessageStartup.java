/*
 * Fetches the newest chat messages when a conversation opens and merges them into the manager.
 * onPreExecute picks the cursor on the main thread from the manager's current list. The background
 * call fetches count messages after that cursor. onPostExecute then replaces or extends the list
 * and passes the manager's messages and the new count to the callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 打开会话时取最新的消息: 有本地消息时只取 startId 之后的，否则取最新的一页
 */
public class ChattingMessageStartup extends AsyncTask<Void, Void, ChattingMessages> {

	private static final String TAG = "ChattingMessageStartup";

	public interface Callback {
		void handle(ChattingMessages messages, int newCount, Exception e);
	}

	final ChattingMessageManager manager;
	final String startId;
	final int count;
	final String userId;
	Callback callback;
	Exception exception;
	String after;

	public ChattingMessageStartup(ChattingMessageManager manager, String startId, int count, String userId) {
		this.manager = manager;
		this.startId = startId;
		this.count = count;
		this.userId = userId;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		// With messages already held, only those after startId are asked for; with none, after
		// stays null and the newest page comes back.
		after = manager.getChattingMessages() != null && manager.getChattingMessages().getMessages() != null
				&& !manager.getChattingMessages().getMessages().isEmpty() ? startId : null;
	}

	@Override
	protected ChattingMessages doInBackground(Void... params) {
		try {
			return manager.getZhiyueModel().getChattingMessages(after, null, count, manager.getTaskId());
		} catch (Exception e) {
			Log.d(TAG, "load " + manager.getTaskId() + " failed: " + e);
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(ChattingMessages page) {
		// A failure reports null, a zero count and the exception, and leaves the manager
		// unchanged.
		if (page == null) {
			if (callback != null) {
				callback.handle(null, 0, exception);
			}
			return;
		}
		// 没有游标取的是最新一页，或者中间还有没取到的消息: 整体换掉
		boolean replace = StringUtils.isBlank(after) || StringUtils.isNotBlank(page.getPrev());
		// For example, with after "120" and a reply whose prev is blank, the page is appended and
		// newCount is what addNewer reports.
		int newCount = manager.addNewer(page, replace);
		Log.d(TAG, userId + " " + manager.getTaskId() + " new " + newCount);
		if (callback != null) {
			callback.handle(manager.getChattingMessages(), newCount, null);
		}
	}
}
