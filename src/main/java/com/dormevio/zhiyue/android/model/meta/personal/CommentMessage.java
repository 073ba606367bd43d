/*
 * Holds one comment made in reply to the user, with its author, content, time and article, as
 * plain mutable properties. MyCommentBvo extends this class, so a user's own comments share these
 * same fields and accessors. Changing a field here therefore changes both kinds of item.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * 回复我的评论, also the reply target (articleId, commentId, displayName). type 0 text, 1 voice.
 */
public class CommentMessage {

	/**
	 * Boxed, so an id can be absent as null rather than 0; unboxing a null one throws
	 * NullPointerException.
	 */
	private Long articleId;
	private Long commentId;
	private String displayName;
	private String avatar;
	private String text;
	private int type;
	private String audioId;
	private int seconds;
	private long time;
	private String articleTitle;

	public Long getArticleId() {
		return articleId;
	}

	public void setArticleId(Long articleId) {
		this.articleId = articleId;
	}

	public Long getCommentId() {
		return commentId;
	}

	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}
}
