package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * 用户检查: whether the current user is signed in (before posting), and whether he may post.
 */
public class VenderLoader {

	private static final String TAG = "VenderLoader";

	public interface AnonymousCheckCallback {
		void onNotAnonymous(Object vender);

		void onAnonymous(Object vender);
	}

	/**
	 * LOCAL_FIRST answers from the model's user; the other types first reload the session's user
	 * from the server (up to tries attempts). The callback gets the user's vendors, on the main
	 * thread. tag and the navigation flags belong to the caller's page.
	 */
	public static void checkAnonymous(final ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType type,
			final int tries, final AnonymousCheckCallback callback, Object tag, boolean isNav, boolean isFixNav) {
		// LOCAL_FIRST answers at once, on the caller's thread, with no background task and no
		// server call.
		if (type == ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST) {
			report(zhiyueModel.getUser(), callback);
			return;
		}
		new AsyncTask<Void, Void, User>() {
			@Override
			protected User doInBackground(Void... params) {
				// At least one attempt even when tries is 0 or less. With tries 3 there are up to
				// 3 startup calls, stopping at the first that succeeds.
				for (int i = 0; i < Math.max(1, tries); i++) {
					try {
						zhiyueModel.startup();
						break;
					} catch (Exception e) {
						Log.d(TAG, "user not reloaded: " + e);
					}
				}
				// When every attempt fails, the user the model already held is reported.
				return zhiyueModel.getUser();
			}

			@Override
			protected void onPostExecute(User user) {
				report(user, callback);
			}
		}.execute();
	}

	private static void report(User user, AnonymousCheckCallback callback) {
		// No user counts as anonymous, with null vendors.
		if (user == null || user.isAnonymous()) {
			callback.onAnonymous(user == null ? null : user.getVendors());
		} else {
			callback.onNotAnonymous(user.getVendors());
		}
	}

	/** true when the user may not post; the reason is shown */
	public static boolean checkBlocked(User user, Activity activity) {
		// A null user is never blocked.
		if (user != null && user.isBlocked()) {
			Notice.notice(activity, "你已被禁止发言");
			return true;
		}
		return false;
	}
}
