package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * 发布草稿: an admin publishes a community post (contribId) as an article of a column, with a
 * title and the post's text (summary).
 */
public class ArticlePostDraft extends Draft {

	String summary;
	String clipId;
	String title;
	String contribId;
	List<ImageInfo> images;

	/**
	 * Used when a saved draft is read back. Until the fields are filled, createTime is 0 and
	 * everything else is null.
	 */
	public ArticlePostDraft() {
	}

	public ArticlePostDraft(long createTime, String summary, String clipId, String title, String contribId,
			List<ImageInfo> images, UploadStat uploadStat) {
		super(createTime, uploadStat);
		this.summary = summary;
		this.clipId = clipId;
		this.title = title;
		this.contribId = contribId;
		this.images = images;
	}

	public String getSummary() {
		return summary;
	}

	public String getClipId() {
		return clipId;
	}

	public String getTitle() {
		return title;
	}

	public String getContribId() {
		return contribId;
	}

	public List<ImageInfo> getImages() {
		return images;
	}
}
