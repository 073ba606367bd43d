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
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderDefinedListManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我发布的信息: the user's items of every order type this app knows (kept in the user's
 * OrderDefinedListManager); a tap opens the owner's preview (edit, delete), a change reloads.
 */
public class OrderTypeActivity extends Activity {

	private static final String TAG = "OrderTypeActivity";
	static final int REQUEST_PREVIEW = 1;

	final List<OrderItemMeta> items = new ArrayList<OrderItemMeta>();
	final Map<String, String> typeNames = new HashMap<String, String>();
	ArrayAdapter<OrderItemMeta> adapter;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, OrderTypeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_simple_list);
		((TextView) findViewById(R.id.text_header_title)).setText(R.string.order_mine_title);
		((TextView) findViewById(R.id.text_list_empty)).setText(R.string.order_mine_empty);
		adapter = new ArrayAdapter<OrderItemMeta>(this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				OrderItemMeta item = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
				((TextView) view.findViewById(android.R.id.text2)).setText(typeNames.get(item.getType()) + "  "
						+ item.getClipName());
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.list_orders);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderItemMeta item = items.get(position);
				OrderPreviewActivityFactory.startForList(OrderTypeActivity.this, item.getType(),
						typeNames.get(item.getType()), item.getItemId(), REQUEST_PREVIEW);
			}
		});
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
			load();
		}
	}

	private void load() {
		final ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		new AsyncTask<Void, Void, List<OrderItemMeta>>() {
			Exception exception;

			@Override
			protected void onPreExecute() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			protected List<OrderItemMeta> doInBackground(Void... params) {
				try {
					OrderTypeMetas types = model.getOrderTypes();
					OrderDefinedListManager manager = model.getOrderManagers().getOrderDefinedListManager();
					List<OrderItemMeta> all = new ArrayList<OrderItemMeta>();
					for (OrderTypeMeta type : types.getItems()) {
						if (OrderTypeMeta.isSupportedType(type.getId())) {
							typeNames.put(type.getId(), type.getName());
							all.addAll(manager.loadNew(type.getId()).getItems());
						}
					}
					return all;
				} catch (Exception e) {
					Log.d(TAG, "load failed: " + e);
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<OrderItemMeta> result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (result == null) {
					Notice.notice(OrderTypeActivity.this, getString(R.string.error_network_connection_fail)
							+ (exception == null ? "" : ":" + exception.getMessage()));
					return;
				}
				items.clear();
				items.addAll(result);
				adapter.notifyDataSetChanged();
				findViewById(R.id.text_list_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
}
