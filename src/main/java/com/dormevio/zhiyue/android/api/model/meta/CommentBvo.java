package com.dormevio.zhiyue.android.api.model.meta;

/**
 * One comment of an article, as the server sends it.
 */
public class CommentBvo {
}
