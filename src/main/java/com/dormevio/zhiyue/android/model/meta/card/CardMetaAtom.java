package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

/**
 * 一条 feed 内容: one article of a clip feed (or a community post as an article).
 */
public class CardMetaAtom {

	public enum ArticleType {
		ARTICLE, COMMUNITY
	}

	private Article article;
	private Clip clip;
	/**
	 * ARTICLE unless a type is given or set.
	 */
	private ArticleType articleType = ArticleType.ARTICLE;
	private ArticleNote note;
	private int hotCount;

	public CardMetaAtom() {
	}

	public CardMetaAtom(String itemId, Article article, Clip clip, ArticleType type) {
		this.article = article;
		this.clip = clip;
		this.articleType = type;
	}

	public Article getArticle() {
		return article;
	}

	public Clip getClip() {
		return clip;
	}

	public ArticleType getArticleType() {
		return articleType;
	}

	public void setArticleType(ArticleType articleType) {
		this.articleType = articleType;
	}

	/** 编辑点评: the atom's own note, else the article's */
	public ArticleNote getNote() {
		if (note == null && article != null) {
			return article.getNote();
		}
		return note;
	}

	public void setNote(ArticleNote note) {
		this.note = note;
	}

	/**
	 * Null when the atom carries no article.
	 */
	public String getArticleTitle() {
		return article == null ? null : article.getTitle();
	}

	/** 热度 (likes when listed as a liked article) */
	public int getHotCount() {
		return hotCount;
	}

	public void setHotCount(int hotCount) {
		this.hotCount = hotCount;
	}
}
