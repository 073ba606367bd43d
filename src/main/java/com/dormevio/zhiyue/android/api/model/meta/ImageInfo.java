package com.dormevio.zhiyue.android.api.model.meta;

/**
 * One image of an article.
 */
public class ImageInfo {
}
