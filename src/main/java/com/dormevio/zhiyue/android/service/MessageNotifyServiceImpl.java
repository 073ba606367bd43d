/*
 * Turns push payload strings into status-bar notifications, in-app notices, chat refreshes, or a
 * ban dialog plus logout. start parses each payload on its own thread, keeps only known types for
 * app ids this application is in charge of, and addNotify routes it by type. For chat and system
 * types, NoticeManager merges repeated notices: the earlier notification with the same tag is
 * cancelled and the merged content is posted under the new id. needNofity applies the user's
 * settings: a master switch, a night mute from 22:00 to 08:00, and per-category switches.
 */
package com.dormevio.zhiyue.android.service;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;

import java.util.Calendar;

public class MessageNotifyServiceImpl {
    private static final String TAG = "MessageNotifyServiceImpl";

    /**
     * Incremented for each non-blank message handed to start, so the first message gets id 1. Each
     * message keeps its own id, which later serves as the notification id.
     */
    int noticeId = 0;
    ZhiyueApplication application;
    ArticleInfoLoader articleInfoLoader;
    NotificationManager mNotificationManager;
    NoticeManager noticeManager;
    UserSettings userSettings;

    public MessageNotifyServiceImpl(ZhiyueApplication application, UserSettings userSettings) {
        this.application = application;
        ZhiyueModel model = application.getZhiyueModel();
        articleInfoLoader = new ArticleInfoLoader(model);
        mNotificationManager = application.getSystemManager().getNotificationManager();
        noticeManager = new NoticeManager();
        this.userSettings = userSettings;
    }

    public void clearHistory() {
        noticeManager.clear();
    }

    private boolean inNight() {
        int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 0–7 and 22–23 count as night: 21 gives false, 22 and 7 give true, and 8 gives
        // false.
        return time >= 0 && time < 8 || time >= 22;
    }

    // 从推送过来的消息判定是否发送通知
    public void start(final String message) {
        // Blank messages are dropped without consuming an id.
        if (StringUtils.isNotBlank(message)) {
            noticeId++;
            // Captured before the thread starts, so the id stays fixed even if more messages
            // arrive while this one is processed.
            final int currentNoticeId = noticeId;

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        // Parsing and all handling run on this worker thread; any exception is
                        // only printed and the message is lost.
                        PushVO data = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), message, PushVO.class);

                        if (data != null) {
                            NoticeType type = NoticeType.getNoticeType(data.getType());

                            if (type != null) {
                                // The numeric pid is turned into a string for the inchargeAppId
                                // check.
                                String appId = "" + data.getPid();
                                AppPackage appPackage = application.getAppPackage();

                                if (application.inchargeAppId(appId)) {
                                    // only handle in-charge notice
                                    addNotify(application.getAppContext().getContext(), type, message, data, appPackage,
                                            currentNoticeId);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).start();
        }
    }

    private void addNotify(Context context, NoticeType type, String message, PushVO data, AppPackage appPackage,
            int currentNoticeId) {
        // ARTICLE goes to the article path, the five chat and system types go to the qmid path,
        // BAN goes to the ban path, and every other type is ignored.
        switch (type) {
        case ARTICLE:
            // a new article arrived
            long aid = data.getAid();
            makeArticleNotify(context, aid, data, appPackage, currentNoticeId);
            break;
        case CHATTING:
        case SYSTEM_MESSAGE:
        case SYSTEM_COMMENT_REPLY:
        case CONTRIB:
        case GROUP_CHATTING_MESSAGE:
            makeQmidNotify(context, data, appPackage, type, currentNoticeId);
            break;
        case BAN:
            makeBanNotice(context, message, data);
            break;
        default:
            ;
        }
    }

