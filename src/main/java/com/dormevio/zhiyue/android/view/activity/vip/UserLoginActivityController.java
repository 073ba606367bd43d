/*
 * Sets up the login page views and tracks whether a login succeeded. In a VIP-system app it builds
 * a VipLoginViewController over the username, password, button, hint and loading views, and
 * listens for its success. On success the password field is cleared, successLogin is set, and the
 * callback finishes the host activity. The host's finish() then calls this controller's finish(),
 * which turns successLogin into RESULT_CODE_LOGIN or RESULT_CODE_UNLOGIN. The forgot-password link
 * starts VipForgetPasswordActivity for a result with request code 101.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.slidingmenu.lib.SlidingMenu;

public class UserLoginActivityController extends ActivityController {

    /**
     * Result codes seen by a caller of startForResult: 1 for a completed login, 2 for any other
     * exit.
     */
    public static final int RESULT_CODE_LOGIN = 1;
    public static final int RESULT_CODE_UNLOGIN = 2;

    private SlidingMenu menu;

    private VipLoginViewController vipLoginViewController;
    private ZhiyueApplication application;
    private View loadingField;
    private int ACTIVITY_REQUESTCODE_FORGET_PASSWORD = 101;

    private boolean successLogin = false;
    boolean created = false;

    public interface LoginSuccessCallback {
        public void onSuccess();
    }

    /**
     * The default reaction to login success is closing the host activity, which leads to the
     * result code being set in finish().
     */
    LoginSuccessCallback loginSuccessCallback = new LoginSuccessCallback() {

        @Override
        public void onSuccess() {
            UserLoginActivityController.this.getActivity().finish();
        }
    };

    public UserLoginActivityController(Activity activity) {
        super(activity, null);
    }

    @Override
    public boolean onCreate(Bundle savedInstanceState, Object inputArgs) {

        ((TextView) findViewById(R.id.header_title)).setText(R.string.login);

        // The sliding menu is built only when isNeedSlideMenu() returns true.
        if (isNeedSlideMenu()) {
            menu = new MenuSetter(getActivity()).initSlidingMenu();
        }

        View v = findViewById(R.id.vip_login_body);
        // Any touch-down on the body hides the soft keyboard. Returning false lets the event carry
        // on to the touched views.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v,
                            getApplicationContext(), true);
                }
                return false;
            }
        });

        // The header's back button is hidden when isNeedFinish() returns false.
        if (!isNeedFinish()) {
            findViewById(R.id.btn_header_left).setVisibility(View.INVISIBLE);
        }

        loadingField = ViewUtils.getLoadingField(getActivity(), "登录中...");

        VipLoginViewController.LoginView loginView = new VipLoginViewController.LoginView(
                (AutoHideSoftInputEditView) this.findViewById(R.id.username),
                (AutoHideSoftInputEditView) this.findViewById(R.id.password),
                (Button) this.findViewById(R.id.btn_login),
                (TextView) this.findViewById(R.id.hint_msg), loadingField);

        application = (ZhiyueApplication) getApplication();
        // Outside a VIP-system app no login controller is created here, so nothing reaches
        // onSuccess and the result stays the not-logged-in code.
        if (application.isVipSystem()) {
            vipLoginViewController = new VipLoginViewController(loginView,
                    application);
            vipLoginViewController
                    .setLoginSuccessCallback(new VipLoginViewController.LoginSuccessCallback() {

                        @Override
                        public void onSuccess() {
                            UserLoginActivityController.this.onSuccess();
                        }
                    });
        }


        findViewById(R.id.clickable_text_forget_password)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), VipForgetPasswordActivity.class);
                        getActivity().startActivityForResult(intent, ACTIVITY_REQUESTCODE_FORGET_PASSWORD);

                    }
                });
        // Marks setup as complete for isCreated().
        created = true;
        return true;
    }

    private void onSuccess() {
        ((AutoHideSoftInputEditView) findViewById(R.id.password)).setText("");
        // Set before the callback, because the callback finishes the activity and finish() reads
        // this flag to choose the result code.
        successLogin = true;
        if (loginSuccessCallback != null) {
            loginSuccessCallback.onSuccess();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUESTCODE_FORGET_PASSWORD) {
            getActivity();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume(Object inputArgs, boolean createNew) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void finish() {
        // Only sets the result; the host activity calls this from its own finish() just before
        // closing. For example, a user who backs out without logging in gets 2.
        getActivity().setResult(successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN);
    }

    @Override
    public boolean isCreated() {
        return created;
    }
}
