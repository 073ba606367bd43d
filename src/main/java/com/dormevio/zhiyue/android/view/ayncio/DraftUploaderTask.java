/*
 * Uploads a submission draft in the background through the callback's upload and shows progress as
 * a notification. onPreExecute marks the draft UPLOADING and posts an ongoing notice.
 * doInBackground turns an offline device, a network failure or a parse failure into an
 * ActionMessage with code -1. onPostExecute removes a sent draft or stores it again as FAILED,
 * replaces the notice, shows a Notice, schedules the draft box write and finally calls the
 * callback's onPostExecute.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;

import org.apache.http.HttpException;

/**
 * 发送投稿 in the background: runs the callback's upload with a status-bar notice (unless silent).
 * A sent draft leaves the draft box; a failed one is kept there as FAILED (the draft badge). The
 * editor has closed by then, so only the application context is used.
 */
public class DraftUploaderTask extends AsyncTask<Void, Void, ActionMessage> {

	private static final String TAG = "DraftUploaderTask";

	/**
	 * The channel for these notices on Android 8 and later; creating an existing channel again
	 * does not add another one.
	 */
	static final String CHANNEL_ID = "draft_upload";

	public interface Callback {
		void onPostExecute();

		/**
		 * Runs on the background thread; its two checked exceptions become failure replies, and
		 * other exceptions are not caught here.
		 */
		ActionMessage upload() throws HttpException, DataParserException;
	}

	final TougaoDraft draft;
	final Context context;
	final DraftManager draftManager;
	final NotificationManager notificationManager;
	final boolean silent;
	final SystemManagers systemManagers;
	final Callback callback;
	final int noticeId;

	public DraftUploaderTask(ZhiyueModel zhiyueModel, TougaoDraft draft, Activity activity, DraftManager draftManager,
			NotificationManager notificationManager, boolean silent, SystemManagers systemManagers, Callback callback) {
		this.draft = draft;
		this.context = activity.getApplicationContext();
		this.draftManager = draftManager;
		this.notificationManager = notificationManager;
		this.silent = silent;
		this.systemManagers = systemManagers;
		this.callback = callback;
		// The ongoing notice and the final one share this id, so the final one replaces it. The
		// remainder fits an int: a create time of 3,000,000,000 gives 3,000,000,000 -
		// 2,147,483,647 = 852,516,353.
		this.noticeId = (int) (draft.getCreateTime() % Integer.MAX_VALUE);
	}

	@Override
	protected void onPreExecute() {
		draft.setUploadStat(UploadStat.UPLOADING);
		notice(context.getString(R.string.draft_uploading), true);
	}

	@Override
	protected ActionMessage doInBackground(Void... params) {
		// When offline, no upload is tried and the result takes the failure path with the
		// connection message.
		if (!systemManagers.netWorkable()) {
			return new ActionMessage(-1, context.getString(R.string.error_network_connection_fail));
		}
		try {
			return callback.upload();
		} catch (HttpException e) {
			Log.d(TAG, "upload failed: " + e);
			return new ActionMessage(-1, context.getString(R.string.error_network_connection_fail));
		} catch (DataParserException e) {
			Log.d(TAG, "upload failed: " + e);
			return new ActionMessage(-1, context.getString(R.string.error_server_return_data_fail));
		}
	}

	@Override
	protected void onPostExecute(ActionMessage result) {
		// Only code 0 counts as sent; a null result or any other code keeps the draft.
		if (result != null && result.getCode() == 0) {
			draftManager.removeDraft(draft);
			notice(context.getString(R.string.draft_upload_succeed), false);
			Notice.notice(context, R.string.draft_upload_succeed);
		} else {
			// The draft goes back into the box marked FAILED, and the failure notice adds the
			// server's reason after a colon when there is one.
			draft.setUploadStat(UploadStat.FAILED);
			draftManager.addDraft(draft);
			String reason = result == null ? "" : result.getMessage();
			notice(context.getString(R.string.draft_upload_failed), false);
			Notice.notice(context, context.getString(R.string.draft_upload_failed)
					+ (reason == null || reason.length() == 0 ? "" : ": " + reason));
			Log.d(TAG, "draft kept as failed: " + reason);
		}
		// 草稿箱写盘
		draftManager.flushLater();
		// Runs last, after the draft box has been updated, whatever the outcome.
		callback.onPostExecute();
	}

	private void notice(String text, boolean ongoing) {
		// Silent uploads and a missing manager post no notification, but the Notice calls in
		// onPostExecute still run.
		if (silent || notificationManager == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.draft_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
				.setContentText(text).setOngoing(ongoing).setAutoCancel(!ongoing);
		// The tag and noticeId identify the notification, so each call replaces the previous one
		// for this draft.
		notificationManager.notify(TAG, noticeId, builder.build());
	}
}
