/*
 * Edits one text field and saves it off the main thread. The save button trims the text and lets
 * refused() veto it; update() makes the model call in doInBackground. onPostExecute then either
 * shows an error or returns the text with RESULT_RENAMED and finishes. Subclasses change
 * refused(), update() and the failure text, as VipDescEditActivity does.
 */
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
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

/**
 * 修改昵称: saved on the server; finishes with result 1 and the new "name". VipDescEditActivity
 * edits the self-introduction the same way.
 */
public class VipInfoRenameActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	private static final String TAG = "VipInfoRenameActivity";
	/**
	 * Value 1 equals Activity.RESULT_FIRST_USER, so callers test for it rather than RESULT_OK.
	 */
	static final int RESULT_RENAMED = 1;
	private static final String NAME = "name";

	AutoHideSoftInputEditView edit;
	/**
	 * Shown when the call throws or the server sends no message; subclasses overwrite it in
	 * onCreate.
	 */
	String failure = "修改昵称失败";

	public static void start(Activity activity, String currentName, int requestCode) {
		start(activity, VipInfoRenameActivity.class, currentName, requestCode);
	}

	/**
	 * The same extra brings the current value in and carries the saved value back out.
	 */
	static void start(Activity activity, Class<?> screen, String current, int requestCode) {
		Intent intent = new Intent(activity, screen);
		intent.putExtra(NAME, current);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_edit_text);
		((TextView) findViewById(R.id.header_title)).setText(R.string.vip_name);
		edit = (AutoHideSoftInputEditView) findViewById(R.id.edit_text);
		edit.setHint(R.string.vip_rename_hint);
		edit.setText(getIntent().getStringExtra(NAME));
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				if (!refused(text)) {
					save(text);
				}
			}
		});
	}

	/** a blank name is refused */
	boolean refused(String name) {
		if (StringUtils.isBlank(name)) {
			notice(R.string.vip_rename_hint);
			return true;
		}
		return false;
	}

	ActionMessage update(ZhiyueModel model, String name) throws Exception {
		return model.updateUser(name, null);
	}

	private void save(final String text) {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// Disabled while the call runs so repeated taps cannot start overlapping saves;
		// onPostExecute re-enables it in every case.
		findViewById(R.id.btn_save).setEnabled(false);
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return update(application.getZhiyueModel(), text);
				} catch (Exception e) {
					Log.d(TAG, "not saved: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage result) {
				findViewById(R.id.btn_save).setEnabled(true);
				// Any exception arrives as null, and any nonzero code counts as failure. For
				// example, code 3 with a blank message shows the failure text.
				if (result == null || result.getCode() != 0) {
					notice(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage() : failure);
					return;
				}
				Intent data = new Intent();
				data.putExtra(NAME, text);
				setResult(RESULT_RENAMED, data);
				finish();
			}
		}.execute();
	}
}
