package com.dormevio.zhiyue.android.utils.bitmap;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 应用自己的后台任务（本地读写用）: doInBackground 在一个单独的后台线程上依次执行，
 * 不排在网络任务的后面；onPreExecute 与 onPostExecute 在主线程上。
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final Executor LOCAL_EXECUTOR = Executors.newSingleThreadExecutor();

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		LOCAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				main.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
