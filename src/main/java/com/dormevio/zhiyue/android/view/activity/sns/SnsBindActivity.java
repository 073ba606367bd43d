/*
 * Binds an account name for one SNS vendor to the current user. The vendor id comes from the
 * starting intent and fills the title and description. The header's right button checks the
 * account and builds an open id from the MD5 of vendor id and account, a random UUID token, and an
 * expiry 30 days ahead. It then calls bindVender through a HeaderActionTask. A result code of 10
 * finishes with RESULT_BOUND_TO_OTHER; other results go through HeaderActionTask's own handling,
 * and done finishes with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.HeaderActionTask;

import java.util.UUID;

/**
 * Stand-in for a vendor's SNS sign-in page (the real SDKs are not part of this build): the user
 * names the account, which is bound on the server ({@code buildUserBind}). Result RESULT_OK =
 * bound, 10 = that account is bound to another user.
 */
public class SnsBindActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	static final String EXTRA_VENDER = "vender_id";
	/** 该帐号已绑定其他用户 */
	public static final int RESULT_BOUND_TO_OTHER = 10;
	/** 授权有效期 */
	static final long EXPIRE_MILLIS = 30L * 24 * 3600 * 1000;

	String venderId;
	ZhiyueModel zhiyueModel;
	EditText accountInput;

	public static void startForResult(Activity activity, String venderId, int requestCode) {
		Intent intent = new Intent(activity, SnsBindActivity.class);
		intent.putExtra(EXTRA_VENDER, venderId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_bind);
		initHeader2BtnSP(R.string.title_sns_bind, R.drawable.ico_arrowleft, R.string.btn_sns_bind);
		initSlidingMenu();
		menu.setTouchModeAbove(0);

		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		venderId = getIntent().getStringExtra(EXTRA_VENDER);
		String venderName = Vendors.getVenderName(venderId);
		((TextView) findViewById(R.id.header_title)).setText(getString(R.string.sns_bind_title, venderName));
		((TextView) findViewById(R.id.sns_bind_desc)).setText(getString(R.string.sns_bind_desc, venderName));
		accountInput = (EditText) findViewById(R.id.sns_account);
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		final String account = accountInput.getText().toString().trim();
		// A blank account stops here, before any request is sent.
		if (StringUtils.isBlank(account)) {
			notice(R.string.sns_account_empty);
			return;
		}
		// the vendor's open id of this account, and a token as the sign-in page would hand out
		final String openId = MD5String.getMD5(venderId + ":" + account);
		// The open id depends only on vendor and account, so binding the same account again sends
		// the same id, while the token differs on every attempt.
		final String token = UUID.randomUUID().toString();
		// The expiry is absolute epoch milliseconds as text: now plus 30 × 24 × 3600 × 1000 =
		// 2,592,000,000 ms, a value too large for int, which is why the constant is a long.
		final String expired = String.valueOf(System.currentTimeMillis() + EXPIRE_MILLIS);
		new HeaderActionTask(this, R.string.sns_bind_failed) {
			@Override
			protected ActionMessage call() throws Exception {
				return zhiyueModel.bindVender(venderId, account, openId, token, expired);
			}

			@Override
			protected void done(ActionMessage result) {
				// The result carries no intent data.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected void onPostExecute(ActionMessage result) {
				// Code 10 is intercepted before the superclass sees the result. busy(false) is
				// called here because this path skips the superclass handling.
				if (result != null && result.getCode() == RESULT_BOUND_TO_OTHER) {
					busy(false);
					setResult(RESULT_BOUND_TO_OTHER);
					finish();
				} else {
					super.onPostExecute(result);
				}
			}
		}.execute();
	}
}
