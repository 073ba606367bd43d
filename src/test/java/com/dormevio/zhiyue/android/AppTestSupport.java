package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ZhiyueServer;

/**
 * Starts the server stand-in for each test, points the app at it, and drives the screens as a user does.
 */
public abstract class AppTestSupport {

	/**
	 * A new server for every test.
	 */
	protected ZhiyueServer server;

	@Before
	public void startServer() throws IOException {
		server = ZhiyueServer.start();
		// Set before any activity is built, and cleared after each test so the next test's URL
		// takes its place.
		System.setProperty("zhiyue.domain", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("zhiyue.domain");
	}

	/** runs the main looper while the background tasks work, until the condition holds (10 s at most) */
	public static void waitFor(String what, BooleanSupplier condition) {
		// 200 rounds of 50 ms give 10 s at most. The condition is checked before each round, so a
		// condition that already holds returns at once.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			settle(50);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	public static void settle(long millis) {
		try {
			// The real sleep lets background threads make progress. Idling the main looper by the
			// same time then runs what they posted, plus any delayed messages.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** starts the launcher and returns the screen it opens, loaded */
	public static Activity startApp() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The wait ends either when the splash starts a screen or when it finishes.
		waitFor("the splash screen opens the main page", () -> shadowOf(splash).peekNextStartedActivity() != null
				|| splash.isFinishing());
		// get, unlike peek, consumes the started intent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		return open(next);
	}

	/** signs in on the login screen, as a user does; returns the finished login page to start screens from */
	public static Activity login(String name, String password) {
		return login(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class), name, password);
	}

	/** signs in on the login page that the screen started, and hands the screen the result */
	public static void loginFrom(Activity from, String name, String password) {
		// The screen must already have started the login page; this consumes that intent.
		Intent login = shadowOf(from).getNextStartedActivity();
		Activity page = login(login, name, password);
		// Delivers the login page's result code to the screen as an activity result with no data.
		shadowOf(from).receiveResult(login, shadowOf(page).getResultCode(), null);
	}

	private static Activity login(Intent intent, String name, String password) {
		Activity page = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
		((TextView) page.findViewById(R.id.username)).setText(name);
		((TextView) page.findViewById(R.id.password)).setText(password);
		page.findViewById(R.id.btn_login).performClick();
		waitFor("the login ends", page::isFinishing);
		return page;
	}

	/** share's first vendor, bound on the screen the dialog starts; returns the composer it then opens */
	public static Activity bindAndCompose(Activity page, String account) {
		// Taps item 0 of the most recent alert dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent binding = shadowOf(page).getNextStartedActivity();
		Activity bind = open(binding);
		((TextView) bind.findViewById(R.id.sns_account)).setText(account);
		bind.findViewById(R.id.btn_header_right_0).performClick();
		waitFor("the account is bound", bind::isFinishing);
		// Returns the binding result so the page goes on to open the composer.
		shadowOf(page).receiveResult(binding, shadowOf(bind).getResultCode(), null);
		return open(shadowOf(page).getNextStartedActivity());
	}

	/** opens the screen of an intent that the app started */
	public static Activity open(Intent intent) {
		try {
			// The intent must name its component; the class is loaded from that name.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Gives the new screen 300 ms for its first loads.
			settle(300);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** the visible texts of a screen, in order, each in [] */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/** the texts of each row of a list, each row made as the list makes it */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Passing a null convertView builds a fresh row on each call.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), sb);
			rows.add(sb.toString());
		}
		return rows;
	}

	/** the position of the first row of a list that shows the text */
	public static int rowOf(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		// The failure message lists every row's texts.
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** taps the first row of a list that shows the text */
	public static void tapRow(ListView list, String text) {
		int i = rowOf(list, text);
		View row = list.getAdapter().getView(i, null, list);
		// performClick returns false when the row has no click listener. The tap then goes through
		// the list's item click instead.
		if (!row.performClick()) {
			list.performItemClick(row, i, list.getItemIdAtPosition(i));
		}
	}

	private static void texts(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; a TextView showing "Hi" adds "[Hi]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** draws the screen into a PNG */
	public static void shot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The window must be laid out first, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
