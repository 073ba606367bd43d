/*
 * Deletes one article item by id in a background task and reports the server's reply or the
 * exception to a Callback on the main thread. Each delete call starts a new task, so one instance
 * can delete its item again.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 删除文章 (an article item of a clip) by its item id.
 */
public class CardLinkDeleter {

	private static final String TAG = "CardLinkDeleter";

	public interface Callback {
		void handle(Exception e, ActionMessage message);
	}

	final ZhiyueModel zhiyueModel;
	final String itemId;

	public CardLinkDeleter(ZhiyueModel zhiyueModel, String itemId) {
		this.zhiyueModel = zhiyueModel;
		this.itemId = itemId;
	}

	public void delete(final Callback callback) {
		new AsyncTask<Void, Void, ActionMessage>() {
			Exception exception;

			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return zhiyueModel.deleteArticle(itemId);
				} catch (Exception e) {
					// On failure the message is null and the exception is passed to handle.
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage result) {
				Log.d(TAG, "delete " + itemId + ", e = " + exception);
				callback.handle(exception, result);
			}
		}.execute();
	}
}
