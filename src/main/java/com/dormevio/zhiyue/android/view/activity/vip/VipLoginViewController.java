/*
 * Binds a login form. A button tap validates both fields, then hides the hint, disables the button
 * and shows the loading field while a Login task runs. The task's callback restores the button and
 * either shows an error in the hint line or calls the success callback. The success callback is
 * optional and read only when the result arrives, so it may be set after construction.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

/**
 * 登录表单: checks the fields, runs the Login task and reports a successful sign-in.
 */
public class VipLoginViewController {

	private static final String TAG = "VipLoginViewController";

	/**
	 * Holder for the form's views; the controller only reads them and changes their state.
	 */
	public static class LoginView {
		final AutoHideSoftInputEditView username;
		final AutoHideSoftInputEditView password;
		final Button login;
		final TextView hintMsg;
		final View loadingField;

		public LoginView(AutoHideSoftInputEditView username, AutoHideSoftInputEditView password, Button login,
				TextView hintMsg, View loadingField) {
			this.username = username;
			this.password = password;
			this.login = login;
			this.hintMsg = hintMsg;
			this.loadingField = loadingField;
		}
	}

	public interface LoginSuccessCallback {
		void onSuccess();
	}

	final LoginView loginView;
	final ZhiyueApplication application;
	LoginSuccessCallback loginSuccessCallback;

	public VipLoginViewController(LoginView loginView, ZhiyueApplication application) {
		this.loginView = loginView;
		this.application = application;
		loginView.login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	public void setLoginSuccessCallback(LoginSuccessCallback loginSuccessCallback) {
		this.loginSuccessCallback = loginSuccessCallback;
	}

	private void login() {
		String username = loginView.username.getText().toString().trim();
		// The username is trimmed but the password is not, so surrounding spaces stay part of the
		// password.
		String password = loginView.password.getText().toString();
		if (StringUtils.isBlank(username)) {
			showHint("请输入用户名");
			return;
		}
		if (StringUtils.isBlank(password)) {
			showHint("请输入密码");
			return;
		}
		loginView.hintMsg.setVisibility(View.GONE);
		loginView.login.setEnabled(false);
		loginView.loadingField.setVisibility(View.VISIBLE);
		new Login(application, username, password).setCallback(new Login.Callback() {
			@Override
			public void onResult(AppStartup result, Exception e) {
				loginView.loadingField.setVisibility(View.GONE);
				loginView.login.setEnabled(true);
				// There are three outcomes. An exception shows a network hint. A null result, or a
				// nonzero getResult(), shows the server's message or a generic one. Only result 0
				// reaches the success callback.
				if (e != null) {
					Log.d(TAG, "login failed: " + e);
					showHint("登录失败，请检查网络");
				} else if (result == null || result.getResult() != 0) {
					showHint(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
							: "登录失败");
				} else if (loginSuccessCallback != null) {
					loginSuccessCallback.onSuccess();
				}
			}
		}).execute();
	}

	/**
	 * The hint stays visible until the next attempt that passes validation hides it.
	 */
	private void showHint(String msg) {
		loginView.hintMsg.setText(msg);
		loginView.hintMsg.setVisibility(View.VISIBLE);
	}
}
