/*
 * Handles the app-update flow: it opens the new-version page in an offscreen WebView and, when
 * that page starts a download, passes the URL on to an external activity, preferring the stock
 * browser. update cancels any earlier download task and builds an ApkDownloader whose callback
 * traces success and launches the package installer on the written file. When executed,
 * ApkDownloader writes the download into newest.apk under the given directory and reports the
 * result in onPostExecute, tracing failures with the exception message. onEachSecond repeatedly
 * refreshes a progress notification that shares id 10001 with the one built in the constructor.
 */
package com.dormevio.zhiyue.android.update;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.RemoteViews;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.community.ShareAppInfo;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueStatusBarNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AppUpdater {

	final String newVersionUrl;
	final ZhiyueApplication zhiyueApplication;
	final ZhiyueModel zhiyueModel;
	final Context context;
	final String newVersionDesc;

	private ApkDownloader downloaderTask;
	ZhiyueStatusBarNotification barNotification;

	public AppUpdater(String newVersionUrl, String newVersionDesc, ZhiyueApplication zhiyueApplication, Context context) {
		this.newVersionUrl = newVersionUrl;
		this.newVersionDesc = newVersionDesc;
		this.zhiyueApplication = zhiyueApplication;
		this.zhiyueModel = zhiyueApplication.getZhiyueModel();
		this.context = context;
		mRemoteView = new RemoteViews(zhiyueApplication.getApplicationContext().getPackageName(), R.layout.remote_view);
		// The notification id 10001 matches the one used in onEachSecond, so each notify replaces
		// this notification rather than adding another.
		barNotification = new ZhiyueStatusBarNotification(zhiyueApplication.getApplicationContext(), mRemoteView, 10001, "msg");
	}

	public void update(String downloadPath) {
		// Cancels any earlier downloader before replacing it, so at most one task stays
		// referenced.
		cancle();
		downloaderTask = new ApkDownloader(downloadPath).setCallback(new DownloadCallback() {
			@Override
			public void onSuccess(File newApkFile) {
				ZhiyueEventTrace.updateApp(context, "download success");
				installApk(newApkFile);
			}
		});
		startDownload();
	}

	RemoteViews mRemoteView;

	private void startDownload() {
		try {
			WebView webview = new WebView(context);
			webview.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						List<ShareAppInfo> shareApps = ShareAppInfo.collectAppInfo(context, intent);
						// With no app able to view the URL the download request is dropped
						// silently.
						if (shareApps.isEmpty()) {
							return;
						}
						for (ShareAppInfo share : shareApps) {
							if (share.getPkgName().toLowerCase().contains("com.android.browser")) {
								intent = share.getIntent();
								// cloneFilter keeps only the intent's filter fields (action, data,
								// type, component, categories, package), so the browser intent
								// carries the URL without extras.
								intent = intent.cloneFilter();
								break;
							}
						}
						context.startActivity(intent);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			webview.loadUrl(newVersionUrl);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	int remainSeconds = 1000;

	private void onEachSecond() {
		// The Handler binds to the calling thread's Looper, and each run schedules the next one,
		// so updates keep coming about once per second.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mRemoteView.setProgressBar(R.id.pb, 100, remainSeconds, false);
				mRemoteView.setTextViewText(R.id.tv, "下载" + remainSeconds + "%");
				remainSeconds--;

				NotificationManager notificationManager = (NotificationManager) zhiyueApplication.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(10001, barNotification);
				onEachSecond();
			}
		}, 1000);
	}

	public void cancle() {
		if (downloaderTask != null) {
			downloaderTask.cancel(true);
		}
	}

	private void installApk(File apkfile) {

		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	public interface DownloadCallback {
		void onSuccess(File newApkFile);
	}

	private class DownloadResult {
		File apkFile;
		boolean success;
		Exception exception;
	}

	private class ApkDownloader extends AsyncTask<Void, Void, DownloadResult> {

		final String downloadPath;
		DownloadCallback callback;
		int remainSeconds = 1000;

		public ApkDownloader(String downloadPath) {
			this.downloadPath = downloadPath;
		}

		public ApkDownloader setCallback(DownloadCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DownloadResult doInBackground(Void... params) {
			// mkdir creates only the last path level, so a missing parent directory leaves the
			// target folder uncreated.
			File fDownDir = new File(downloadPath);
			if (!fDownDir.exists())
				fDownDir.mkdir();

			String newestApkFile = downloadPath + File.separator + "newest.apk";
			File f = new File(newestApkFile);
			// Removes any earlier newest.apk so a failed download cannot leave an old file looking
			// like a fresh one.
			f.delete();

			DownloadResult result = new DownloadResult();
			result.success = false;
			FileOutputStream fos = null;
			try {
				if (isCancelled()) {
					return result;
				}
				f.createNewFile();
				fos = new FileOutputStream(f);
				result.apkFile = f;
				// Success is whatever getStream reports; apkFile is set before this call, so it is
				// non-null on failure too and onPostExecute relies on the success flag.
				result.success = zhiyueModel.getStream(newVersionUrl, fos);
			} catch (IOException e) {
				result.exception = e;
			} catch (Exception e) {
				result.exception = e;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(DownloadResult result) {
			super.onPostExecute(result);
			// The callback runs only when every condition holds; otherwise a failure is traced,
			// with ":" plus the exception message appended when there is one.
			if (result.success && callback != null && result.apkFile != null && !isCancelled()) {
				callback.onSuccess(result.apkFile);
			} else {
				String errmsg = "";
				if (result.exception != null) {
					errmsg = ":" + result.exception.getMessage();
				}
				ZhiyueEventTrace.updateApp(context, "download apk failed" + errmsg);
			}
		}
	}

}
