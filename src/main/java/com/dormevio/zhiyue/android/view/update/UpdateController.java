/*
 * Checks for a newer app version through VersionChecker and drives the dialogs that follow.
 * execute chooses between a manual check, which shows a blocking progress dialog and reports every
 * outcome (new version, none, error) with a dialog, and a silent check that runs only when the
 * user settings flag asks for it and shows UI only for a new version. A new version goes to
 * showNoticeDialog, which picks the forced or the optional prompt by whether minVer is blank.
 * Accepting either prompt calls startDownload, which hands the URL, description and downloadPath
 * to AppUpdater.
 */
package com.dormevio.zhiyue.android.view.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.update.AppUpdater;
import com.dormevio.zhiyue.android.update.VersionChecker;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

public class UpdateController {

	static final String TAG = "UpdateController";
	final ZhiyueApplication application;
	final Context context;
	final String downloadPath;

	/**
	 * Holds the most recent update prompt; only showForceUpdate and showUpdate assign it, and each
	 * call replaces the previous reference.
	 */
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	private ProgressBar mProgress;

	public UpdateController(ZhiyueApplication application, Context context,
			String downloadPath) {
		this.application = application;
		this.context = context;
		this.downloadPath = downloadPath;
	}

	/**
	 * A manual check ignores userSettings.isNeedCheckUpdate and always runs; the automatic path
	 * runs only while that flag is true, and its callbacks decide whether the next automatic call
	 * checks again.
	 */
	public void execute(final UserSettings userSettings, boolean isManuallyCheck) {
		ZhiyueModel zhiyueModel = application.getBaseZhiyueModel();

		if (isManuallyCheck) {//手动检测时显示检测进度框，并提示检测结果
			// The progress dialog cannot be cancelled by the user, so it stays up until one of the
			// three callbacks below dismisses it; each of them does so before showing its own
			// dialog.
			final ProgressDialog progressDialog = initProgressDialog();
			progressDialog.show();
			//检测是否有新版本
			VersionChecker versionChecker = new VersionChecker(zhiyueModel,
					context);
			versionChecker.setCallback(new VersionChecker.Callback() {
				@Override
				public void newVersion(String minVer, String url,
						String version, String desc) {
					Log.d(TAG, "get new version, url = " + url + ", desc = "
							+ desc);
					// 显示新版本提示框
					progressDialog.dismiss();//显示升级提示框之前先把正在检测的框关闭
					showNoticeDialog(minVer, url, version, desc);
				}

				@Override
				public void noNewVersion() {
					progressDialog.dismiss();

					// 没有新版本
					Dialog noUpdateDialog = createNoUpdateDialog();
					noUpdateDialog.show();
				}

				@Override
				public void onError(Exception e) {
					progressDialog.dismiss();

					// 出错
					Dialog hasErrorDialog = createHasErrorDialog();
					hasErrorDialog.show();
				}
			}).check();
		} else if (userSettings.isNeedCheckUpdate()) {
			//检测是否有新版本
			VersionChecker versionChecker = new VersionChecker(zhiyueModel,
					context);
			// Automatic check: the callback registered here is invoked by check() and shows
			// nothing unless a new version is found.
			versionChecker.setCallback(new VersionChecker.Callback() {
				@Override
				public void newVersion(String minVer, String url,
						String version, String desc) {
					Log.d(TAG, "get new version " + version + ", url = " + url
							+ ", desc = " + desc);

					// 不需要每次都检测
					userSettings.setNeedCheckUpdate(false);

					// 显示新版本提示框
					showNoticeDialog(minVer, url, version, desc);
				}

				@Override
				public void noNewVersion() {
					Log.d(TAG, "no new version");

					// 不需要每次都检测
					userSettings.setNeedCheckUpdate(false);
				}

				@Override
				public void onError(Exception e) {
					Log.d(TAG, "on error");

					// An error leaves the flag true so the next automatic execute retries, while
					// both successful outcomes clear it.
					userSettings.setNeedCheckUpdate(true);
				}
			}).check();
		}
		
	}

