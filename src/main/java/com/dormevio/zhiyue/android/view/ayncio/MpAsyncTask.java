/*
 * Runs the chat screen's server calls off the main thread: loading a page of messages into a
 * ChattingMessageManager, clearing a conversation and removing one message. The page loader merges
 * on the main thread and then saves the manager on the shared pool, while clear and remove share
 * ActionTask, which relays onBegin and handle(exception, reply). Callbacks are called without a
 * null check, so they must be non-null.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 会话的其它请求: 更早的消息、清空会话、删除一条消息
 */
public class MpAsyncTask {

	private static final String TAG = "MpAsyncTask";

	static final int PAGE_SIZE = 20;

	public interface MessageCallback {
		void onBegin();

		void handle(Exception e, int count);
	}

	public interface Callback {
		void onBegin();

		void handle(Exception e, ActionMessage msg);
	}

	final ZhiyueModel zhiyueModel;

	public MpAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * 取 before 之前（或 after 之后）的一页消息放进 manager，回调加入的条数，并在后台保存
	 */
	public void getChatingMessages(final ChattingMessageManager manager, final String userId, final String before,
			final String after, final MessageCallback callback) {
		new AsyncTask<Void, Void, ChattingMessages>() {
			Exception exception;

			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected ChattingMessages doInBackground(Void... params) {
				try {
					// Asks for at most PAGE_SIZE messages; before and after are passed through
					// exactly as given.
					return zhiyueModel.getChattingMessages(after, before, PAGE_SIZE, manager.getTaskId());
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ChattingMessages page) {
				if (page == null) {
					// A failed fetch reports its exception with a count of zero.
					callback.handle(exception, 0);
					return;
				}
				// A non-null before means paging back, so the page goes to addOlder; otherwise it
				// goes to addNewer. The int either returns is the count handed to the callback.
				int count = before != null ? manager.addOlder(page) : manager.addNewer(page, false);
				// Saving happens only when something was added, and it runs off the main thread; a
				// flush failure is only logged and does not change the count reported.
				if (count > 0) {
					AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							try {
								manager.flush(userId);
							} catch (Exception e) {
								Log.d(TAG, "flush failed: " + e);
							}
						}
					});
				}
				callback.handle(null, count);
			}
		}.execute();
	}

	public void clear(final String taskId, Callback callback) {
		new ActionTask(callback) {
			@Override
			ActionMessage action() throws Exception {
				return zhiyueModel.clearChatting(taskId);
			}
		}.execute();
	}

	public void remove(final String messageId, Callback callback) {
		new ActionTask(callback) {
			@Override
			ActionMessage action() throws Exception {
				return zhiyueModel.removeChattingMessage(messageId);
			}
		}.execute();
	}

	abstract static class ActionTask extends AsyncTask<Void, Void, ActionMessage> {
		final Callback callback;
		Exception exception;

		ActionTask(Callback callback) {
			this.callback = callback;
		}

		abstract ActionMessage action() throws Exception;

		@Override
		protected void onPreExecute() {
			callback.onBegin();
		}

		@Override
		protected ActionMessage doInBackground(Void... params) {
			try {
				return action();
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(ActionMessage result) {
			callback.handle(exception, result);
		}
	}
}
