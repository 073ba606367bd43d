package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

/**
 * 讨论区帖子草稿: the text and images of a community post; a contribId means it edits that post.
 * The summary is the post's current text, shown when the draft has no text of its own.
 */
public class PostDraft extends Draft {

	String text;
	String summary;
	List<ImageDraftImpl> images;
	/**
	 * Null for a new post. When set, sending the draft edits that post.
	 */
	String contribId;

	public PostDraft() {
	}

	/**
	 * The images list is stored as given, not copied, so later changes to the caller's list show
	 * in the draft.
	 */
	public PostDraft(long createTime, String text, String summary, List<ImageDraftImpl> images, UploadStat uploadStat,
			String contribId) {
		super(createTime, uploadStat);
		this.text = text;
		this.summary = summary;
		this.images = images;
		this.contribId = contribId;
	}

	public String getText() {
		return text;
	}

	public String getSummary() {
		return summary;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public String getContribId() {
		return contribId;
	}
}
