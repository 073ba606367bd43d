package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The SNS accounts a user has bound, as the server sends them.
 */
public class VendorsVo {
}
