/*
 * Starts the post editor class that the application supplies, with the draft written as JSON under
 * EXTRA_DRAFT; the editor reads it back through getDraftJson.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * 打开发帖界面 with a community post draft (a contribId: edit that post).
 */
public class PostNewActivityBaseFactory {

	private static final String TAG = "PostNewActivityBaseFactory";

	public static final String EXTRA_DRAFT = "post_draft";

	public static void startActitity(Context context, ZhiyueApplication application, PostDraft draft) {
		Intent intent = new Intent(context, application.getPostNewActivity());
		try {
			// A failed write leaves EXTRA_DRAFT unset, so getDraftJson returns null, as for a new
			// post.
			intent.putExtra(EXTRA_DRAFT, JsonWriter.writeValue(draft));
		} catch (JsonFormaterException e) {
			// the screen opens empty
			Log.d(TAG, "draft not passed: " + e);
		}
		// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK for startActivity to
		// work.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** the draft's JSON, null for a new post */
	public static String getDraftJson(Intent intent) {
		return intent.getStringExtra(EXTRA_DRAFT);
	}
}
