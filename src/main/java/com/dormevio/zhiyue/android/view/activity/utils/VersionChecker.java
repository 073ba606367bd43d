package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.update.UpdateController;

/**
 * 版本提示: an order type that this version of the app does not know needs a newer version; the
 * user may check for one at once.
 */
public class VersionChecker {

	private static final String TAG = "VersionChecker";

	/**
	 * typeId is only logged. The dialog is shown on this activity, so call it on the UI thread
	 * while the activity is alive.
	 */
	public static void checkOrderType(final Activity activity, String typeId) {
		Log.d(TAG, "unknown order type " + typeId);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.order_type_need_update_title)
				.setMessage(R.string.order_type_need_update_msg)
				.setPositiveButton(R.string.btn_check_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
						new UpdateController(application, activity,
								application.getSystemManager().getDownloadDir().getPath())
								.execute(application.getUserSettings(), true);
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.show();
	}
}
