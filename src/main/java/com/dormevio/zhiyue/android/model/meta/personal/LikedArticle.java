/*
 * Pairs an article with its hot count. Both fields are final and are set only by the constructor.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * 我喜欢的一篇文章 and its hot count.
 */
public class LikedArticle {

	private final Article article;
	private final int hotCount;

	public LikedArticle(Article article, int hotCount) {
		this.article = article;
		this.hotCount = hotCount;
	}

	public Article getArticle() {
		return article;
	}

	public int getHotCount() {
		return hotCount;
	}
}