	/**
	 * Non-cancelable so the back key cannot hide the check in progress; only the result callbacks
	 * in execute close it.
	 */
	private ProgressDialog initProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getText(R.string.checking_update));
		progressDialog.setCancelable(false);
		progressDialog.setInverseBackgroundForced(false);
		return progressDialog;
	}

	@SuppressWarnings("deprecation")
	private AlertDialog createNoUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.has_no_new_version)
				.setMessage(R.string.has_no_new_version_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 关闭提示框
								dialog.dismiss();
							}
						});
		return builder.create();
	}

	/**
	 * 系统错误时，出现此提示框
	 */
	@SuppressWarnings("deprecation")
	private AlertDialog createHasErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.has_error).setMessage(R.string.has_error_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 关闭提示框
								dialog.dismiss();
							}
						});
		return builder.create();
	}

	/**
	 * 显示软件更新对话框
	 * 
	 * @param minVer
	 *            最低可用版本，非空时强制更新
	 * @param apkUrl
	 *            新版本的下载地址
	 * @param version
	 *            服务器的版本名称
	 * @param newVersionDesc
	 *            新版本的更新内容
	 */
	private void showNoticeDialog(String minVer, final String apkUrl,
			String version, final String newVersionDesc) {
		// A blank minVer gives the optional prompt, and any non-blank value gives the forced
		// prompt. minVer is not compared with the installed version here; its presence alone
		// selects the dialog.
		if (StringUtils.isBlank(minVer)) {
			showUpdate(apkUrl, version, newVersionDesc);
		} else {
			showForceUpdate(minVer, apkUrl, version, newVersionDesc);
		}

	}

	/**
	 * 强制更新
	 * 
	 * @param apkUrl
	 * @param version
	 * @param newVersionDesc
	 */
	@SuppressWarnings("deprecation")
	private void showForceUpdate(String minVer, final String apkUrl,
			String version, final String newVersionDesc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Forced prompt: the only ways out are installing or quitting, because the negative button
		// ends the application instead of dismissing, and the dialog is made non-cancelable below.
		builder.setTitle("抱歉，你安装的应用版本太旧，需要安装最新版才能正常使用！")
				.setMessage(newVersionDesc)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("安装更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ZhiyueEventTrace.updateApp(context, "try update");
								// 关闭对话框
								dialog.dismiss();
								// The prompt is closed first, then the download starts with the
								// same URL and description received from the version check.
								startDownload(apkUrl, newVersionDesc);
							}
						})
				.setNegativeButton("退出应用",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ZhiyueEventTrace.updateApp(context, "later");
								application.finish(context);
							}
						});
		// Without this, the back key would close the forced prompt and let the user keep using the
		// outdated version.
		builder.setCancelable(false);

		noticeDialog = builder.create();
		noticeDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void showUpdate(final String apkUrl, String version,
			final String newVersionDesc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("检测到新版本 （版本号 " + version + "）")
				.setMessage(newVersionDesc)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ZhiyueEventTrace.updateApp(context, "try update");
						// 关闭对话框
						dialog.dismiss();
						startDownload(apkUrl, newVersionDesc);
					}
				})
				.setNegativeButton("以后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ZhiyueEventTrace.updateApp(context, "later");
								// Declining the optional prompt only closes it; the
								// needCheckUpdate flag was already cleared in execute, so the
								// automatic check does not ask again on the next call.
								dialog.dismiss();
							}
						});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void startDownload(final String newVersionUrl,
			final String newVersionDesc) {
		// The user is told the update runs in the background, then AppUpdater receives the
		// download directory given to the constructor.
		Notice.notice(context, "正在后台自动更新...");

		AppUpdater appUpdater = new AppUpdater(newVersionUrl, newVersionDesc,
				application, context);
		appUpdater.update(downloadPath);
	}
}
