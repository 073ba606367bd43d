package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

/**
 * One comment of an article, as the server sends it: an ArticleComment as is.
 */
public class CommentBvo extends ArticleComment {
}
