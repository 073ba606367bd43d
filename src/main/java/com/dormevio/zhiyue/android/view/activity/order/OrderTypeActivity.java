/*
 * Lists the current user's items across every order type that OrderTypeMeta reports as supported.
 * fetch walks the type list, records each supported type's name in typeNames, and collects that
 * type's items from the defined-list manager. text2 and open then look the type name up in that
 * map. Opening a row starts the preview with REQUEST_OPEN, so a RESULT_OK reloads the list through
 * the base class.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderDefinedListManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我发布的信息: the user's items of every order type this app knows (kept in the user's
 * OrderDefinedListManager); a tap opens the owner's preview (edit, delete), a change reloads.
 */
public class OrderTypeActivity extends OrderSimpleListActivity<OrderItemMeta> {

	/**
	 * Maps type id to display name; it is filled during fetch, and unsupported types never get an
	 * entry.
	 */
	final Map<String, String> typeNames = new HashMap<String, String>();

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, OrderTypeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.string.order_mine_title, R.string.order_mine_empty);
	}

	@Override
	List<OrderItemMeta> fetch(ZhiyueModel model) throws Exception {
		OrderDefinedListManager manager = model.getOrderManagers().getOrderDefinedListManager();
		List<OrderItemMeta> all = new ArrayList<OrderItemMeta>();
		for (OrderTypeMeta type : model.getOrderTypes().getItems()) {
			// Unsupported types are skipped entirely, so their items never appear.
			if (OrderTypeMeta.isSupportedType(type.getId())) {
				typeNames.put(type.getId(), type.getName());
				// Items are appended type by type, so rows are grouped in the order the types are
				// listed.
				all.addAll(manager.loadNew(type.getId()).getItems());
			}
		}
		return all;
	}

	@Override
	String text1(OrderItemMeta item) {
		return item.getTitle();
	}

	@Override
	String text2(OrderItemMeta item) {
		// Shows the type name and the clip name separated by two spaces.
		return typeNames.get(item.getType()) + "  " + item.getClipName();
	}

	@Override
	void open(OrderItemMeta item) {
		OrderPreviewActivityFactory.startForList(this, item.getType(), typeNames.get(item.getType()), item.getItemId(),
				REQUEST_OPEN);
	}
}
