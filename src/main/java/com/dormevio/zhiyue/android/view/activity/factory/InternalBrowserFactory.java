package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.browser.InternalBrowserActivity;

/**
 * Opens a web page in the in-app browser.
 */
public class InternalBrowserFactory {

	static final String KEY_TITLE = "title";
	static final String KEY_URL = "url";
	static final String KEY_NEED_SHARE = "needShare";
	static final String KEY_OPEN_IN_BROWSER = "openInBrowser";
	static final String KEY_NEED_BACK = "needBack";

	/**
	 * @param needShare     a share button that sends the page's title and address
	 * @param openInBrowser a button that opens the page in the system browser
	 * @param shareInfo     not used by the in-app browser (callers pass null)
	 * @param needBack      the header's back button
	 */
	public static void start(Context context, String title, String url, boolean needShare,
			boolean openInBrowser, Object shareInfo, boolean needBack) {
		// Starting an activity from a service or the application context needs
		// FLAG_ACTIVITY_NEW_TASK, so the flag follows the context type.
		Intent intent = buildIntent(context, title, url, needShare, openInBrowser, shareInfo, null, needBack,
				!(context instanceof Activity));
		context.startActivity(intent);
	}

	/**
	 * @param extra   not used by the in-app browser (callers pass null)
	 * @param newTask true when started from outside an activity
	 */
	public static Intent buildIntent(Context context, String title, String url, boolean needShare,
			boolean openInBrowser, Object shareInfo, Object extra, boolean needBack, boolean newTask) {
		Intent intent = new Intent(context, InternalBrowserActivity.class);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_NEED_SHARE, needShare);
		intent.putExtra(KEY_OPEN_IN_BROWSER, openInBrowser);
		intent.putExtra(KEY_NEED_BACK, needBack);
		// Callers that start the Intent outside an activity must pass true, or startActivity
		// fails.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static String getInputUrl(Intent intent) {
		return intent.getStringExtra(KEY_URL);
	}

	public static boolean getInputNeedShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_SHARE, false);
	}

	public static boolean getInputOpenInBrowser(Intent intent) {
		return intent.getBooleanExtra(KEY_OPEN_IN_BROWSER, false);
	}

	public static boolean getInputNeedBack(Intent intent) {
		// Back shows when the extra is missing; share and open in browser default to off.
		return intent.getBooleanExtra(KEY_NEED_BACK, true);
	}
}
