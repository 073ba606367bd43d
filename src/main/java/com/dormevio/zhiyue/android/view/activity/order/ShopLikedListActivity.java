package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的商户: the liked shops (swipe a row to unlike it); a shop unliked on its own page leaves
 * the list when the page closes.
 */
public class ShopLikedListActivity extends Activity {

	private static final String TAG = "ShopLikedListActivity";
	static final int REQUEST_SHOW_SHOP = 1;
	static final String PAGE_SIZE = "50";

	OrderShopAdapter adapter;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ShopLikedListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_simple_list);
		((TextView) findViewById(R.id.text_header_title)).setText(R.string.shop_liked_title);
		((TextView) findViewById(R.id.text_list_empty)).setText(R.string.shop_liked_empty);
		adapter = new OrderShopAdapter(new ArrayList<OrderItemMeta>(0), true, false, getLayoutInflater(), this,
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				(ProgressBar) findViewById(R.id.header_progress), REQUEST_SHOW_SHOP);
		((ListView) findViewById(R.id.list_orders)).setAdapter(adapter);
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SHOW_SHOP && data != null && !OrderPreviewActivityFactory.getIsLikedForResult(data)) {
			String itemId = OrderPreviewActivityFactory.getOrderItemIdForResult(data);
			List<OrderItemMeta> kept = new ArrayList<OrderItemMeta>();
			for (OrderItemMeta item : adapter.getList()) {
				if (!StringUtils.equals(item.getItemId(), itemId)) {
					kept.add(item);
				}
			}
			adapter.setList(kept, adapter.isHasMore());
			showEmpty();
		}
	}

	private void showEmpty() {
		findViewById(R.id.text_list_empty).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void load() {
		new AsyncTask<Void, Void, OrderItemMetas>() {
			Exception exception;

			@Override
			protected void onPreExecute() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			protected OrderItemMetas doInBackground(Void... params) {
				try {
					return ((ZhiyueApplication) getApplication()).getZhiyueModel().getLikedShops("0", PAGE_SIZE);
				} catch (Exception e) {
					Log.d(TAG, "load failed: " + e);
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(OrderItemMetas result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (result == null) {
					Notice.notice(ShopLikedListActivity.this, getString(R.string.error_network_connection_fail)
							+ (exception == null ? "" : ":" + exception.getMessage()));
					return;
				}
				adapter.setList(result.getItems(), StringUtils.isNotBlank(result.getNext()));
				showEmpty();
			}
		}.execute();
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
}
