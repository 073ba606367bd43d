package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 草稿: supertype of every draft (contribution, community post, publish, comment), kept by
 * DraftManager with its upload state.
 */
public abstract class Draft {

	long createTime;
	UploadStat uploadStat;

	public Draft() {
	}

	public Draft(long createTime, UploadStat uploadStat) {
		this.createTime = createTime;
		this.uploadStat = uploadStat;
	}

	public long getCreateTime() {
		return createTime;
	}

	public UploadStat getUploadStat() {
		return uploadStat;
	}

	public void setUploadStat(UploadStat uploadStat) {
		this.uploadStat = uploadStat;
	}

	/** one draft = one kind and one creation time (a draft read back from JSON is the same draft) */
	@Override
	public boolean equals(Object o) {
		// Drafts of different classes never match, even at the same createTime. For example, an
		// ArticlePostDraft and an AudioCommentDraft both at 1000 are different drafts.
		return o != null && o.getClass() == getClass() && ((Draft) o).createTime == createTime;
	}

	@Override
	public int hashCode() {
		// Folds the long the way Long.hashCode does and uses only createTime, so drafts that are
		// equal always hash alike.
		return (int) (createTime ^ (createTime >>> 32));
	}
}
