/*
 * Login screen shell that hands setup and result handling to UserLoginActivityController. The
 * controller's finish() sets the result code, so every exit path, including the header's left
 * button, goes through this activity's finish().
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class UserLoginActivity extends FrameActivity implements
        FrameActivity.FrameHeader1btn {

    UserLoginActivityController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);

        controller = new UserLoginActivityController(getActivity());
        // If the controller's setup returns false, the screen closes right away.
        if (!controller.onCreate(savedInstanceState, null)) {
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Must run before super.finish() so the logged-in or not-logged-in result code is set
        // while the activity can still return it.
        controller.finish();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.finish();
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        finish();
    }

    public static void startForResult(Activity activity, int request_code) {
        activity.startActivityForResult(buildIntent(activity), request_code);
    }

    public static void start(Context context) {
        Intent intent = buildIntent(context);
        // A context that is not an Activity has no task to join, so Android requires NEW_TASK to
        // start an activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent buildIntent(Context packageContext) {
        return new Intent(packageContext, UserLoginActivity.class);
    }

}
