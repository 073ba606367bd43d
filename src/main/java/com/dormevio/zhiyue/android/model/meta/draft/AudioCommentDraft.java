/*
 * Stores a pending voice comment as a Draft: the target article, an optional comment being replied
 * to, optional text, and the recorded file with its format and length.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 语音评论草稿: a recorded voice comment (file, format, seconds) on an article, or a reply when
 * commentId is set.
 */
public class AudioCommentDraft extends Draft {

	Long articleId;
	Long commentId;
	String text;
	String format;
	String filePath;
	String seconds;

	public AudioCommentDraft() {
	}

	public AudioCommentDraft(long createTime, Long articleId, Long commentId, String text, String format,
			String filePath, String seconds, UploadStat uploadStat) {
		// Draft equality uses only the class and the creation time, so two voice drafts with the
		// same creation time count as the same draft.
		super(createTime, uploadStat);
		this.articleId = articleId;
		this.commentId = commentId;
		this.text = text;
		this.format = format;
		this.filePath = filePath;
		this.seconds = seconds;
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

	public String getFormat() {
		return format;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getSeconds() {
		return seconds;
	}
}
