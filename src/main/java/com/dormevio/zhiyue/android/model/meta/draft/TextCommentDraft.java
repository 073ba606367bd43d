package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 文字评论草稿: a text comment on an article, or a reply when commentId is set.
 */
public class TextCommentDraft extends Draft {

	/**
	 * Boxed so that a missing id stays null rather than becoming 0.
	 */
	Long articleId;
	/**
	 * Null means a comment on the article itself, not a reply.
	 */
	Long commentId;
	String text;
	boolean share;

	public TextCommentDraft() {
	}

	public TextCommentDraft(long createTime, Long articleId, Long commentId, String text, boolean share,
			UploadStat uploadStat) {
		super(createTime, uploadStat);
		this.articleId = articleId;
		this.commentId = commentId;
		this.text = text;
		this.share = share;
	}

	public Long getArticleId() {
		return articleId;
	}

	public Long getCommentId() {
		return commentId;
	}

	public String getText() {
		return text;
	}

	public boolean isShare() {
		return share;
	}
}
