package com.dormevio.zhiyue.android.model.meta.order;

/**
 * One customer field of an order type.
 */
public class OrderFieldMeta {
	public static final String KIND_MOBILE = "mobile";

	String name;
	int required;
	String kind;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 1 = the customer must fill it */
	public int getRequired() {
		return required;
	}

	public void setRequired(int required) {
		this.required = required;
	}

	/** "text" or "mobile" */
	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}
}
