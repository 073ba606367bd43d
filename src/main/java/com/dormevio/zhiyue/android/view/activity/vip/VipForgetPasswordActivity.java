package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.HashMap;

/**
 * 忘记密码: phone number → SMS code → new password; RESULT_OK once the password is set.
 * VipBindPhoneActivity takes the same steps to bind a phone.
 */
public class VipForgetPasswordActivity extends VipStepsActivity {

	/** SMS type of a password reset (the phone must belong to a user) */
	static final int SMS_TYPE_RESET_PASSWORD = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_phone_steps);
		// setSteps needs the layout, so it follows setContentView. It runs before goNextStep so
		// the title, SMS type and last button's listener are ready when the first step shows.
		setSteps();

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new HashMap<String, String>();
		// The arrays are parallel: index i pairs a step view with its button, ordered phone, code,
		// password.
		stepViewIds = new int[] { R.id.step_phone, R.id.step_verify_code, R.id.step_password };
		stepButtonIds = new int[] { R.id.btn_step_phone, R.id.btn_step_verify_code, R.id.btn_step_password };
		// Starting at -1 makes the first goNextStep show step 0, the phone number.
		currentStep = -1;
		goNextStep();

		// The last step's listener is set in setSteps, since it differs between reset and binding.
		findViewById(R.id.btn_step_phone).setOnClickListener(sendSmsListener);
		findViewById(R.id.btn_step_verify_code).setOnClickListener(checkVerifyCodeListener);
		setViewHideSoftInput();
	}

	/** title, SMS type, last step and agreement */
	void setSteps() {
		((TextView) findViewById(R.id.header_title)).setText(R.string.vip_forget_password);
		((TextView) findViewById(R.id.btn_step_password)).setText(R.string.vip_reset_password);
		smsType = SMS_TYPE_RESET_PASSWORD;
		findViewById(R.id.btn_step_password).setOnClickListener(resetPasswordListener);
		showAgreement(false);
	}
}
