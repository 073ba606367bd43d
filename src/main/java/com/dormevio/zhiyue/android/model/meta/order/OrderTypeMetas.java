/*
 * Wraps the list of order types returned in a reply.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单类型列表
 */
public class OrderTypeMetas {
	List<OrderTypeMeta> items = new ArrayList<OrderTypeMeta>(0);

	/**
	 * Returns 0 instead of throwing when items has been set to null.
	 */
	public int size() {
		return items == null ? 0 : items.size();
	}

	public List<OrderTypeMeta> getItems() {
		return items;
	}
}
