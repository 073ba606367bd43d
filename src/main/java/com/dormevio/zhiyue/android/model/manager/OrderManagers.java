package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * 订单相关的缓存 of one signed-in user (the model makes a new one when the user changes).
 */
public class OrderManagers {
	private final String userId;
	private final OrderDefinedListManager orderDefinedListManager;

	/**
	 * Each instance starts with an empty defined-list cache, so a new user never sees the previous
	 * user's items.
	 */
	public OrderManagers(ZhiyueModel model, String userId) {
		this.userId = userId;
		this.orderDefinedListManager = new OrderDefinedListManager(model);
	}

	public String getUserId() {
		return userId;
	}

	public OrderDefinedListManager getOrderDefinedListManager() {
		return orderDefinedListManager;
	}
}
