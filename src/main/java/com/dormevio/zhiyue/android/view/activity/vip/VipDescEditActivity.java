/*
 * Reuses the rename screen for the self-introduction, with the same layout, save flow and result.
 * It differs in a multi-line hint, its own failure text, no blank check, and model.updateDesc as
 * the server call.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * 编辑简介: saved on the server and in the model's user; finishes with result 1.
 */
public class VipDescEditActivity extends VipInfoRenameActivity {

	public static void startForResult(Activity activity, String currentDesc, int requestCode) {
		// Goes through the shared starter, so the current text travels under the same extra the
		// parent reads in onCreate.
		start(activity, VipDescEditActivity.class, currentDesc, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.header_title)).setText(R.string.vip_desc);
		edit.setHint(R.string.vip_desc_hint);
		edit.setSingleLine(false);
		edit.setMinLines(4);
		failure = "保存简介失败";
	}

	/** a blank desc clears it */
	@Override
	boolean refused(String desc) {
		return false;
	}

	@Override
	ActionMessage update(ZhiyueModel model, String desc) throws Exception {
		return model.updateDesc(desc);
	}
}
