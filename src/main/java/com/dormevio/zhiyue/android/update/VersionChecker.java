/*
 * Fetches the latest version on a background thread, then compares it on the main thread with the
 * installed version name and calls exactly one callback. A failed fetch or a blank version gives
 * onError, and a version no newer than the installed one gives noNewVersion. Otherwise newVersion
 * is called, and its minVer is non-empty only when the installed version is below the server's
 * minimum.
 */
package com.dormevio.zhiyue.android.update;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 检测新版本: asks the server for the latest version and compares it with the installed one;
 * the callbacks run on the main thread.
 */
public class VersionChecker {

	private static final String TAG = "VersionChecker";

	public interface Callback {
		void newVersion(String minVer, String url, String version, String desc);

		void noNewVersion();

		void onError(Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final Context context;
	Callback callback;

	public VersionChecker(ZhiyueModel zhiyueModel, Context context) {
		this.zhiyueModel = zhiyueModel;
		this.context = context;
	}

	public VersionChecker setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * setCallback must be called before check, because onPostExecute calls the callback without a
	 * null check.
	 */
	public void check() {
		new AsyncTask<Void, Void, AppVersion>() {
			Exception exception;

			@Override
			protected AppVersion doInBackground(Void... params) {
				try {
					return zhiyueModel.getLatestVersion();
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(AppVersion latest) {
				if (latest == null || StringUtils.isBlank(latest.getVersion())) {
					callback.onError(exception != null ? exception : new Exception("no version"));
					return;
				}
				String installed = SystemManagers.getVerName(context);
				Log.d(TAG, "installed " + installed + ", latest " + latest.getVersion() + ", minVer " + latest.getMinVer());
				if (compare(latest.getVersion(), installed) <= 0) {
					callback.noNewVersion();
					return;
				}
				// 低于最低可用版本时才强制更新
				String minVer = "";
				if (StringUtils.isNotBlank(latest.getMinVer()) && compare(installed, latest.getMinVer()) < 0) {
					minVer = latest.getMinVer();
				}
				callback.newVersion(minVer, latest.getUrl(), latest.getVersion(), latest.getDesc());
			}
		}.execute();
	}

	/** compares dotted version names part by part ("1.10" > "1.9") */
	static int compare(String a, String b) {
		// Missing parts count as 0, so "1.2" equals "1.2.0". For example, "1.10" against "1.9"
		// compares 10 with 9 and returns 1.
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? number(pa[i]) : 0;
			int nb = i < pb.length ? number(pb[i]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int number(String part) {
		// Keeps only the leading digits of a part, so "3beta" gives 3 and "rc1" gives 0.
		String digits = part.replaceAll("[^0-9].*$", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
