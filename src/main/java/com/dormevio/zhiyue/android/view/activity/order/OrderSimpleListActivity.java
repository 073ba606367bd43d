/*
 * Base for list screens of two-line rows. A subclass calls init with its title and empty-text
 * resources and supplies fetch, text1, text2 and open. init builds an ArrayAdapter over the shared
 * items list, then load runs fetch through an OrderCall; its done replaces the items and toggles
 * the empty note. A RESULT_OK returned for REQUEST_OPEN triggers another load.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单的简单列表 (order_simple_list): rows of two lines loaded in the background, a note when there
 * are none; a tap opens the row's screen for REQUEST_OPEN, whose RESULT_OK reloads the list.
 */
abstract class OrderSimpleListActivity<T> extends Activity {

	static final int REQUEST_OPEN = 1;

	/**
	 * The same list backs the adapter, so changes show only after notifyDataSetChanged.
	 */
	final List<T> items = new ArrayList<T>();
	ArrayAdapter<T> adapter;

	abstract List<T> fetch(ZhiyueModel model) throws Exception;

	abstract String text1(T item);

	abstract String text2(T item);

	abstract void open(T item);

	/** the screen with its title and empty note; then the first load */
	void init(int title, int empty) {
		setContentView(R.layout.order_simple_list);
		((TextView) findViewById(R.id.text_header_title)).setText(title);
		((TextView) findViewById(R.id.text_list_empty)).setText(empty);
		// Uses simple_list_item_2 with text1 as the adapter's own text view; getView then
		// overwrites both lines from the subclass.
		adapter = new ArrayAdapter<T>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				T item = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(text1(item));
				((TextView) view.findViewById(android.R.id.text2)).setText(text2(item));
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.list_orders);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from items rather than from the adapter; both refer to the same list.
				open(items.get(position));
			}
		});
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_OPEN && resultCode == RESULT_OK) {
			load();
		}
	}

	private void load() {
		new OrderCall<List<T>>(this, R.string.error_network_connection_fail, null) {
			@Override
			List<T> call(ZhiyueModel model) throws Exception {
				return fetch(model);
			}

			@Override
			void done(List<T> result) {
				// Clears before adding so a reload replaces the rows rather than appending to
				// them.
				items.clear();
				items.addAll(result);
				adapter.notifyDataSetChanged();
				// The empty note is toggled only after a load completes.
				findViewById(R.id.text_list_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
}
