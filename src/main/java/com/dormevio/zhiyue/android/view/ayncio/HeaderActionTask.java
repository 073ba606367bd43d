/*
 * Runs a subclass's server action off the main thread while the header's right button is swapped
 * for a progress view, then routes the reply. onPreExecute hides the button, doInBackground calls
 * call() and turns any thrown exception into a null result, and onPostExecute restores the button
 * before choosing between done() and a notice, so done() runs only after the header is usable
 * again.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 标题栏按钮的提交: the header's right button gives way to its progress while call() runs. A reply
 * of code 0 goes to done(); any other shows its message, or failedRes when it has none.
 */
public abstract class HeaderActionTask extends AsyncTask<Void, Void, ActionMessage> {

	private static final String TAG = "HeaderActionTask";

	final FrameActivity activity;
	final int failedRes;

	public HeaderActionTask(FrameActivity activity, int failedRes) {
		this.activity = activity;
		this.failedRes = failedRes;
	}

	protected abstract ActionMessage call() throws Exception;

	protected abstract void done(ActionMessage result);

	@Override
	protected void onPreExecute() {
		busy(true);
	}

	@Override
	protected ActionMessage doInBackground(Void... params) {
		try {
			return call();
		} catch (Exception e) {
			Log.d(TAG, "failed: " + e);
			// A null result has no message, so onPostExecute falls through to the failedRes
			// notice.
			return null;
		}
	}

	@Override
	protected void onPostExecute(ActionMessage result) {
		busy(false);
		// Example: code 0 with any message goes to done(); code 3 with message "x" shows "x"; code
		// 3 with a blank message shows failedRes.
		if (result != null && result.getCode() == 0) {
			done(result);
		} else if (result != null && StringUtils.isNotBlank(result.getMessage())) {
			activity.notice(result.getMessage());
		} else {
			activity.notice(failedRes);
		}
	}

	protected void busy(boolean busy) {
		activity.findViewById(R.id.btn_header_right_0).setVisibility(busy ? View.GONE : View.VISIBLE);
		activity.findViewById(R.id.header_progress).setVisibility(busy ? View.VISIBLE : View.GONE);
	}
}
