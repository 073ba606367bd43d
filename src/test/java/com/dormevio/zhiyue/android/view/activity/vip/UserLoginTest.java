/*
 * Tests of the login screen against the stub server: a wrong password shows an error and keeps the
 * screen open, the right one finishes it with result 1 and a non-anonymous user with id 101 in the
 * app's model; leaving by the header's left button finishes with result 2.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login: the server checks the password; results 1 logged in, 2 not. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest extends AppTestSupport {

	/**
	 * Types the name and password, then taps login.
	 */
	private static void login(Activity page, String name, String password) {
		((TextView) page.findViewById(R.id.username)).setText(name);
		((TextView) page.findViewById(R.id.password)).setText(password);
		page.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndTheRightOneReturnsTheUser() {
		Activity page = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		TextView hint = (TextView) page.findViewById(R.id.hint_msg);
		login(page, "张小明", "654321");
		// Any text in the hint counts as the error.
		waitFor("the error shows", () -> hint.getText().length() > 0);
		assertFalse(page.isFinishing());

		login(page, "张小明", "123456");
		waitFor("the login ends", page::isFinishing);
		assertEquals(1, shadowOf(page).getResultCode());
		ZhiyueApplication app = (ZhiyueApplication) page.getApplication();
		// 101 is the id the test expects for 张小明.
		assertEquals("101", app.getZhiyueModel().getUser().getId());
		assertFalse(app.getZhiyueModel().getUser().isAnonymous());
	}

	@Test
	public void leavingWithoutLoginReturnsTwo() {
		Activity page = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// The header's left button leaves without login and finishes at once, so no wait is
		// needed.
		page.findViewById(R.id.btn_header_left).performClick();
		assertTrue(page.isFinishing());
		assertEquals(2, shadowOf(page).getResultCode());
	}
}
