/*
 * Shows the user's block list in the shared list screen. onCreate hides the header's right button,
 * creates an AuthBlockList and loads. Each row's button calls unblock, which loads the list again
 * on success. Every load replaces the items and shows the empty or failure text when none remain.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.community.TougaoListActivity;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;

import java.util.List;

/**
 * 黑名单: the authors the signed-in user has blocked ({@code buildOffsetSize}), each with a button
 * that unblocks him.
 */
public class BlockListActivity extends TougaoListActivity<VoUserMe> {

	/**
	 * Page size sent with offset "0"; load asks for no other page.
	 */
	static final String PAGE_SIZE = "100";

	AuthBlockList authBlockList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initList(R.string.title_block_list, R.string.btn_unblock, false);

		authBlockList = new AuthBlockList(((ZhiyueApplication) getApplication()).getZhiyueModel());
		list.setAdapter(adapter);
		load();
	}

	void load() {
		findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		authBlockList.getBlockList("0", PAGE_SIZE, new AuthBlockList.ListCallback() {
			@Override
			public void handle(Exception e, List<VoUserMe> result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				TextView empty = (TextView) findViewById(R.id.list_empty);
				// The list is cleared before adding, so a failed load with a null result leaves it
				// empty rather than showing stale rows.
				items.clear();
				if (result != null) {
					items.addAll(result);
				}
				adapter.notifyDataSetChanged();
				// The text is chosen by whether an error came back, but it shows only when no
				// items remain.
				empty.setText(e != null ? R.string.block_list_failed : R.string.block_list_empty);
				empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	void unblock(final VoUserMe user) {
		authBlockList.removeBlockAuth(user.getUserId(), new AuthBlockList.CommitCallback() {
			@Override
			public void handle(AuthBlockList.CommitResult result) {
				// Success needs no exception, a message, and code 0; anything else shows the
				// server's message, or the fallback text when that is blank.
				if (result.e == null && result.message != null && result.message.getCode() == 0) {
					notice(R.string.block_removed);
					load();
				} else {
					String msg = result.errorMsg();
					notice(StringUtils.isNotBlank(msg) ? msg : getString(R.string.block_remove_failed));
				}
			}
		});
	}

	@Override
	protected void bind(View view, final VoUserMe user) {
		((TextView) view.findViewById(R.id.item_title)).setText(user.getName());
		((TextView) view.findViewById(R.id.item_desc)).setText(user.getDesc() == null ? "" : user.getDesc());
		((TextView) view.findViewById(R.id.item_state)).setText("");
		Button action = (Button) view.findViewById(R.id.item_action);
		action.setVisibility(View.VISIBLE);
		action.setText(R.string.btn_unblock);
		// Rows are recycled, so the listener is set on every bind to point at this row's user.
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unblock(user);
			}
		});
	}
}
