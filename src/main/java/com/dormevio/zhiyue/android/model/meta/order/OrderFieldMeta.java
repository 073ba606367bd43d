package com.dormevio.zhiyue.android.model.meta.order;

/**
 * One customer field of an order type.
 */
public class OrderFieldMeta {
}
