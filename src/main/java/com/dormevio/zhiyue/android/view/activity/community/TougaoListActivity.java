package com.dormevio.zhiyue.android.view.activity.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表界面 (tougao_list): the header and a list of the items, one tougao_list_item row each, which
 * bind fills. Back closes the screen.
 */
public abstract class TougaoListActivity<T> extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * Subclasses change this list and then call adapter.notifyDataSetChanged(). The adapter reads
	 * it directly.
	 */
	protected final List<T> items = new ArrayList<T>();
	protected ListView list;
	protected final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever items is cleared and refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the list offers one. bind must set every view of the
			// row, or a reused row keeps showing the last item's values.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.tougao_list_item, parent, false);
			bind(view, items.get(position));
			return view;
		}
	};

	/** the layout and header; right: the header's button shows */
	protected void initList(int titleStrRes, int rightStrRes, boolean right) {
		// Must come first, because the header buttons and list looked up below belong to this
		// layout.
		setContentView(R.layout.tougao_list);
		initHeader2BtnSP(titleStrRes, R.drawable.ico_arrowleft, rightStrRes);
		findViewById(R.id.btn_header_right_0).setVisibility(right ? View.VISIBLE : View.GONE);
		initSlidingMenu();
		menu.setTouchModeAbove(0);
		list = (ListView) findViewById(R.id.list);
	}

	/** fills a row (item_title, item_desc, item_state, item_action) */
	protected abstract void bind(View view, T item);

	@Override
	public void btnActionHeaderRight0(View v) {
	}
}
