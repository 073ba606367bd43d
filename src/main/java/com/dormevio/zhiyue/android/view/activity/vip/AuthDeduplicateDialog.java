/*
 * Shows a confirm dialog for an SNS account that is already bound to another user. Confirming
 * opens the login screen for a result under the caller's request code; cancelling only closes the
 * dialog.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 帐号已被绑定: the SNS account belongs to another user; offers to sign in as that user.
 */
public class AuthDeduplicateDialog {

	final Activity activity;

	public AuthDeduplicateDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(boolean cancelable, final int requestCode) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("该帐号已绑定其他用户")
				.setMessage("是否退出当前帐号，登录绑定该帐号的用户？")
				.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserLoginActivity.startForResult(activity, requestCode);
					}
				})
				.setNegativeButton("取消", null)
				.create();
		// With cancelable false, the back key and outside taps do not dismiss it, and only the
		// buttons close it.
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
