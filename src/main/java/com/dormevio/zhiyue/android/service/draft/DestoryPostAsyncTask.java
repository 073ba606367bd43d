/*
 * Deletes one discussion post on a background thread. The server's ActionMessage, or a -1 message
 * for network or data errors, goes to an optional callback on the main thread.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

import org.apache.http.HttpException;

/**
 * 删除讨论区帖子 by contrib id; failures come back as ActionMessage(-1, text).
 */
public class DestoryPostAsyncTask extends AsyncTask<String, Void, ActionMessage> {

	private static final String TAG = "DestoryPostAsyncTask";

	public interface Callback {
		void handle(ActionMessage message);
	}

	final ZhiyueModel zhiyueModel;
	Callback callback;

	public DestoryPostAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public DestoryPostAsyncTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected ActionMessage doInBackground(String... contribIds) {
		try {
			// The task needs at least one id in execute, and only the first id is deleted.
			return zhiyueModel.destoryContrib(contribIds[0]);
		} catch (HttpException e) {
			Log.d(TAG, "delete failed: " + e);
			return new ActionMessage(-1, "网络连接失败");
		} catch (DataParserException e) {
			Log.d(TAG, "delete failed: " + e);
			return new ActionMessage(-1, "数据错误");
		}
	}

	@Override
	protected void onPostExecute(ActionMessage result) {
		// The callback is read only here, so it must be set before the task finishes or the result
		// is dropped.
		if (callback != null) {
			callback.handle(result);
		}
	}
}
