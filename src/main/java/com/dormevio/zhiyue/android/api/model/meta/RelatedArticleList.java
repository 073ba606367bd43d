package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * A titled list of articles related to an article.
 */
public class RelatedArticleList {

	private String title;
	private List<RelatedArticle> items;

	public String getTitle() {
		return title;
	}

	/**
	 * May be null if the reply has no items; nothing here substitutes an empty list.
	 */
	public List<RelatedArticle> getItems() {
		return items;
	}
}
