package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.HashMap;

/**
 * 绑定手机: phone number → SMS code → password; RESULT_OK with "PHONE_NUM" once bound.
 */
public class VipBindPhoneActivity extends VipStepsActivity {

	/** SMS type of a binding (the phone must not belong to another user) */
	static final int SMS_TYPE_BIND = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_phone_steps);
		((TextView) findViewById(R.id.header_title)).setText(R.string.vip_bind_phone);
		((TextView) findViewById(R.id.btn_step_password)).setText(R.string.vip_bind_phone_submit);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		smsType = SMS_TYPE_BIND;
		contextDatas = new HashMap<String, String>();
		stepViewIds = new int[] { R.id.step_phone, R.id.step_verify_code, R.id.step_password };
		stepButtonIds = new int[] { R.id.btn_step_phone, R.id.btn_step_verify_code, R.id.btn_step_password };
		currentStep = -1;
		goNextStep();

		findViewById(R.id.btn_step_phone).setOnClickListener(sendSmsListener);
		findViewById(R.id.btn_step_verify_code).setOnClickListener(checkVerifyCodeListener);
		findViewById(R.id.btn_step_password).setOnClickListener(newPasswordListener);
		setViewHideSoftInput();
		showAgreement(true);
	}
}
