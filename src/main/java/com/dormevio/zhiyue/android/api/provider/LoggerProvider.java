package com.dormevio.zhiyue.android.api.provider;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.HttpParamFactory;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户行为日志: queues one line per event and uploads them in batches ({@code buildLogPost(z, t)}:
 * z the lines, one per row, t the upload time).
 */
public class LoggerProvider {

	private static final String TAG = "LoggerProvider";
	static final String PATH = "log/post";
	/** lines queued before an upload */
	static final int BATCH_SIZE = 10;

	public enum Type {
		article, column
	}

	public enum Action {
		enter, exit
	}

	private final ZhiyueApi api;
	private final List<String> lines = new ArrayList<String>();

	public LoggerProvider(ZhiyueApi api) {
		this.api = api;
	}

	/** one line: time, type, action, id, a, b (tab separated, null as "") */
	public void log(Type type, Action action, String id, String a, String b) {
		// The time is epoch milliseconds. Each value goes through text() so one event stays one
		// tab-separated row of six fields.
		String line = System.currentTimeMillis() + "\t" + type + "\t" + action + "\t" + text(id) + "\t" + text(a)
				+ "\t" + text(b);
		boolean full;
		synchronized (lines) {
			lines.add(line);
			// The size is read under the lock, and the upload starts after the lock is released.
			// Lines put back after a failed upload can push the size past BATCH_SIZE, and then
			// every new line triggers a flush.
			full = lines.size() >= BATCH_SIZE;
		}
		if (full) {
			flush();
		}
	}

	/** uploads the queued lines on a worker thread; they are queued again if the upload fails */
	public void flush() {
		final List<String> batch;
		synchronized (lines) {
			if (lines.isEmpty()) {
				return;
			}
			// Copying and clearing happen in one locked step. A line logged meanwhile goes to the
			// next batch, and no line is sent twice.
			batch = new ArrayList<String>(lines);
			lines.clear();
		}
		// The network call runs on AsyncTask's shared pool, never on the thread that logged.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder body = new StringBuilder();
				for (String line : batch) {
					// Every line ends in a newline, e.g. two lines give "l1\nl2\n".
					body.append(line).append('\n');
				}
				try {
					// The second argument is the upload time, separate from the time inside each
					// line.
					api.post(PATH, HttpParamFactory.buildLogPost(body.toString(), "" + System.currentTimeMillis()));
				} catch (Exception e) {
					Log.d(TAG, "log upload failed " + e.getMessage());
					synchronized (lines) {
						// The failed lines go back at the front so they stay ahead of newer ones.
						// They are retried only by the next flush, not here.
						lines.addAll(0, batch);
					}
				}
			}
		});
	}

	private static String text(String value) {
		// Null becomes an empty field, and tabs and newlines become spaces, e.g. "a\tb" gives "a
		// b".
		return value == null ? "" : value.replace('\t', ' ').replace('\n', ' ');
	}
}
