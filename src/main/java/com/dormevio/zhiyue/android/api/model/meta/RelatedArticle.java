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

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
