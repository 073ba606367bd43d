package com.dormevio.zhiyue.android.model.meta.order;

/**
 * One customer field of an order type.
 */
public class OrderFieldMeta {
	/**
	 * Compare getKind() with this using equals.
	 */
	public static final String KIND_MOBILE = "mobile";

	String name;
	/**
	 * An int, not a boolean: test it against 1.
	 */
	int required;
	String kind;

	public String getName() {
		return name;
	}

	/** 1 = the customer must fill it */
	public int getRequired() {
		return required;
	}

	/** "text" or "mobile" */
	public String getKind() {
		return kind;
	}
}
