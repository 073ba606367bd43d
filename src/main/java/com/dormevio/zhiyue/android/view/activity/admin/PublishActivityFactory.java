package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * 打开投稿 / 发布界面 with a draft (as JSON) and, for a contribution, the column it goes to.
 */
public class PublishActivityFactory {

	/**
	 * Both screens read their draft JSON under this one key through getJson.
	 */
	static final String EXTRA_DRAFT = "draft_json";
	static final String EXTRA_CLIP_ID = "clip_id";

	/** TougaoActivity with the draft; a clip id preselects and locks the column */
	public static void startTougaoDraftToClip(Context context, TougaoDraft draft, String clipId) throws JsonFormaterException {
		Intent intent = new Intent(context, TougaoActivity.class);
		intent.putExtra(EXTRA_DRAFT, JsonWriter.writeValue(draft));
		// A null clip id leaves the extra out, so hasClipId is false for that screen.
		if (clipId != null) {
			intent.putExtra(EXTRA_CLIP_ID, clipId);
		}
		start(context, intent);
	}

	/** PublishActivity: an admin publishes a community post as a column article */
	public static void startArticlePostDraft(Context context, ArticlePostDraft draft) throws JsonFormaterException {
		Intent intent = new Intent(context, PublishActivity.class);
		intent.putExtra(EXTRA_DRAFT, JsonWriter.writeValue(draft));
		start(context, intent);
	}

	/**
	 * Null when the Intent carries no draft.
	 */
	public static String getJson(Intent intent) {
		return intent.getStringExtra(EXTRA_DRAFT);
	}

	public static boolean hasClipId(Intent intent) {
		return intent.hasExtra(EXTRA_CLIP_ID);
	}

	public static String getClipId(Intent intent) {
		return intent.getStringExtra(EXTRA_CLIP_ID);
	}

	private static void start(Context context, Intent intent) {
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
		// Activity, such as a service or the application.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
