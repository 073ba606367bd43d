/*
 * Wraps each phone-account server call in a fresh background task, so one instance can start
 * several at once. Every public method builds a Task around a Call closure, and Task reports
 * through one Callback: onBegin before the call, then one of two handle overloads chosen by the
 * startup flag, so binding gets an AppStartup and the rest get an ActionMessage. A thrown call
 * reaches handle as the exception with a null result.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 手机账号: SMS code, code check, set/change password and phone binding. Each call runs in its own
 * background task; onBegin() before, handle(…) after, on the main thread.
 */
public class MemberAsyncTask {

	private static final String TAG = "MemberAsyncTask";

	public interface Callback {
		void onBegin();

		void handle(Exception e, ActionMessage message);

		void handle(Exception e, AppStartup appStartup);
	}

	/**
	 * Returns Object so one Task type can carry both reply kinds; the startup flag decides the
	 * cast later.
	 */
	private interface Call {
		Object call() throws Exception;
	}

	final ZhiyueModel zhiyueModel;

	public MemberAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void memberSendSms(final int smsType, final String phone, Callback callback) {
		new Task(callback, new Call() {
			public Object call() throws Exception {
				return zhiyueModel.memberSendSms(smsType, phone);
			}
		}).execute();
	}

	public void memberVerify(final String phone, final String code, Callback callback) {
		new Task(callback, new Call() {
			public Object call() throws Exception {
				return zhiyueModel.memberVerify(phone, code);
			}
		}).execute();
	}

	public void memberSetPwd(final String phone, final String code, final String pwd, Callback callback) {
		new Task(callback, new Call() {
			public Object call() throws Exception {
				return zhiyueModel.memberSetPwd(phone, code, pwd);
			}
		}).execute();
	}

	/**
	 * The bound phone account becomes the signed-in user; isNav/isFixNav pick how the start-up
	 * data is reloaded for it. The reply goes to handle(Exception, AppStartup).
	 */
	public void memberBind(final String phone, final String nick, final String pwd, final String code,
			final boolean isNav, final boolean isFixNav, Callback callback) {
		Task task = new Task(callback, new Call() {
			public Object call() throws Exception {
				return zhiyueModel.memberBind(phone, nick, pwd, code, isNav, isFixNav);
			}
		});
		// Must be set before execute() so that onPostExecute calls the AppStartup overload;
		// without it the reply would be cast to ActionMessage.
		task.startup = true;
		task.execute();
	}

	public void memberChgPwd(final String oldPwd, final String newPwd, Callback callback) {
		new Task(callback, new Call() {
			public Object call() throws Exception {
				return zhiyueModel.memberChgPwd(oldPwd, newPwd);
			}
		}).execute();
	}

	private static class Task extends AsyncTask<Void, Void, Object> {
		final Callback callback;
		final Call call;
		boolean startup;
		/**
		 * Written on the background thread and read in onPostExecute; stays null when the call
		 * returns normally.
		 */
		Exception exception;

		Task(Callback callback, Call call) {
			this.callback = callback;
			this.call = call;
		}

		@Override
		protected void onPreExecute() {
			if (callback != null) {
				callback.onBegin();
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return call.call();
			} catch (Exception e) {
				Log.d(TAG, "member call failed: " + e);
				exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null callback lets the call run and simply drops its result.
			if (callback == null) {
				return;
			}
			if (startup) {
				// Casting null is allowed, so a failed call yields handle(exception, null) here as
				// well.
				callback.handle(exception, (AppStartup) result);
			} else {
				callback.handle(exception, (ActionMessage) result);
			}
		}
	}
}
