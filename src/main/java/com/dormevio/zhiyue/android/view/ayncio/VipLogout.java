/*
 * Signs out through the application's model on a background thread. On the main thread it then
 * turns a non-zero result code into an exception, so the Login.Callback sees a single failure
 * signal, and it tells the application about the user change only when no exception is left.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 退出登录: signs out; afterwards the model holds the anonymous user the server hands out and the
 * application is told that the user changed.
 */
public class VipLogout extends AsyncTask<Void, Void, AppStartup> {

	private static final String TAG = "VipLogout";

	final ZhiyueApplication application;
	Login.Callback callback;
	Exception exception;

	public VipLogout(Context context) {
		// The application context must be a ZhiyueApplication, or this cast throws.
		this.application = (ZhiyueApplication) context.getApplicationContext();
	}

	public VipLogout setCallback(Login.Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected AppStartup doInBackground(Void... params) {
		try {
			return application.getZhiyueModel().logout();
		} catch (Exception e) {
			Log.d(TAG, "logout error: " + e);
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(AppStartup result) {
		// Example: result code 2 with message m becomes new Exception(m); a thrown call keeps its
		// own exception.
		if (exception == null && result != null && result.getResult() != 0) {
			exception = new Exception(result.getMessage());
		}
		if (exception == null) {
			application.onUserChanged();
		}
		// The callback type is shared with Login, so one handler can serve both sign-in and
		// sign-out.
		if (callback != null) {
			callback.onResult(result, exception);
		}
	}
}
