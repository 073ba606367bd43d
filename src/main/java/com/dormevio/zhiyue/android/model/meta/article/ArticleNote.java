package com.dormevio.zhiyue.android.model.meta.article;

/**
 * The editor's note on an article.
 */
public class ArticleNote {
}
