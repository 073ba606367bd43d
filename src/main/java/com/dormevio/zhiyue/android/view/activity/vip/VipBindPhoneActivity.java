package com.dormevio.zhiyue.android.view.activity.vip;

import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 绑定手机: phone number → SMS code → password; RESULT_OK with "PHONE_NUM" once bound.
 */
public class VipBindPhoneActivity extends VipForgetPasswordActivity {

	/** SMS type of a binding (the phone must not belong to another user) */
	static final int SMS_TYPE_BIND = 1;

	/**
	 * Called from VipForgetPasswordActivity.onCreate after the layout is set. The last step binds
	 * the phone instead of resetting, and the agreement is shown.
	 */
	@Override
	void setSteps() {
		((TextView) findViewById(R.id.header_title)).setText(R.string.vip_bind_phone);
		((TextView) findViewById(R.id.btn_step_password)).setText(R.string.vip_bind_phone_submit);
		smsType = SMS_TYPE_BIND;
		findViewById(R.id.btn_step_password).setOnClickListener(newPasswordListener);
		showAgreement(true);
	}
}
