/*
 * Walks the user through a series of step panels: enter a mobile number, request an SMS code,
 * confirm it, then set, bind or change a password through MemberAsyncTask calls. currentStep
 * indexes both stepViewIds and stepButtonIds. goNextStep and goPrevStep swap which panel is
 * visible. While a step's request is in flight its button is made unclickable, and it is
 * re-enabled on failure. Values gathered along the way live in contextDatas, so later steps read
 * the number and code captured earlier. SMS sends are throttled by a per-number timestamp in user
 * settings and by a static one-second countdown on the resend label.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.util.Calendar;
import java.util.Map;

public class VipStepsActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	ZhiyueApplication application;
	MemberAsyncTask task;

	/**
	 * Also used as the result Intent extra key when a bind succeeds, which is why it is public
	 * while the other contextDatas keys are protected.
	 */
	public static final String PHONE_NUM = "PHONE_NUM";
	protected static final String VERIFY_CODE = "VERIFY_CODE";
	protected static final String SERVER_MESSAGE = "SERVER_MESSAGE";
	protected static final String SERVER_VERIFY = "SERVER_VERIFY";

	/**
	 * Passed unchanged to every memberSendSms call, so both the first send and any resend use the
	 * same type.
	 */
	int smsType;

	/**
	 * Can start at -1: goNextStep only hides the current panel when the index is non-negative, and
	 * then increments to 0.
	 */
	int currentStep;
	/**
	 * Listeners index both arrays with currentStep, so each needs an entry for every step the flow
	 * can reach; no bounds are checked.
	 */
	int[] stepViewIds, stepButtonIds;
	/**
	 * Static, so the countdown is shared by every instance and outlives a finished activity until
	 * it is reset to zero.
	 */
	public static int remainSeconds = 0;

	/**
	 * Holds the number, entered code and server message between steps, keyed by the constants
	 * above.
	 */
	Map<String, String> contextDatas;

	/**
	 * First step: checks the number, applies both throttles, fires the SMS request and advances
	 * immediately without waiting for the server reply.
	 */
	View.OnClickListener sendSmsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String num = ((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new)).getText().toString();

			if (!StringUtils.isMobileNumber(num)) {
				notice(R.string.error_mobile_num_format);
				return;
			}

			// Stored before the throttle checks, so the resend listener has a number even if this
			// click is then rejected.
			contextDatas.put(PHONE_NUM, num);

			// A countdown still running blocks the send; for example, with 42 seconds left the
			// notice shows 42.
			if (remainSeconds > 0) {
				notice(String.format(getString(R.string.hint_verify_code_to_often), remainSeconds));
				return;
			}

			// Disabled before the per-number check so a double tap cannot start two sends;
			// re-enabled just below if that check refuses.
			findViewById(stepButtonIds[currentStep]).setClickable(false);

			findViewById(R.id.resend_verify_code).setOnClickListener(resendSmsListener);

			// Also starts the countdown and records the send time when it allows the send.
			if (!startCheckCodeResendWait(num)) {
				findViewById(stepButtonIds[currentStep]).setClickable(true);
				return;
			}

            task.memberSendSms(smsType, num, new MemberAsyncTask.Callback() {
                @Override
                public void onBegin() {
                }

                @Override
                public void handle(Exception exception, ActionMessage amsg) {
                    if (exception == null && amsg != null && amsg.getCode() == 0) {
                        // Kept for the local MD5 check in checkVerifyCodeListener.
                        contextDatas.put(SERVER_MESSAGE, amsg.getMessage());
                    } else {
                        String errMsg = (amsg != null && StringUtils.isNotBlank(amsg.getMessage())) ? amsg.getMessage() : getString(R.string.error_unknown);

                        notice(errMsg);
                        // On failure the countdown is zeroed and the stored send time is reset to
                        // 0, so now minus 0 exceeds the 280000 ms limit and the user can retry at
                        // once.
                        finishCheckCodeResendWait();
                        application.getUserSettings().setLastSms(num, 0);
                    }
                }

                @Override
				public void handle(Exception exception, AppStartup appStartup) {
					
				}
            });

			TextView mobieNumText = (TextView) findViewById(R.id.vip_phone_number_show);

			mobieNumText.setText(getString(R.string.vip_phone_num) + ": " + num);

			// Runs right after the request is queued, so the code-entry panel appears even if the
			// send later fails; the failure only shows a notice.
			goNextStep();
		}
	};

	/**
	 * Resends to the number saved in contextDatas, with the same failure reset as the first send.
	 */
	View.OnClickListener resendSmsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!startCheckCodeResendWait(contextDatas.get(PHONE_NUM)))
				return;

            task.memberSendSms(smsType, contextDatas.get(PHONE_NUM),
                    new MemberAsyncTask.Callback() {
                        @Override
                        public void onBegin() {
                        }

                        @Override
                        public void handle(Exception exception, ActionMessage amsg) {
                            if (exception == null && amsg != null && amsg.getCode() == 0) {
                                contextDatas.put(SERVER_MESSAGE, amsg.getMessage());
                            } else {
                                String errMsg = (amsg != null && StringUtils.isNotBlank(amsg.getMessage())) ? amsg.getMessage() : getString(R.string.error_unknown);

                                notice(errMsg);
                                finishCheckCodeResendWait();
                                application.getUserSettings().setLastSms(contextDatas.get(PHONE_NUM), 0);
                            }
                        }

                        @Override
                        public void handle(Exception exception, AppStartup appStartup) {

                        }
                    });
		}
	};

	/**
	 * Takes a well-formed code and confirms it by either of two paths before advancing.
	 */
	View.OnClickListener checkVerifyCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String verifyCode = ((AutoHideSoftInputEditView) findViewById(R.id.input_verify_code)).getText().toString();

			if (!StringUtils.isVerifyCode(verifyCode)) {
				notice(R.string.error_verify_code_format);
				return;
			}

			findViewById(stepButtonIds[currentStep]).setClickable(false);
			// Saved before verification because the password and bind steps send it to the server
			// with the new password.
			contextDatas.put(VERIFY_CODE, verifyCode);

			// Only when both a server message and a server hash are present is the code checked
			// locally; otherwise memberVerify asks the server.
			if (contextDatas.get(SERVER_MESSAGE) == null || contextDatas.get(SERVER_VERIFY) == null) {
                task.memberVerify(contextDatas.get(PHONE_NUM), verifyCode, new MemberAsyncTask.Callback() {
					@Override
					public void onBegin() {
						
					}

					@Override
					public void handle(Exception exception, ActionMessage amsg) {
						if (exception == null && amsg != null && amsg.getCode() == 0) {
							goNextStep();
						} else {
							String errMsg = (amsg != null && StringUtils.isNotBlank(amsg.getMessage())) ? amsg.getMessage() : getString(R.string.error_unknown);
							findViewById(stepButtonIds[currentStep]).setClickable(true);
							notice(errMsg);
						}
					}

					@Override
					public void handle(Exception exception, AppStartup appStartup) {

					}

				});
			} else {

				// check code

				if (checkVerifyCode(verifyCode, contextDatas.get(SERVER_MESSAGE), contextDatas.get(SERVER_VERIFY))) {
					goNextStep();
				} else {
					findViewById(stepButtonIds[currentStep]).setClickable(true);
					notice(R.string.error_check_verify_code);
				}
			}

		}
	};

	/**
	 * Concatenates the entered code and the server message, hashes them with MD5 and compares
	 * case-insensitively to the server's value. For example, code 1234 with message abc hashes the
	 * string 1234abc.
	 */
	protected boolean checkVerifyCode(String verifyCode, String serverMsg, String serverVerfiy) {

		String numAndMsg = verifyCode + serverMsg;
		String myMD5 = MD5String.getMD5(numAndMsg);

		return (myMD5.equalsIgnoreCase(serverVerfiy));
	}

	/**
	 * Last step of the reset flow: the fields must be non-blank and match, then the saved number
	 * and code are sent with the new password.
	 */
	View.OnClickListener resetPasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears any earlier error before re-checking, so a stale hint does not linger after
			// the input is corrected.
			findViewById(R.id.text_reset_password_hint).setVisibility(View.INVISIBLE);

			String pwd = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password)).getText().toString();
			String pwdCheck = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password_confirm))
					.getText().toString();

			if (StringUtils.isBlank(pwd)) {
				((TextView) findViewById(R.id.text_reset_password_hint)).setText(R.string.error_password_null);
				findViewById(R.id.text_reset_password_hint).setVisibility(View.VISIBLE);
				return;
			}

			if (!pwd.equals(pwdCheck)) {
				((TextView) findViewById(R.id.text_reset_password_hint)).setText(R.string.error_password_not_same);
				findViewById(R.id.text_reset_password_hint).setVisibility(View.VISIBLE);
				return;
			}

			findViewById(stepButtonIds[currentStep]).setClickable(false);

			task.memberSetPwd(contextDatas.get(PHONE_NUM), contextDatas.get(VERIFY_CODE), pwd,
					new MemberAsyncTask.Callback() {
						@Override
                        public void onBegin() {
						}

						@Override
						public void handle(Exception exception, ActionMessage amsg) {
							if (exception == null && amsg != null && amsg.getCode() == 0) {

								// RESULT_OK with no data tells the caller the reset succeeded;
								// finishing also zeroes the static countdown.
								getActivity().setResult(RESULT_OK);

								finishCheckCodeResendWait();
								finish();

							} else {
								String errMsg = (amsg != null && StringUtils.isNotBlank(amsg.getMessage())) ? amsg.getMessage() : getString(R.string.error_unknown);

								findViewById(stepButtonIds[currentStep]).setClickable(true);
								notice(errMsg);
							}
						}

						@Override
						public void handle(Exception exception, AppStartup appStartup) {

						}
					});

		}
	};

	/**
	 * Binds the verified number with a new password. Both callback overloads finish the same way
	 * on success: notify the application of the user change, and return the number to the caller.
	 */
	View.OnClickListener newPasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			findViewById(R.id.text_reset_password_hint).setVisibility(View.INVISIBLE);

			String pwd = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password)).getText().toString();
			String pwdCheck = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password_confirm))
					.getText().toString();

			if (StringUtils.isBlank(pwd)) {
				((TextView) findViewById(R.id.text_reset_password_hint)).setText(R.string.error_password_null);
				findViewById(R.id.text_reset_password_hint).setVisibility(View.VISIBLE);
				return;
			}

			if (!pwd.equals(pwdCheck)) {
				((TextView) findViewById(R.id.text_reset_password_hint)).setText(R.string.error_password_not_same);
				findViewById(R.id.text_reset_password_hint).setVisibility(View.VISIBLE);
				return;
			}

			findViewById(stepButtonIds[currentStep]).setClickable(false);

			task.memberBind(contextDatas.get(PHONE_NUM), "", pwd, contextDatas.get(VERIFY_CODE),
					application.isNav(), application.isFixNav(), new MemberAsyncTask.Callback() {
						@Override
						public void onBegin() {

						}

						@Override
						public void handle(Exception exception, ActionMessage amsg) {
							// memberBind may report through either overload; this one checks an
							// ActionMessage code, the other below checks AppStartup.getResult().
							if (exception == null && amsg != null && amsg.getCode() == 0) {

								// Called before finishing so application state reflects the bound
								// account.
								application.onUserChanged();
								Intent data = new Intent();
								data.putExtra(PHONE_NUM, contextDatas.get(PHONE_NUM));
								getActivity().setResult(RESULT_OK, data);

								finishCheckCodeResendWait();
								finish();

							} else {
								String errMsg = (amsg != null && StringUtils.isNotBlank(amsg.getMessage())) ? amsg.getMessage() : getString(R.string.error_unknown);
								findViewById(stepButtonIds[currentStep]).setClickable(true);
								notice(errMsg);
							}
						}

						@Override
						public void handle(Exception exception, AppStartup appStartup) {
							if (exception == null && appStartup != null && appStartup.getResult() == 0) {

								application.onUserChanged();
								Intent data = new Intent();
								data.putExtra(PHONE_NUM, contextDatas.get(PHONE_NUM));
								getActivity().setResult(RESULT_OK, data);

								finishCheckCodeResendWait();
								finish();

							} else {
								String errMsg = (appStartup != null && StringUtils.isNotBlank(appStartup.getMessage())) ? appStartup.getMessage() : getString(R.string.error_unknown);
								findViewById(stepButtonIds[currentStep]).setClickable(true);
								notice(errMsg);
							}
						}
					});
		}

	};

	/**
	 * Needs the old password and a confirmed new one. Unlike the SMS steps, it uses no saved
	 * number or code.
	 */
	View.OnClickListener changePasswordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			findViewById(R.id.text_change_password_hint).setVisibility(View.INVISIBLE);

			String oldPwd = ((AutoHideSoftInputEditView) findViewById(R.id.input_old_password)).getText().toString();
			String newPwd = ((AutoHideSoftInputEditView) findViewById(R.id.input_new_password)).getText().toString();
			String pwdCheck = ((AutoHideSoftInputEditView) findViewById(R.id.input_new_password_confirm)).getText()
					.toString();

			// A blank old or new password is refused before the match check, so the two hints
			// never show together.
			if (StringUtils.isBlank(oldPwd) || StringUtils.isBlank(newPwd)) {
				((TextView) findViewById(R.id.text_change_password_hint)).setText(R.string.error_password_null);
				findViewById(R.id.text_change_password_hint).setVisibility(View.VISIBLE);
				return;
			}

			if (!newPwd.equals(pwdCheck)) {
				((TextView) findViewById(R.id.text_change_password_hint)).setText(R.string.error_password_not_same);
				findViewById(R.id.text_change_password_hint).setVisibility(View.VISIBLE);
				return;
			}

			findViewById(stepButtonIds[currentStep]).setClickable(false);

			task.memberChgPwd(oldPwd, newPwd, new MemberAsyncTask.Callback() {
				@Override
				public void onBegin() {

				}

				@Override
				public void handle(Exception exception, ActionMessage amsg) {
					if (exception == null && amsg != null && amsg.getCode() == 0) {

						getActivity().setResult(RESULT_OK);
						finish();

					} else {
						String errMsg = (amsg != null && StringUtils.isNotBlank(amsg.getMessage())) ? amsg.getMessage() : getString(R.string.error_unknown);
						findViewById(stepButtonIds[currentStep]).setClickable(true);
						notice(errMsg);
					}
				}

				@Override
				public void handle(Exception exception, AppStartup appStartup) {

				}
			});

		}
	};

	/**
	 * Hides the current panel, increments the index and shows the next. There is no upper bound,
	 * so calling past the last step overruns stepViewIds.
	 */
	protected void goNextStep() {

		if (currentStep >= 0) {
			findViewById(stepViewIds[currentStep]).setVisibility(View.GONE);
		}

		currentStep++;

		findViewById(stepViewIds[currentStep]).setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the soft keyboard when the body is touched.
	 */
	protected void setViewHideSoftInput() {
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				// Returning false leaves the touch unconsumed, so child views still get it.
				return false;
			}
		});
	}

	/**
	 * On step 0 backing out ends the activity and zeroes the countdown. Otherwise it returns one
	 * panel and re-enables that step's button, which was disabled when it advanced.
	 */
	protected void goPrevStep() {

		findViewById(stepViewIds[currentStep]).setVisibility(View.GONE);

		if (currentStep == 0) {
			finishCheckCodeResendWait();
			finish();

		} else {
			currentStep--;
			findViewById(stepButtonIds[currentStep]).setClickable(true);
			findViewById(stepViewIds[currentStep]).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void btnActionHeaderLeft(View view) {
		goPrevStep();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goPrevStep();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * With a clickable link, shows the agreement text and opens it in the internal browser on tap;
	 * otherwise removes the view from layout.
	 */
	protected void showAgreement(boolean showClickAbleLink) {
		TextView txt = (TextView) findViewById(R.id.bind_phone_agree);

		if (showClickAbleLink) {
			txt.setText(Html.fromHtml("注册手机账号的行为表明您同意我们的<font color='#0000FF'><u>使用协议</u></font>"));
			txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InternalBrowserFactory.start(getActivity(), "使用协议", "http://vendor.example/app/mp", false, false, null, true);
				}
			});

		} else {
			txt.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call posts one tick one second later on a new Handler. The tick shows the current count
	 * and then decrements it. Counting from 300, the label shows 300 down to 1 before it is
	 * restored.
	 */
	public void onEachSecond() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				((TextView) findViewById(R.id.resend_verify_code)).setText(String.format(
						getString(R.string.hint_verify_code_retry_delay), remainSeconds));

				remainSeconds--;

				// After a reset to 0 the pending tick drops the count to -1, so this branch ends
				// the chain and restores the resend label.
				if (remainSeconds <= 0) {
					((TextView) findViewById(R.id.resend_verify_code)).setText(R.string.resend_verify_code);
					findViewById(R.id.resend_verify_code).setClickable(true);
				} else {
					onEachSecond();
				}

			}
		}, 1000);
	}

	// A new SMS for the same number is only allowed once 280 seconds have passed since the last one
	protected boolean startCheckCodeResendWait(String num) {

		// The window below is 4*60*1000 + 40*1000 = 280000 ms. A send 200 s after the last gives a
		// span of 200000, so it is refused.
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		long lastSmsTime = application.getUserSettings().getLastSms(num);
		long span = (now - lastSmsTime);

		long limitSpan = 4 * 60 * 1000 + 40 * 1000;

		// A number never sent to, or reset to 0, gives a span equal to the current epoch time, so
		// it always passes.
		if (span > limitSpan) {
			// The countdown starts at 300 seconds, longer than the 280-second gate, so the local
			// countdown, not the stored timestamp, usually decides when a resend is allowed.
			int waitSeconds = 5 * 60;
			findViewById(R.id.resend_verify_code).setClickable(false);
			remainSeconds = waitSeconds;
			// The timestamp is stored only when a send is allowed, so refused clicks do not extend
			// the wait.
			application.getUserSettings().setLastSms(num, now);
			onEachSecond();
			return true;
		} else {
			notice(R.string.msg_waiting_verify_code);
			return false;
		}
	}

	/**
	 * Zeroing the shared count both unblocks sends and makes the next pending tick stop the
	 * countdown chain.
	 */
	protected void finishCheckCodeResendWait() {
		remainSeconds = 0;
	}

}
