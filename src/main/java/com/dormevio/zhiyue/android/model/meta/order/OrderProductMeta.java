package com.dormevio.zhiyue.android.model.meta.order;

/**
 * One product of a shopping item.
 */
public class OrderProductMeta {
}
