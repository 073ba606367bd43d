package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

/**
 * 编辑简介: saved on the server and in the model's user; finishes with result 1.
 */
public class VipDescEditActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	private static final String TAG = "VipDescEditActivity";
	static final int RESULT_SAVED = 1;
	private static final String DESC = "desc";

	public static void startForResult(Activity activity, String currentDesc, int requestCode) {
		Intent intent = new Intent(activity, VipDescEditActivity.class);
		intent.putExtra(DESC, currentDesc);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_edit_text);
		((TextView) findViewById(R.id.header_title)).setText(R.string.vip_desc);
		final AutoHideSoftInputEditView edit = (AutoHideSoftInputEditView) findViewById(R.id.edit_text);
		edit.setHint(R.string.vip_desc_hint);
		edit.setSingleLine(false);
		edit.setMinLines(4);
		edit.setText(getIntent().getStringExtra(DESC));
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(edit.getText().toString().trim());
			}
		});
	}

	private void save(final String desc) {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		findViewById(R.id.btn_save).setEnabled(false);
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return application.getZhiyueModel().updateDesc(desc);
				} catch (Exception e) {
					Log.d(TAG, "desc not saved: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage result) {
				findViewById(R.id.btn_save).setEnabled(true);
				if (result == null || result.getCode() != 0) {
					notice(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage() : "保存简介失败");
					return;
				}
				setResult(RESULT_SAVED);
				finish();
			}
		}.execute();
	}
}
