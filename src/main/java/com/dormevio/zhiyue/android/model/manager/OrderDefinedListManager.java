package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import org.apache.http.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我发布的信息, per order type: filled by OrderTypeActivity, kept in step with define, update and
 * remove, read by findOrderItem.
 */
public class OrderDefinedListManager {
	public static final int PAGE_SIZE = 20;

	private final ZhiyueModel model;
	private final Map<String, OrderItemMetas> lists = new HashMap<String, OrderItemMetas>();

	public OrderDefinedListManager(ZhiyueModel model) {
		this.model = model;
	}

	/** first page of the user's items of this type, from the server */
	public OrderItemMetas loadNew(String typeId) throws HttpException, DataParserException {
		// Offset "0" with PAGE_SIZE 20 asks for the first page. The result replaces any list
		// already held for this type.
		OrderItemMetas metas = model.getDefinedOrders(typeId, "0", "" + PAGE_SIZE);
		synchronized (lists) {
			lists.put(typeId, metas);
		}
		return metas;
	}

	public OrderItemMetas getItems(String typeId) {
		synchronized (lists) {
			return lists.get(typeId);
		}
	}

	/** null when the item is not held (callers then ask the server) */
	public OrderItemMeta findOrderItem(String typeId, String itemId) {
		// getItems takes the lock on its own. The loop takes it again because put and remove
		// change the same item list.
		OrderItemMetas metas = getItems(typeId);
		if (metas == null || metas.getItems() == null) {
			return null;
		}
		synchronized (lists) {
			for (OrderItemMeta item : metas.getItems()) {
				if (StringUtils.equals(item.getItemId(), itemId)) {
					return item;
				}
			}
		}
		return null;
	}

	/** a defined or updated item replaces the held one (new items go first) */
	public void put(OrderItemMeta item) {
		// Only types already loaded through loadNew are kept in step. An item of a type never
		// loaded is ignored.
		OrderItemMetas metas = getItems(item.getType());
		if (metas == null) {
			return;
		}
		synchronized (lists) {
			// When the held list is null, a new list is made and stored with setItems. Otherwise
			// the held list is changed in place.
			List<OrderItemMeta> items = metas.getItems() == null ? new ArrayList<OrderItemMeta>() : metas.getItems();
			for (int i = 0; i < items.size(); i++) {
				if (StringUtils.equals(items.get(i).getItemId(), item.getItemId())) {
					items.set(i, item);
					return;
				}
			}
			items.add(0, item);
			metas.setItems(items);
		}
	}

	public void remove(String typeId, String itemId) {
		OrderItemMetas metas = getItems(typeId);
		if (metas == null || metas.getItems() == null) {
			return;
		}
		synchronized (lists) {
			Iterator<OrderItemMeta> it = metas.getItems().iterator();
			while (it.hasNext()) {
				// Removes every item with this id, not only the first.
				if (StringUtils.equals(it.next().getItemId(), itemId)) {
					it.remove();
				}
			}
		}
	}
}
