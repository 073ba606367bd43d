package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Article fields the list view needs; superclass of ArticleBvo.
 */
public class ArticleImageBvo {
}