    /**
     * Built together with this object, so it is bound to the Looper of the constructing thread;
     * the dialog code therefore runs there and not on the push worker thread.
     */
    Handler banHander = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // The dialog appears only when getInUserActivity returns an activity; otherwise
            // nothing is shown, while the logout in makeBanNotice still runs.
            if (application.getInUserActivity() != null) {
                String message = msg.getData().getString("MSG");

                try {
                    // Re-parses the raw push JSON passed under "MSG". Its msg text becomes the
                    // dialog title, and the close button opens the login screen. Parse or dialog
                    // errors are swallowed.
                    PushVO data = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), message, PushVO.class);
                    AlertDialog.Builder builder = new AlertDialog.Builder(application.getInUserActivity())
                            .setTitle(data.getMsg())
                            .setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserLoginActivity.start(application.getInUserActivity());
                                }
                            });

                    AlertDialog dlg = builder.create();
                    // Touching outside the dialog does not dismiss it, so the user must press the
                    // close button.
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.show();

                } catch (Exception e) {
                }
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    // 当前账号被禁了，弹出需要注册的Dialog
    // 需要登出当前账号
    private void makeBanNotice(Context context, String message, PushVO data) {
        // Hands the raw push JSON to the handler in a Bundle instead of showing UI from the worker
        // thread.
        Bundle bundle = new Bundle();
        bundle.putString("MSG", message);
        Message handlerMessage = new Message();
        handlerMessage.setData(bundle);
        banHander.sendMessage(handlerMessage);

        // Logout starts right after the dialog is posted, without waiting for the user to close
        // it.
        new VipLogout(context).execute();
    }

    private void makeQmidNotify(Context context, PushVO msg, AppPackage appPackage, NoticeType type,
            int currentNoticeId) {
        // A push with qmid 0 is ignored entirely.
        if (msg.getQmid() != 0) {
            // Group chat never produces a status-bar notice: the open chat is refreshed when its
            // task id matches, otherwise the new-message checker is woken.
            if (type == NoticeType.GROUP_CHATTING_MESSAGE) {
                String taskId = "" + msg.getTaskid();

                if (application.isChattingWith(taskId)) {
                    application.onNewChattingMessage();
                } else {
                    application.wakeUpNewMessageChecker();
                }
            } else if (type == NoticeType.CHATTING) {
                // 私信，仅在未打开客户端时通知
                if (!application.isAppInUse()) {
                    makeNotify(context, type, msg, appPackage, currentNoticeId);
                }
            } else {
                // 系统评论、系统消息，则立即刷新
                if (!application.isAppInUse()) {
                    makeNotify(context, type, msg, appPackage, currentNoticeId);
                } else {
                    // While the app is in use, system types produce an in-app notice, filtered by
                    // needNofity with inuse set to true.
                    String userId = userSettings.getUserId();
                    if (needNofity(userId, type, true)) {
                        ZhiyueNotification.notifyInApp(context, userSettings, type, currentNoticeId,
                                appPackage.getAppName());
                    }
                }

                // Runs for system types whether or not the app is in use.
                application.wakeUpNewMessageChecker();
            }
        }
    }

    // 文章的消息
    private void makeArticleNotify(Context context, long aid, PushVO msg, AppPackage appPackage, int currentNoticeId) {
        // When aid is 0, json stays null and the notification carries only the message text.
        String json = null;

        if (aid != 0) {
            // Fetches the article synchronously on the worker thread; if it is not found, no
            // notification is posted.
            json = articleInfoLoader.getArticleJson("" + aid);
            if (json == null) {
                Log.i(TAG, "fetch json of :" + aid + " not found");
                return;
            }
            // Embeds the fetched article in the push object and sends the whole object,
            // re-serialized, as the payload.
            msg.setArticleContent(json);
            try {
                json = JsonWriter.writeValue(msg);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
                return;
            }
        }

        // Articles bypass NoticeManager merging, so no earlier notification is cancelled here.
        String tag = NoticeManager.getNoticeShowType(NoticeType.ARTICLE).toString();
        makeNotify(context, NoticeType.ARTICLE, tag, json, msg.getMsg(), appPackage, currentNoticeId);
    }

    /**
     * Synchronized because each message runs on its own thread; the lock keeps the lookup, merge
     * and cancellation for one message from interleaving with another's.
     */
    private synchronized void makeNotify(Context context, NoticeType noticeType, PushVO data, AppPackage appPackage,
            int currentNoticeId) {
        Notice.ShowType showType = NoticeManager.getNoticeShowType(noticeType);

        // cancel the previous notice that uses the same tag, and format a
        // new message
        Notice pre = noticeManager.get(data);
        int preNoticeId = -1;

        if (pre != null) {
            preNoticeId = pre.getLastNoticeId();
        }

        // add to notice, some notice will be merged, but
        // currentNoticeId will not replaced
        Notice current = noticeManager.add(data, currentNoticeId);
        assert current != null;

        // convert back to PushVO for client
        PushVO megedData = current.megerToPush();
        String json = null;

        try {
            // If serialization fails, the merge has already been recorded in noticeManager, but
            // the old notification is left in place and nothing new is posted.
            json = JsonWriter.writeValue(megedData);
        } catch (JsonFormaterException e) {
            e.printStackTrace();
            return;
        }

        String tag = showType.toString();

        if (preNoticeId != -1) {
            // Example: if the earlier merged notice was shown as id 3 and this message has id 4,
            // cancel(tag, 3) runs and the merged text is posted as (tag, 4).
            cancelNotice(context, preNoticeId, tag);
        }

        String message = current.formatMessage();
        makeNotify(context, noticeType, tag, json, message, appPackage, currentNoticeId);
    }

    // 取消用户状态栏上的信息
    private void cancelNotice(Context context, int noticeId, String tag) {
        // This local variable shadows the field and fetches the manager from the given context.
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(tag, noticeId);
    }

    private boolean needNofity(String userId, NoticeType noticeType, boolean inuse) {
        // Everything is muted unless the master "switch" setting is on. The night mute defaults to
        // off when it is unset.
        if (userSettings.getBoolNoticeSetting(userId, "switch")) {
            boolean nightMute = userSettings.getBoolNoticeSetting(userId, "night", false);
            if (nightMute && inNight()) {
                return false;
            }

            Notice.ShowType type = NoticeManager.getNoticeShowType(noticeType);
            switch (type) {
            // NEW_MESSAGE always returns false when inuse is true. The in-app path passes true,
            // and the status-bar path passes false.
            case NEW_MESSAGE:
                // 消息只在没有打开客户端时才提示
                boolean needMsgNotice = !inuse
                        && userSettings.getBoolNoticeSetting(userId, "msg");
                if (!needMsgNotice) {
                    return false;
                }
                break;
            case COMMENT_REPLY:
                boolean needComment = userSettings.getBoolNoticeSetting(userId, "reply");
                if (!needComment) {
                    return false;
                }
                break;
            case SYSTEM_MESSAGE:
                boolean needSys = userSettings.getBoolNoticeSetting(userId, "sys");
                if (!needSys) {
                    return false;
                }
                break;
            }
        } else {
            return false;
        }

        // Show types not listed in the switch pass once the master switch and night checks pass.
        return true;
    }

    // 发送通知
    private void makeNotify(Context context, NoticeType noticeType, String tag, String json, String message,
            AppPackage appPackage, int currentNoticeId) {
        // The last gate for every status-bar notice: settings are checked with inuse false, then
        // the notification is posted under the given tag and id.
        String userId = userSettings.getUserId();
        if (needNofity(userId, noticeType, false)) {
            ZhiyueNotification.notify(context, userSettings, noticeType, currentNoticeId, tag, appPackage.getAppName(),
                    message, json);
        }
    }

}
