package com.dormevio.zhiyue.android.model.meta.article;

/**
 * The editor's note on an article: its text and who wrote it.
 */
public class ArticleNote {

	/**
	 * No setters here: the values are only read.
	 */
	private String noteText;
	private String noteUserName;

	public String getNoteText() {
		return noteText;
	}

	public String getNoteUserName() {
		return noteUserName;
	}
}
