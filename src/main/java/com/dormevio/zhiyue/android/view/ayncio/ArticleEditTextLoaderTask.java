/*
 * Fetches the editable text of a published item off the main thread and hands it to a Callback.
 * onBegin runs on the calling thread before the fetch. handle runs afterwards with either the
 * exception and a null text, or no exception and the model's result.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 读取已发布投稿的原文, for editing it.
 */
public class ArticleEditTextLoaderTask {

	private static final String TAG = "ArticleEditTextLoaderTask";

	public interface Callback {
		void onBegin();

		void handle(Exception e, ArticleEditText text);
	}

	final ZhiyueModel zhiyueModel;

	public ArticleEditTextLoaderTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void getArticleEditText(final String itemId, final Callback callback) {
		new AsyncTask<Void, Void, ArticleEditText>() {
			Exception exception;

			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected ArticleEditText doInBackground(Void... params) {
				try {
					return zhiyueModel.getArticleEditText(itemId);
				} catch (Exception e) {
					// The exception is kept and passed on rather than thrown, so handle runs in
					// every case.
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArticleEditText result) {
				Log.d(TAG, "edit text of " + itemId + ", e = " + exception);
				callback.handle(exception, result);
			}
		}.execute();
	}
}
