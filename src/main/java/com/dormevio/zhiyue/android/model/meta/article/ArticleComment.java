package com.dormevio.zhiyue.android.model.meta.article;

/**
 * One comment of an article.
 */
public class ArticleComment {
}
