package com.dormevio.zhiyue.android.api.model.meta;

/**
 * What an article sells (an order item).
 */
public class SellItem {
}
