/*
 * Related-article entry holding an id, a title and an integer action code, each returned by a
 * getter.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 相关文章: action 0 plain article, 1 picture article.
 */
public class RelatedArticle {

	private String id;
	private String title;
	private int action;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getAction() {
		return action;
	}
}
