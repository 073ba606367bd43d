/*
 * Handles push broadcasts whose extras carry an int "action". Action 10001 carries a payload,
 * which is passed as text to the application's MessageNotifyServiceImpl. Action 10002 carries a
 * client id, which is committed on a background task when it differs from the last saved one or
 * the last commit is over seven days old. Broadcasts without extras are ignored; any other
 * broadcast first calls stopUnusedPush, whatever its action.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.Calendar;

public class MessageBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "MessageBroadcastReceiver";

    /**
     * Relies on the application context being a ZhiyueApplication; the cast fails for any other
     * application class.
     */
    MessageNotifyServiceImpl getNotifyService(Context context) {
        ZhiyueApplication application = (ZhiyueApplication) context
                .getApplicationContext();
        return application.getNoticeServiceImpl();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return;
        } else {
            Log.d(TAG,
                    "onReceive() action=" + bundle.getInt("action"));
            Log.d(TAG, "packageName = " + packageName);
        }

        ZhiyueApplication application = (ZhiyueApplication) context
                .getApplicationContext();
        // Runs before the switch, so it happens for unknown actions as well.
        application.stopUnusedPush();

        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decodes the bytes with the platform default charset.
                    String data = new String(payload);
                    Log.d(TAG, "Got Payload:" + data);
                    getNotifyService(context).start(data);
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.d(TAG, cid);

                long now = Calendar.getInstance().getTimeInMillis();
                long lastCidCommitTime = application.getBaseUserSettings().getLastCidCommiteTime();
                // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int before
                // widening to long.
                final long MAX_DURATION = 7 * 24 * 60 * 60 * 1000;

                // A null cid compares unequal and is therefore committed. A repeated cid is
                // committed again only once the last commit is more than seven days old.
                if (!application.getBaseUserSettings().getLastCid()
                        .equals(cid) || now - lastCidCommitTime > MAX_DURATION) {
                    ZhiyueModel model = application
                            .getBaseZhiyueModel();
                    commitClientId(model, cid);
                    // The cid and time are saved right away, without waiting for the background
                    // commit, so the next commit is triggered only by a new cid or by the
                    // seven-day limit.
                    application.getBaseUserSettings()
                            .setLastCid(cid);
                    application.getBaseUserSettings().setLastCidCommiteTime(now);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs commitToken off the main thread; any exception it throws is swallowed.
     */
    private void commitClientId(final ZhiyueModel model, final String cid) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    model.commitToken(cid, null);
                } catch (Exception e) {
                }
                return null;
            }
        };
        task.execute();
    }

}
