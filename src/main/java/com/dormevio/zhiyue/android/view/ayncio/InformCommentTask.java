/*
 * Reports a target to the server on a background thread and hands only the reply's code to an
 * optional callback on the main thread; the reply's message is dropped.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 举报: type 1 a community post (by contrib id), 3 an article item. The callback gets the reply's
 * code (0 = reported), -1 when the call failed.
 */
public class InformCommentTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "InformCommentTask";

	public interface Callbak {
		void handle(Integer resultCode);
	}

	final String targetId;
	final int type;
	final ZhiyueModel zhiyueModel;
	Callbak callbak;

	public InformCommentTask(Context context, String targetId, int type, ZhiyueModel zhiyueModel) {
		this.targetId = targetId;
		this.type = type;
		this.zhiyueModel = zhiyueModel;
	}

	public InformCommentTask setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			ActionMessage message = zhiyueModel.informComment(targetId, type);
			// A null reply and a thrown call both give -1, so the callback cannot tell them apart;
			// any code the server sends passes through unchanged.
			return message == null ? -1 : message.getCode();
		} catch (Exception e) {
			Log.d(TAG, "inform " + targetId + " failed: " + e);
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Without setCallbak the report still goes out; only the result is dropped.
		if (callbak != null) {
			callbak.handle(result);
		}
	}
}
