/*
 * Each load call starts its own AsyncTask that walks a copy of the URL list in order. The task
 * calls loadToDisk on the fetcher for each URL on a background thread, then publishes the url and
 * file pair so the callback runs on the main thread. The loader keeps its running tasks in a list
 * so that cancelAll can reach them, and a task that finishes normally removes itself in
 * onPostExecute.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章图片: downloads the images of an article page into the fetcher's disk cache, one after the
 * other, and hands back each local file on the main thread.
 */
public class ArticleImageLoader {

	private static final String TAG = "ArticleImageLoader";

	public interface Callback {
		void finished(boolean success, String url, File localFile);
	}

	final ZhiyueScopedImageFetcher imageFetcher;
	final List<LoadTask> tasks = new ArrayList<LoadTask>();

	public ArticleImageLoader(ZhiyueScopedImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public void load(List<String> urls, Callback callback) {
		// The URL list is copied, so later changes to the caller's list do not reach the
		// background loop.
		LoadTask task = new LoadTask(new ArrayList<String>(urls), callback);
		tasks.add(task);
		task.execute();
	}

	public void cancelAll() {
		for (LoadTask task : tasks) {
			// cancel(false) does not interrupt a loadToDisk already running. The loop checks
			// isCancelled before each next URL, and onProgressUpdate drops any results that arrive
			// after the cancel.
			task.cancel(false);
		}
		tasks.clear();
	}

	class LoadTask extends AsyncTask<Void, Object, Void> {
		final List<String> urls;
		final Callback callback;

		LoadTask(List<String> urls, Callback callback) {
			this.urls = urls;
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (String url : urls) {
				if (isCancelled()) {
					break;
				}
				File file = imageFetcher.loadToDisk(url);
				// A null file is still published, so the callback hears about every URL it got to,
				// with success false for a null file.
				publishProgress(url, file);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			String url = (String) values[0];
			File file = (File) values[1];
			Log.d(TAG, "image " + url + " -> " + file);
			if (!isCancelled()) {
				callback.finished(file != null, url, file);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask runs onPostExecute only for a task that was not cancelled. A cancelled
			// task leaves the list through the clear in cancelAll.
			tasks.remove(this);
		}
	}
}
