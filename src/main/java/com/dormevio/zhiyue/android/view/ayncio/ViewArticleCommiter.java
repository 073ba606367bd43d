/*
 * Sends one article view to the server on a background thread and only logs the outcome; the
 * task's result is the thrown exception, or null when the call went through.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 浏览统计: records one view of an article in a clip (fire and forget).
 */
public class ViewArticleCommiter extends AsyncTask<Void, Void, Exception> {

	private static final String TAG = "ViewArticleCommiter";

	final String type;
	final String clipItemId;
	final String articleId;
	final ZhiyueModel zhiyueModel;

	public ViewArticleCommiter(String type, String clipItemId, String articleId, ZhiyueModel zhiyueModel) {
		this.type = type;
		this.clipItemId = clipItemId;
		this.articleId = articleId;
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		try {
			zhiyueModel.viewArticle(type, clipItemId, articleId);
			// Returning null marks success, since the result slot carries the failure instead of a
			// reply.
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Exception e) {
		// Runs on the main thread after every call; nothing else sees the outcome.
		Log.d(TAG, "view " + articleId + " in " + clipItemId + ", e = " + e);
	}
}
