package com.dormevio.zhiyue.android.api.model.meta;

/**
 * One video of an article.
 */
public class VideoBvo {
}
