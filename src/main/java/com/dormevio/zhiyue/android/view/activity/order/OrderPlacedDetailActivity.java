package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 订单详情: one placed order; the shop owner confirms an unconfirmed one (RESULT_OK then).
 */
public class OrderPlacedDetailActivity extends Activity {

	private static final String TAG = "OrderPlacedDetailActivity";
	static final String ORDER_ID = "orderId";

	String orderId;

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
		load();
	}

	private ZhiyueModel getModel() {
		return ((ZhiyueApplication) getApplication()).getZhiyueModel();
	}

	private void load() {
		new AsyncTask<Void, Void, OrderMessageMeta>() {
			Exception exception;

			@Override
			protected void onPreExecute() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			protected OrderMessageMeta doInBackground(Void... params) {
				try {
					return getModel().getPlacedOrder(orderId);
				} catch (Exception e) {
					Log.d(TAG, "load failed: " + e);
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(OrderMessageMeta order) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (order == null) {
					Notice.notice(OrderPlacedDetailActivity.this, getString(R.string.error_network_connection_fail)
							+ (exception == null ? "" : ":" + exception.getMessage()));
					return;
				}
				show(order);
			}
		}.execute();
	}

	@SuppressWarnings("unchecked")
	private void show(OrderMessageMeta order) {
		((TextView) findViewById(R.id.text_placed_name)).setText(order.getName());
		OrderMessageMeta.OrderStatus status = order.getEnumStatus();
		((TextView) findViewById(R.id.text_placed_status)).setText(status == OrderMessageMeta.OrderStatus.confirmed
				? R.string.order_state_confirmed : R.string.order_state_unconfirm);
		((TextView) findViewById(R.id.text_placed_buyer)).setText(String.format(getString(R.string.order_placed_buyer),
				order.getBuyerName()) + "  " + DateUtils.friendDate(order.getCreateTime()));

		StringBuilder text = new StringBuilder();
		try {
			if (StringUtils.isNotBlank(order.getData())) {
				Map<String, String> data = JsonParser.getValueEx(order.getData(), Map.class);
				for (Map.Entry<String, String> entry : data.entrySet()) {
					text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "order data: " + e);
		}
		if (order.getProducts() != null && !order.getProducts().isEmpty()) {
			BigDecimal total = BigDecimal.ZERO;
			for (int i = 0; i < order.getProducts().size(); i++) {
				OrderProductMeta product = order.getProducts().get(i);
				int amount = order.getAmounts() != null && i < order.getAmounts().size() ? order.getAmounts().get(i) : 0;
				text.append('\n').append(product.getName()).append(" × ").append(amount).append("  ")
						.append(String.format(getString(R.string.order_price), product.getPrice()));
				try {
					total = total.add(new BigDecimal(product.getPrice()).multiply(new BigDecimal(amount)));
				} catch (Exception e) {
				}
			}
			text.append("\n\n").append(String.format(getString(R.string.order_total), total.toPlainString()));
		}
		((TextView) findViewById(R.id.text_placed_detail)).setText(text.toString().trim());

		boolean owner = StringUtils.equals(order.getOwnerId(), getModel().getUserId());
		findViewById(R.id.btn_placed_confirm).setVisibility(
				owner && status == OrderMessageMeta.OrderStatus.un_confirm ? View.VISIBLE : View.GONE);
	}

	private void confirm() {
		new AsyncTask<Void, Void, ActionMessage>() {
			Exception exception;

			@Override
			protected void onPreExecute() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_placed_confirm).setEnabled(false);
			}

			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return getModel().confirmPlacedOrder(orderId);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage message) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				findViewById(R.id.btn_placed_confirm).setEnabled(true);
				if (message != null && message.getCode() == 0) {
					Notice.notice(OrderPlacedDetailActivity.this, R.string.action_success);
					setResult(RESULT_OK);
					load();
				} else {
					Notice.notice(OrderPlacedDetailActivity.this, message != null ? message.getMessage()
							: getString(R.string.action_fail) + (exception == null ? "" : ":" + exception.getMessage()));
				}
			}
		}.execute();
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
}
