/*
 * Sets up the inherited step form with a single step: the change-password view and its button,
 * wired to changePasswordListener. The model task, the context map and the step id arrays are
 * filled in, and currentStep is set to -1, all before goNextStep() is called.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.HashMap;

/**
 * 修改密码: old password and the new one twice; RESULT_OK once changed.
 */
public class VipChangePasswordActivity extends VipStepsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_change_password);
		((TextView) findViewById(R.id.header_title)).setText(R.string.vip_change_password);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new HashMap<String, String>();
		stepViewIds = new int[] { R.id.step_change_password };
		stepButtonIds = new int[] { R.id.btn_change_password };
		currentStep = -1;
		goNextStep();

		findViewById(R.id.btn_change_password).setOnClickListener(changePasswordListener);
		setViewHideSoftInput();
	}
}
