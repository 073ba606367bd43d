package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A titled list of articles related to an article.
 */
public class RelatedArticleList {
}
