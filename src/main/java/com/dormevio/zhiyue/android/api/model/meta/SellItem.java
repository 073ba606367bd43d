package com.dormevio.zhiyue.android.api.model.meta;

/**
 * What an article sells (an order item): its id and its order type (1 consulting, 2 shopping).
 */
public class SellItem {

	private String itemId;
	private int type;

	public String getItemId() {
		return itemId;
	}

	/**
	 * Any other number is kept as sent; nothing here checks it.
	 */
	public int getType() {
		return type;
	}
}
