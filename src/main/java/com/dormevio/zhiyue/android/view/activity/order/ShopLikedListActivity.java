/*
 * Shows the user's liked shops in an OrderShopAdapter, loading one page of up to 50 in onCreate
 * through an OrderCall. The adapter opens a shop with REQUEST_SHOW_SHOP. When that shop page
 * returns saying the shop is no longer liked, onActivityResult rebuilds the list without that item
 * id. showEmpty runs after each list change and toggles the empty note from the adapter's count.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的商户: the liked shops (swipe a row to unlike it); a shop unliked on its own page leaves
 * the list when the page closes.
 */
public class ShopLikedListActivity extends Activity {

	static final int REQUEST_SHOW_SHOP = 1;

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
		// Starts with an empty list and fills it in done; the adapter gets the header progress bar
		// and the request code it opens shops with.
		adapter = new OrderShopAdapter(new ArrayList<OrderItemMeta>(0), true, false, getLayoutInflater(), this,
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				(ProgressBar) findViewById(R.id.header_progress), REQUEST_SHOW_SHOP);
		((ListView) findViewById(R.id.list_orders)).setAdapter(adapter);
		new OrderCall<OrderItemMetas>(this, R.string.error_network_connection_fail, null) {
			@Override
			OrderItemMetas call(ZhiyueModel model) throws Exception {
				// Offset and size are passed as strings, "0" and "50"; the result's next value
				// tells whether more exist.
				return model.getLikedShops("0", "50");
			}

			@Override
			void done(OrderItemMetas result) {
				// A non-blank next marks that more pages exist.
				adapter.setList(result.getItems(), StringUtils.isNotBlank(result.getNext()));
				showEmpty();
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data whose liked flag is false removes the shop, whatever the resultCode
		// is.
		if (requestCode == REQUEST_SHOW_SHOP && data != null && !OrderPreviewActivityFactory.getIsLikedForResult(data)) {
			String itemId = OrderPreviewActivityFactory.getOrderItemIdForResult(data);
			// Builds a new list instead of removing in place and keeps every item whose id
			// differs; ids a,b,c with b unliked leave a,c.
			List<OrderItemMeta> kept = new ArrayList<OrderItemMeta>();
			for (OrderItemMeta item : adapter.getList()) {
				if (!StringUtils.equals(item.getItemId(), itemId)) {
					kept.add(item);
				}
			}
			// Keeps the has-more flag as it was.
			adapter.setList(kept, adapter.isHasMore());
			showEmpty();
		}
	}

	private void showEmpty() {
		findViewById(R.id.text_list_empty).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
}
