package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页商户 (one page of shops); next is the offset of the following page, blank when there is none.
 */
public class OrderItemMetas {
	/**
	 * Starts empty, but a reply can set it to null. For that reason size() and getIds() both check
	 * for null.
	 */
	List<OrderItemMeta> items = new ArrayList<OrderItemMeta>(0);
	String next;

	public int size() {
		return items == null ? 0 : items.size();
	}

	public List<OrderItemMeta> getItems() {
		return items;
	}

	public void setItems(List<OrderItemMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/** the item ids of this page, for the status call */
	public List<String> getIds() {
		// Sized to the page. An empty or null page gives an empty list, never null.
		List<String> ids = new ArrayList<String>(size());
		if (items != null) {
			for (OrderItemMeta item : items) {
				ids.add(item.getItemId());
			}
		}
		return ids;
	}
}
