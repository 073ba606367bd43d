/*
 * Shows a two-item dialog (members, clear history) for the chat header's "more" action. It hands
 * the header's more button to the matching `Callback` method.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dormevio.zhiyue.android.R;

/**
 * 群聊右上角的"更多": 群成员、清空聊天记录
 */
public class MoreChattingActionsController {

	public interface Callback {
		void onRequestList(View imageButton);

		void onRequestClear(View imageButton);
	}

	final Activity activity;
	final Callback callback;

	public MoreChattingActionsController(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void start() {
		// Looked up when `start` is called and passed to either callback.
		final View button = activity.findViewById(R.id.btn_header_action_more);
		String[] items = { activity.getString(R.string.chatting_group_members), activity.getString(R.string.msg_clear) };
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the members item; any other index means clear, so the order must
				// match `items`.
				if (which == 0) {
					callback.onRequestList(button);
				} else {
					callback.onRequestClear(button);
				}
			}
		}).show();
	}
}
