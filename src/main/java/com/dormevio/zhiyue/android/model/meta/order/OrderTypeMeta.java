/*
 * Holds an order type's id and name, and checks type ids.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 订单类型: "1" 咨询 (consulting), "2" 购物 (shopping)
 */
public class OrderTypeMeta {
	String id;
	String name;

	/**
	 * Only "1" and "2" pass; null or "3" gives false.
	 */
	public static boolean isSupportedType(String type) {
		return "1".equals(type) || "2".equals(type);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
