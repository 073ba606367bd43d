package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 订单类型: "1" 咨询 (consulting), "2" 购物 (shopping)
 */
public class OrderTypeMeta {
	public static final String TYPE_CONSULT = "1";
	public static final String TYPE_SHOPPING = "2";

	String id;
	String name;

	public static boolean isSupportedType(String type) {
		return TYPE_CONSULT.equals(type) || TYPE_SHOPPING.equals(type);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
