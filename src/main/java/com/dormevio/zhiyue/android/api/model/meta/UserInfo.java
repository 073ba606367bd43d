package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The creator of an article.
 */
public class UserInfo {
}
