/*
 * Sends one text or voice comment draft for each start command. start puts the draft's JSON and
 * class simple name into the intent. onStartCommand reads the draft back, marks it UPLOADING and
 * runs upload on an AsyncTask. On the main thread the result either removes the draft from
 * DraftManager or re-adds it as FAILED. The drafts are then saved on a separate thread. A counter
 * of uploads in flight keeps the service alive until the last one ends.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * 后台发送评论草稿: a text comment ({@code buildCommentArticle}) or a voice comment (the m4a file,
 * {@code buildAudio}). A sent draft leaves the draft box; a failed one is kept there as FAILED.
 */
public class DraftUploadService extends Service {

	private static final String TAG = "DraftUploadService";

	static final String EXTRA_TYPE = "draft_type";
	static final String EXTRA_DRAFT = "draft_json";

	/**
	 * Counts the uploads in flight. It changes only on the main thread, in onStartCommand and
	 * onPostExecute.
	 */
	int running = 0;

	/** fromDraftBox: the draft is re-sent from the draft box */
	public static void start(Context context, Draft draft, boolean fromDraftBox) {
		// fromDraftBox only changes the log line. If the draft cannot be written to JSON, no
		// service starts and the user sees the failure notice.
		try {
			Intent intent = new Intent(context, DraftUploadService.class);
			intent.putExtra(EXTRA_TYPE, draft.getClass().getSimpleName());
			intent.putExtra(EXTRA_DRAFT, JsonWriter.writeValue(draft));
			Log.d(TAG, "start " + draft.getClass().getSimpleName() + (fromDraftBox ? " from the draft box" : ""));
			context.startService(intent);
		} catch (JsonFormaterException e) {
			Log.d(TAG, "draft not sent: " + e);
			Notice.notice(context, R.string.draft_upload_failed);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// With no readable draft, such as a null intent or an unknown type name, the service stops
		// unless another upload is running.
		final Draft draft = readDraft(intent);
		if (draft == null) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final DraftManager draftManager = application.getDraftManager();
		// The draft is a new object parsed from JSON. Whether removeDraft or addDraft later
		// matches the entry already in the draft box depends on how Draft defines equality.
		draft.setUploadStat(UploadStat.UPLOADING);
		running++;
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					// Any exception becomes a null result, which the next step treats as a
					// failure.
					return upload(application.getZhiyueModel(), draft);
				} catch (Exception e) {
					Log.d(TAG, "upload failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage result) {
				// Only code 0 counts as sent. A failed result that carries a message has that
				// message appended to the failure notice.
				if (result != null && result.getCode() == 0) {
					draftManager.removeDraft(draft);
					Notice.notice(DraftUploadService.this, R.string.draft_comment_sent);
				} else {
					draft.setUploadStat(UploadStat.FAILED);
					draftManager.addDraft(draft);
					Notice.notice(DraftUploadService.this, result != null && result.getMessage() != null
							? getString(R.string.draft_comment_failed) + ": " + result.getMessage()
							: getString(R.string.draft_comment_failed));
				}
				// Both branches change the draft list, so it is saved either way, off the main
				// thread.
				draftManager.flushLater();
				// The counter is decremented before the check so that the last finishing upload
				// stops the service.
				running--;
				stopIfIdle();
			}
		}.execute();
		return START_NOT_STICKY;
	}

	private void stopIfIdle() {
		if (running == 0) {
			stopSelf();
		}
	}

	/**
	 * Any draft that is not a TextCommentDraft is cast to AudioCommentDraft. readDraft only
	 * produces these two types.
	 */
	static ActionMessage upload(ZhiyueModel zhiyueModel, Draft draft) throws Exception {
		if (draft instanceof TextCommentDraft) {
			TextCommentDraft text = (TextCommentDraft) draft;
			return zhiyueModel.commentArticle(toText(text.getArticleId()), toText(text.getCommentId()), text.getText(),
					text.isShare());
		}
		AudioCommentDraft audio = (AudioCommentDraft) draft;
		// Seconds that cannot be parsed are sent as 0 instead of failing. For example, "12" gives
		// 12, while "12s" or null gives 0.
		int seconds = 0;
		try {
			seconds = Integer.parseInt(audio.getSeconds());
		} catch (NumberFormatException e) {
			Log.d(TAG, "seconds unreadable: " + audio.getSeconds());
		}
		return zhiyueModel.commentArticleAudio(audio.getFilePath(), seconds, toText(audio.getArticleId()),
				toText(audio.getCommentId()), audio.getText());
	}

	/**
	 * The drafts hold article and comment ids as Long, and they are sent as strings. A null id
	 * stays null.
	 */
	private static String toText(Long id) {
		return id == null ? null : String.valueOf(id);
	}

	private static Draft readDraft(Intent intent) {
		if (intent == null) {
			return null;
		}
		String type = intent.getStringExtra(EXTRA_TYPE);
		String json = intent.getStringExtra(EXTRA_DRAFT);
		try {
			if (TextCommentDraft.class.getSimpleName().equals(type)) {
				return JsonParser.getValueEx(json, TextCommentDraft.class);
			} else if (AudioCommentDraft.class.getSimpleName().equals(type)) {
				return JsonParser.getValueEx(json, AudioCommentDraft.class);
			}
		} catch (Exception e) {
			Log.d(TAG, "draft unreadable: " + e);
		}
		return null;
	}
}
