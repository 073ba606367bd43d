package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

import java.io.Serializable;

/**
 * 个人中心: host of VipCenterActivityController. An anonymous user is sent to the login screen
 * first; result 1 (VipCenterActivityController.OK_RESULT) when the user changed here.
 */
public class VipCenterActivity extends FrameActivity {

	/** extra: a Meta that asks for the message centre of a notice */
	public static final String META = "meta";
	/**
	 * Only the login requested before entry uses this code. Every other result goes to the
	 * controller.
	 */
	private static final int REQUEST_CODE_LOGIN_FIRST = 100;

	/** type: a NoticeType code */
	public static class Meta implements Serializable {
		public boolean hasNotice;
		public int type;
	}

	VipCenterActivityController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_center);
		controller = new VipCenterActivityController(this);
		// The controller exists but is not created. If checkin fails, create() waits for the login
		// result.
		if (!controller.checkin()) {
			UserLoginActivity.startForResult(this, REQUEST_CODE_LOGIN_FIRST);
			return;
		}
		create(savedInstanceState);
	}

	private void create(Bundle savedInstanceState) {
		// META is absent on a normal entry, and the controller then gets null.
		if (!controller.onCreate(savedInstanceState, getIntent().getSerializableExtra(META))) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped while the login screen is pending and the controller is not yet created.
		if (controller.isCreated()) {
			controller.onResume(getIntent().getSerializableExtra(META), false);
			// a notice's jump happens once
			getIntent().removeExtra(META);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOGIN_FIRST) {
			// Any other result, including back, closes the screen.
			if (resultCode == UserLoginActivityController.RESULT_CODE_LOGIN) {
				create(null);
			} else {
				finish();
			}
			return;
		}
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// The controller sets the result before super.finish(), because a result set after
		// finishing is not delivered.
		controller.finish();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (controller.isCreated()) {
			controller.onDestroy();
		}
		super.onDestroy();
	}
}
