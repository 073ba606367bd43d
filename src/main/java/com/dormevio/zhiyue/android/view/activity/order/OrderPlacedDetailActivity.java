/*
 * Shows one placed order, loaded by id through an OrderCall, and lets the shop owner confirm it.
 * show fills the name, status, buyer, time, the customer's data and any product summary. The
 * confirm button is shown only when the current user owns the order and it is still un_confirm. A
 * successful confirm sets RESULT_OK and loads the order again, so the screen shows the new status.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单详情: one placed order; the shop owner confirms an unconfirmed one (RESULT_OK then).
 */
public class OrderPlacedDetailActivity extends Activity {

	private static final String TAG = "OrderPlacedDetailActivity";
	static final String ORDER_ID = "orderId";

	String orderId;

	/**
	 * Same extras as startForConfirmedOrder; the only difference is that the caller gets a result
	 * back.
	 */
	public static void startForPlacedOrderForResult(Activity activity, String orderId, int requestCode) {
		Intent intent = new Intent(activity, OrderPlacedDetailActivity.class);
		intent.putExtra(ORDER_ID, orderId);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startForConfirmedOrder(Activity activity, String orderId) {
		Intent intent = new Intent(activity, OrderPlacedDetailActivity.class);
		intent.putExtra(ORDER_ID, orderId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_placed_detail);
		((TextView) findViewById(R.id.text_header_title)).setText(R.string.order_placed_detail);
		orderId = getIntent().getStringExtra(ORDER_ID);
		findViewById(R.id.btn_placed_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		// The confirm button's listener is set first, but show decides whether the button is
		// visible.
		load();
	}

	private void load() {
		// No button is passed, so nothing is disabled while the order loads; a failure shows the
		// network error text.
		new OrderCall<OrderMessageMeta>(this, R.string.error_network_connection_fail, null) {
			@Override
			OrderMessageMeta call(ZhiyueModel model) throws Exception {
				return model.getPlacedOrder(orderId);
			}

			@Override
			void done(OrderMessageMeta order) {
				show(order);
			}
		}.execute();
	}

	@SuppressWarnings("unchecked")
	private void show(OrderMessageMeta order) {
		((TextView) findViewById(R.id.text_placed_name)).setText(order.getName());
		// Any status other than confirmed is shown as unconfirmed.
		OrderMessageMeta.OrderStatus status = order.getEnumStatus();
		((TextView) findViewById(R.id.text_placed_status)).setText(status == OrderMessageMeta.OrderStatus.confirmed
				? R.string.order_state_confirmed : R.string.order_state_unconfirm);
		((TextView) findViewById(R.id.text_placed_buyer)).setText(String.format(getString(R.string.order_placed_buyer),
				order.getBuyerName()) + "  " + DateUtils.friendDate(order.getCreateTime()));

		StringBuilder text = new StringBuilder();
		try {
			if (StringUtils.isNotBlank(order.getData())) {
				// The order data is read as a JSON object of name to value. A parse failure is
				// only logged, and the summary keeps the lines already appended.
				Map<String, String> data = JsonParser.getValueEx(order.getData(), Map.class);
				for (Map.Entry<String, String> entry : data.entrySet()) {
					text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "order data: " + e);
		}
		if (order.getProducts() != null && !order.getProducts().isEmpty()) {
			List<OrderPreviewProductView.ShopCartItem> items = new ArrayList<OrderPreviewProductView.ShopCartItem>();
			for (int i = 0; i < order.getProducts().size(); i++) {
				// A missing amount counts as 0; with 3 products and 2 amounts, the third product
				// gets 0.
				int amount = order.getAmounts() != null && i < order.getAmounts().size() ? order.getAmounts().get(i) : 0;
				items.add(new OrderPreviewProductView.ShopCartItem(order.getProducts().get(i), amount));
			}
			// A blank line separates the product summary from the data lines.
			text.append('\n').append(OrderPreviewProductView.summary(this, items));
		}
		((TextView) findViewById(R.id.text_placed_detail)).setText(text.toString().trim());

		// Ownership is decided by comparing the order's owner id with the current user's id.
		boolean owner = StringUtils.equals(order.getOwnerId(), ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId());
		findViewById(R.id.btn_placed_confirm).setVisibility(
				owner && status == OrderMessageMeta.OrderStatus.un_confirm ? View.VISIBLE : View.GONE);
	}

	private void confirm() {
		// The confirm button is disabled while the request runs.
		new OrderCall<ActionMessage>(this, R.string.action_fail, findViewById(R.id.btn_placed_confirm)) {
			@Override
			ActionMessage call(ZhiyueModel model) throws Exception {
				return model.confirmPlacedOrder(orderId);
			}

			@Override
			void done(ActionMessage message) {
				if (message.getCode() == 0) {
					Notice.notice(OrderPlacedDetailActivity.this, R.string.action_success);
					// The result is set before the reload, so the caller learns about the
					// confirmation even if the reload fails.
					setResult(RESULT_OK);
					load();
				} else {
					Notice.notice(OrderPlacedDetailActivity.this, message.getMessage());
				}
			}
		}.execute();
	}

	public void btnActionHeaderLeft(View view) {
		// Ends with no result of its own, unless a confirm already set RESULT_OK.
		finish();
	}
}
