/*
 * Runs one order request on an AsyncTask for an order screen. onPreExecute shows header_progress
 * and disables the button, if one was given. doInBackground calls call with the app's ZhiyueModel,
 * and on the UI thread onPostExecute hides the progress and hands a non-null result to done. A
 * null result or a thrown exception shows failText as a notice instead.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * 订单页面的一次后台调用: header_progress shows (and the button, if any, is off) while it runs;
 * a null result is told as failText with the error, any other goes to done().
 */
abstract class OrderCall<T> extends AsyncTask<Void, Void, T> {

	private static final String TAG = "OrderCall";

	final Activity activity;
	final int failText;
	final View button;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
	 * visible to the UI thread.
	 */
	Exception exception;

	OrderCall(Activity activity, int failText, View button) {
		this.activity = activity;
		this.failText = failText;
		this.button = button;
	}

	/**
	 * Runs on the background thread, so it must not touch views.
	 */
	abstract T call(ZhiyueModel model) throws Exception;

	/**
	 * Runs on the UI thread and only gets non-null results.
	 */
	abstract void done(T result);

	private void running(boolean running) {
		// The activity's layout must contain header_progress, or this line throws.
		activity.findViewById(R.id.header_progress).setVisibility(running ? View.VISIBLE : View.GONE);
		if (button != null) {
			button.setEnabled(!running);
		}
	}

	@Override
	protected void onPreExecute() {
		running(true);
	}

	@Override
	protected T doInBackground(Void... params) {
		try {
			return call(((ZhiyueApplication) activity.getApplication()).getZhiyueModel());
		} catch (Exception e) {
			Log.d(TAG, "call failed: " + e);
			exception = e;
			// Null is also the failure signal, so a call that returns null is reported as a
			// failure, without an error text.
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		running(false);
		if (result == null) {
			// The exception's message follows a colon; with no exception, only the fail text is
			// shown.
			Notice.notice(activity, activity.getString(failText) + (exception == null ? "" : ":" + exception.getMessage()));
		} else {
			done(result);
		}
	}
}
