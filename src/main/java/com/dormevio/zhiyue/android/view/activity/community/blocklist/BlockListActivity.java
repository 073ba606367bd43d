package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单: the authors the signed-in user has blocked ({@code buildOffsetSize}), each with a button
 * that unblocks him.
 */
public class BlockListActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	static final String PAGE_SIZE = "100";

	AuthBlockList authBlockList;
	final List<VoUserMe> users = new ArrayList<VoUserMe>();
	UserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tougao_list);
		initHeader2BtnSP(R.string.title_block_list, R.drawable.ico_arrowleft, R.string.btn_unblock);
		findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);
		initSlidingMenu();
		menu.setTouchModeAbove(0);

		authBlockList = new AuthBlockList(((ZhiyueApplication) getApplication()).getZhiyueModel());
		adapter = new UserAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		load();
	}

	void load() {
		findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		authBlockList.getBlockList("0", PAGE_SIZE, new AuthBlockList.ListCallback() {
			@Override
			public void handle(Exception e, List<VoUserMe> result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				TextView empty = (TextView) findViewById(R.id.list_empty);
				users.clear();
				if (result != null) {
					users.addAll(result);
				}
				adapter.notifyDataSetChanged();
				empty.setText(e != null ? R.string.block_list_failed : R.string.block_list_empty);
				empty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	void unblock(final VoUserMe user) {
		authBlockList.removeBlockAuth(user.getUserId(), new AuthBlockList.CommitCallback() {
			@Override
			public void handle(AuthBlockList.CommitResult result) {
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
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
	}

	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.tougao_list_item, parent, false);
			final VoUserMe user = users.get(position);
			((TextView) view.findViewById(R.id.item_title)).setText(user.getName());
			((TextView) view.findViewById(R.id.item_desc)).setText(user.getDesc() == null ? "" : user.getDesc());
			((TextView) view.findViewById(R.id.item_state)).setText("");
			Button action = (Button) view.findViewById(R.id.item_action);
			action.setVisibility(View.VISIBLE);
			action.setText(R.string.btn_unblock);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unblock(user);
				}
			});
			return view;
		}
	}
}
