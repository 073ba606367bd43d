package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The source of an article.
 */
public class VoSource {
}
