package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表: type "0" the orders the user's shops received, "1" the orders the user placed; a tap
 * opens the order (a confirmed one reloads the list).
 */
public class OrderPlacedListActivity extends Activity {

	private static final String TAG = "OrderPlacedListActivity";
	static final String TYPE = "type";
	static final int REQUEST_DETAIL = 1;
	static final String PAGE_SIZE = "50";

	String type;
	final List<OrderMessageMeta> orders = new ArrayList<OrderMessageMeta>();
	ArrayAdapter<OrderMessageMeta> adapter;

	public static void start(Activity activity, String type) {
		Intent intent = new Intent(activity, OrderPlacedListActivity.class);
		intent.putExtra(TYPE, type);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_simple_list);
		type = getIntent().getStringExtra(TYPE);
		((TextView) findViewById(R.id.text_header_title)).setText("0".equals(type) ? R.string.order_placed_received
				: R.string.order_placed_placed);
		((TextView) findViewById(R.id.text_list_empty)).setText(R.string.order_placed_empty);
		adapter = new ArrayAdapter<OrderMessageMeta>(this, android.R.layout.simple_list_item_2, android.R.id.text1, orders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				OrderMessageMeta order = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(order.getName());
				String who = "0".equals(type) ? order.getBuyerName() : order.getOwnerName();
				String status = getString(order.getEnumStatus() == OrderMessageMeta.OrderStatus.confirmed
						? R.string.order_state_confirmed : R.string.order_state_unconfirm);
				((TextView) view.findViewById(android.R.id.text2)).setText(status + "  " + who + "  "
						+ DateUtils.friendDate(order.getCreateTime()));
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.list_orders);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderPlacedDetailActivity.startForPlacedOrderForResult(OrderPlacedListActivity.this,
						orders.get(position).getId(), REQUEST_DETAIL);
			}
		});
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
			load();
		}
	}

	private void load() {
		new AsyncTask<Void, Void, List<OrderMessageMeta>>() {
			Exception exception;

			@Override
			protected void onPreExecute() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			protected List<OrderMessageMeta> doInBackground(Void... params) {
				try {
					return ((ZhiyueApplication) getApplication()).getZhiyueModel().getPlacedOrders(type, "0", PAGE_SIZE);
				} catch (Exception e) {
					Log.d(TAG, "load failed: " + e);
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<OrderMessageMeta> result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (result == null) {
					Notice.notice(OrderPlacedListActivity.this, getString(R.string.error_network_connection_fail)
							+ (exception == null ? "" : ":" + exception.getMessage()));
					return;
				}
				orders.clear();
				orders.addAll(result);
				adapter.notifyDataSetChanged();
				findViewById(R.id.text_list_empty).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
}
