/*
 * Loads one user's profile on a background thread and hands it to an optional callback on the main
 * thread, with onBeginLoad called before the request. A thrown load is kept in exception and
 * reported with a null user.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 加载用户资料: another user's profile (avatar, name, region, desc, whether I blocked him).
 */
public class UserInfoLoader extends AsyncTask<Void, Void, User> {

	private static final String TAG = "UserInfoLoader";

	public interface Callback {
		void handle(Exception e, User result);

		void onBeginLoad();
	}

	final ZhiyueModel zhiyueModel;
	final String userId;
	Callback callback;
	/**
	 * Set only in doInBackground and read in onPostExecute after the task ends; null on success.
	 */
	Exception exception;

	public UserInfoLoader(ZhiyueModel zhiyueModel, String userId) {
		this.zhiyueModel = zhiyueModel;
		this.userId = userId;
	}

	public UserInfoLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPreExecute() {
		// Without a callback the profile is still fetched, then discarded.
		if (callback != null) {
			callback.onBeginLoad();
		}
	}

	@Override
	protected User doInBackground(Void... params) {
		try {
			return zhiyueModel.getUserInfo(userId);
		} catch (Exception e) {
			Log.d(TAG, "user " + userId + " not loaded: " + e);
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(User result) {
		if (callback != null) {
			callback.handle(exception, result);
		}
	}
}
