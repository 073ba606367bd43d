package com.dormevio.zhiyue.android.model.meta.order;

/**
 * One product of a shopping item: the posted form with its id.
 */
public class OrderProductMeta extends OrderProductPostMeta {
	/**
	 * The server's id. The posted form has none, so only products read back carry one.
	 */
	String id;

	public String getId() {
		return id;
	}
}
