/*
 * Fetches messages newer than the newest one the manager holds for a single session, at most SIZE,
 * and merges them into the manager on the main thread. The request runs off the main thread. The
 * receiver hears the count of added messages only when that count is above zero, and a failed
 * request is only logged.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 打开的会话收到新消息时，取本地最新一条之后的消息放进会话
 */
public class RealtimeChatting {

	private static final String TAG = "RealtimeChatting";

	/**
	 * Upper limit on how many messages one request fetches.
	 */
	static final int SIZE = 20;

	/** 应用把打开的会话的新消息交给它 */
	public interface NewMessageListener {
		void onNewMessage();
	}

	/** 新消息放进会话后（主线程上）调用 */
	public interface NewMessageReceiver {
		void onNewMessage(int count);
	}

	final ChattingMessageManager manager;
	final String taskId;
	final Handler mainHandler = new Handler(Looper.getMainLooper());

	public RealtimeChatting(ChattingMessageManager manager, String taskId) {
		this.manager = manager;
		this.taskId = taskId;
	}

	/**
	 * 任何线程上都可以调用: 请求在后台线程上做，结果在主线程上放进会话
	 */
	public void loadChattingMessage(final NewMessageReceiver receiver) {
		Runnable load = new Runnable() {
			@Override
			public void run() {
				// Blank when the session holds no messages yet.
				final String after = manager.getNewestId();
				final ChattingMessages page;
				try {
					page = manager.getZhiyueModel().getChattingMessages(after, null, SIZE, taskId);
				} catch (Exception e) {
					Log.d(TAG, "load new messages of " + taskId + " failed: " + e);
					// On failure the receiver is not called.
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// 中间还有没取到的消息时整体换成最新的一页
						boolean replace = StringUtils.isBlank(after) || StringUtils.isNotBlank(page.getPrev());
						int count = manager.addNewer(page, replace);
						if (count > 0) {
							receiver.onNewMessage(count);
						}
					}
				});
			}
		};
		// On the main thread the request goes to AsyncTask's thread pool. On any other thread it
		// runs inline and blocks that thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(load);
		} else {
			load.run();
		}
	}
}
