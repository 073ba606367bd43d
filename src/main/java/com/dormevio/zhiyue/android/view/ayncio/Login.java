/*
 * Signs in on a background thread through the application's model and, on the main thread, tells
 * the application about a new user before the optional callback sees the reply. The exception
 * field carries a thrown failure from doInBackground to onPostExecute, since the task's result
 * slot holds only the AppStartup.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 登录: signs in with user name and password; on success the model holds the new user and the
 * application is told that the user changed.
 */
public class Login extends AsyncTask<Void, Void, AppStartup> {

	private static final String TAG = "Login";

	public interface Callback {
		void onResult(AppStartup result, Exception e);
	}

	final ZhiyueApplication application;
	final String username;
	final String password;
	Callback callback;
	Exception exception;

	public Login(ZhiyueApplication application, String username, String password) {
		this.application = application;
		this.username = username;
		this.password = password;
	}

	public Login setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected AppStartup doInBackground(Void... params) {
		try {
			return application.getZhiyueModel().login(username, password);
		} catch (Exception e) {
			Log.d(TAG, "login error: " + e);
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(AppStartup result) {
		// Only result code 0 counts as success; a non-zero result reaches the callback with a null
		// exception, so callers must check the code themselves.
		if (result != null && result.getResult() == 0) {
			application.onUserChanged();
		}
		if (callback != null) {
			callback.onResult(result, exception);
		}
	}
}
