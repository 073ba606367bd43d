package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;

/**
 * 文章详情 (the article detail JSON, also one item of a feed page); ArticleBuilder turns it into an
 * Article. Beside ArticleBvo: the counts, the viewer's state (liked, commented: 1 = yes), the
 * editor's note and the hot count.
 */
public class VoArticleDetail extends ArticleBvo {

	private int likeCount;
	private int commentCount;
	/**
	 * liked and commented come as integers from the JSON, not booleans. Test them against 1, since
	 * any other value means no.
	 */
	private int liked;
	private int commented;
	private ArticleNote note;
	private int hotCount;

	public int getLikeCount() {
		return likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getLiked() {
		return liked;
	}

	public int getCommented() {
		return commented;
	}

	/**
	 * The editor's note is an object of its own and may be absent from the JSON.
	 */
	public ArticleNote getNote() {
		return note;
	}

	public int getHotCount() {
		return hotCount;
	}
}
