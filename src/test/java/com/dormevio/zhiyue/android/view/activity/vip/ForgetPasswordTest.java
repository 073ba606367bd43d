/*
 * Test of the password recovery steps from the login screen, with the stub server holding the sent
 * SMS code and the users. A code that differs is refused and keeps the password step hidden; the
 * right code shows it, the new password is stored and the steps finish with RESULT_OK. The login
 * screen then gets that result back and logs in with the new password.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 找回密码 from the login screen: the SMS code, a new password, then login with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest extends AppTestSupport {

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aWrongCodeIsRefusedAndTheRightOneSetsTheNewPassword() {
		// Built directly so the step screen's intent can be taken from its shadow.
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.clickable_text_forget_password).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		Activity steps = open(intent);

		type(steps, R.id.phone_num_new, "13800000003");
		steps.findViewById(R.id.btn_step_phone).performClick();
		waitFor("the code is sent", () -> server.data.path("sms").has("13800000003"));
		// Right after the code is sent, the resend control must not be clickable.
		assertFalse("no resend during the countdown", steps.findViewById(R.id.resend_verify_code).isClickable());
		// The real code is read from the server's SMS record for this phone.
		String code = server.data.path("sms").path("13800000003").path("code").asText();

		// Appending a digit gives a longer string, which can never equal the sent code.
		type(steps, R.id.input_verify_code, code + "0");
		steps.findViewById(R.id.btn_step_verify_code).performClick();
		waitFor("the wrong code is refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(steps.findViewById(R.id.step_password).getVisibility() == View.VISIBLE);

		type(steps, R.id.input_verify_code, code);
		steps.findViewById(R.id.btn_step_verify_code).performClick();
		waitFor("the password step shows", () -> steps.findViewById(R.id.step_password).getVisibility() == View.VISIBLE);
		type(steps, R.id.input_reset_password, "ff2024");
		type(steps, R.id.input_reset_password_confirm, "ff2024");
		steps.findViewById(R.id.btn_step_password).performClick();
		waitFor("the steps end", steps::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());
		// The third user in the server's list is the one logged in below as 王芳 with the new
		// password.
		assertEquals("ff2024", server.data.get("users").get(2).path("password").asText());

		// The step screen's result is handed back so the login screen goes on as it would after
		// recovery.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
		type(login, R.id.username, "王芳");
		type(login, R.id.password, "ff2024");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login ends", login::isFinishing);
		assertEquals(UserLoginActivityController.RESULT_CODE_LOGIN, shadowOf(login).getResultCode());
	}
}
