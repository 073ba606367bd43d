/*
 * Turns the fixed vendor list Vendors.ALL into rows that show each vendor's name and whether the
 * user has an account bound to it, read from a cached Vendors snapshot. Taps are refused for
 * anonymous users. Otherwise an unbound row starts SnsBindActivity with the row's request code,
 * and a bound row asks for confirmation and then unbinds in an AsyncTask. After a successful
 * unbind the application is told the user changed and updateVendors re-reads the snapshot. The
 * adapter never sees bind results, so the host must call updateVendors for a newly bound row to
 * change.
 */
package com.dormevio.zhiyue.android.view.activity.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * 帐号绑定: one row per SNS vendor with its state. An unbound row starts the bind screen for that
 * vendor's request code; a bound row offers to unbind ({@code buildUnbind}).
 */
public class SNSBindAdapter extends BaseAdapter {

	private static final String TAG = "SNSBindAdapter";

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	final Activity activity;
	/**
	 * Looked up by row position, so it needs exactly one entry per entry of Vendors.ALL.
	 */
	final int[] requestCodes;
	/**
	 * Snapshot of the user's bound accounts; when it is null, every row shows as unbound.
	 */
	Vendors vendors;

	public SNSBindAdapter(ZhiyueApplication application, ZhiyueModel zhiyueModel, Activity activity, int sinaReq,
			int tencentWeiboReq, int qqReq, int renrenReq) {
		this.application = application;
		this.zhiyueModel = zhiyueModel;
		this.activity = activity;
		// in the order of Vendors.ALL
		this.requestCodes = new int[] { sinaReq, tencentWeiboReq, qqReq, renrenReq };
		this.vendors = zhiyueModel.getVendors();
	}

	/** re-reads the user's bound accounts */
	public void updateVendors() {
		vendors = zhiyueModel.getVendors();
		// Redraws the rows so their state text and tap actions follow the new snapshot.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Vendors.ALL.length;
	}

	@Override
	public Object getItem(int position) {
		return Vendors.ALL[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.sns_bind_item, parent, false);
		final String venderId = Vendors.ALL[position];
		// A null account name means not bound, and it decides both the state text and what a tap
		// does.
		final String account = vendors == null ? null : vendors.getAccountName(venderId);
		((TextView) view.findViewById(R.id.sns_name)).setText(Vendors.getVenderName(venderId));
		((TextView) view.findViewById(R.id.sns_state)).setText(account == null ? application.getString(R.string.sns_not_bound)
				: application.getString(R.string.sns_bound, account));
		// The listener is set again on every getView, so a recycled view never keeps the previous
		// row's vendor or account.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked when the row is tapped, not when it is built.
				if (zhiyueModel.getUser().isAnonymous()) {
					Notice.notice(activity, R.string.share_need_login);
				} else if (account == null) {
					SnsBindActivity.startForResult(activity, venderId, requestCodes[position]);
				} else {
					confirmUnbind(venderId);
				}
			}
		});
		return view;
	}

	private void confirmUnbind(final String venderId) {
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.sns_unbind_confirm, Vendors.getVenderName(venderId)))
				.setPositiveButton(R.string.btn_sns_unbind, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						unbind(venderId);
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}

	private void unbind(final String venderId) {
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return zhiyueModel.unbindVender(venderId);
				} catch (Exception e) {
					Log.d(TAG, "unbind failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage result) {
				// Only code 0 counts as success; an exception or any other code shows the failure
				// notice and leaves the rows unchanged.
				if (result != null && result.getCode() == 0) {
					// The application is notified first, then the rows are re-read from the model.
					application.onUserChanged();
					updateVendors();
					Notice.notice(activity, R.string.sns_unbind_succeed);
				} else {
					Notice.notice(activity, R.string.sns_unbind_failed);
				}
			}
		}.execute();
	}
}
