/*
 * Shows one of two order lists, chosen by the "type" extra. The superclass drives loading and
 * rows: it calls fetch for the data, text1 and text2 for each row's two lines, and open on a tap.
 * onCreate stores the type in a field because fetch and text2 both branch on it, so it must be set
 * before the list loads.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;

import java.util.List;

/**
 * 订单列表: type "0" the orders the user's shops received, "1" the orders the user placed; a tap
 * opens the order (a confirmed one reloads the list).
 */
public class OrderPlacedListActivity extends OrderSimpleListActivity<OrderMessageMeta> {

	static final String TYPE = "type";

	String type;

	/**
	 * Only "0" is tested in this class, so any other value, or none at all, behaves like "1".
	 */
	public static void start(Activity activity, String type) {
		Intent intent = new Intent(activity, OrderPlacedListActivity.class);
		intent.putExtra(TYPE, type);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra(TYPE);
		// Any type other than "0" gets the placed-orders title, including a missing extra.
		init("0".equals(type) ? R.string.order_placed_received : R.string.order_placed_placed, R.string.order_placed_empty);
	}

	@Override
	List<OrderMessageMeta> fetch(ZhiyueModel model) throws Exception {
		// The type is passed through unchanged with the fixed arguments "0" and "50", and the
		// returned list goes back to the superclass.
		return model.getPlacedOrders(type, "0", "50");
	}

	@Override
	String text1(OrderMessageMeta order) {
		return order.getName();
	}

	@Override
	String text2(OrderMessageMeta order) {
		// Received orders name the buyer and placed orders name the shop owner.
		String who = "0".equals(type) ? order.getBuyerName() : order.getOwnerName();
		// Only the confirmed status reads as confirmed; every other status shows as unconfirmed.
		String status = getString(order.getEnumStatus() == OrderMessageMeta.OrderStatus.confirmed
				? R.string.order_state_confirmed : R.string.order_state_unconfirm);
		return status + "  " + who + "  " + DateUtils.friendDate(order.getCreateTime());
	}

	@Override
	void open(OrderMessageMeta order) {
		OrderPlacedDetailActivity.startForPlacedOrderForResult(this, order.getId(), REQUEST_OPEN);
	}
}
