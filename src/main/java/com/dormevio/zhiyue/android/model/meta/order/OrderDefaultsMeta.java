package com.dormevio.zhiyue.android.model.meta.order;

import java.util.List;

/**
 * 订单类型的默认字段 (reply of the order type defaults)
 */
public class OrderDefaultsMeta {
	/**
	 * Null when the reply has no fields. No empty default is set here.
	 */
	List<OrderFieldMeta> fields;

	public List<OrderFieldMeta> getFields() {
		return fields;
	}
}
