package com.dormevio.zhiyue.android.view.activity.article;

/**
 * 文章页: the standard article screen (everything is in ArticleActivityBase).
 */
public class ArticleActivity extends ArticleActivityBase {
}
