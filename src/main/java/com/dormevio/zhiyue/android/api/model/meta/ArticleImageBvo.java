package com.dormevio.zhiyue.android.api.model.meta;

/**
 * Article fields the list view needs; superclass of ArticleBvo. articleTime in milliseconds.
 */
public class ArticleImageBvo {

	private String id;
	private String imageId;
	private long articleTime;
	private String url;
	private String shareText;
	private String shareUrl;
	private String sourceName;

	public String getId() {
		return id;
	}

	/** 主图 */
	public String getImageId() {
		return imageId;
	}

	/**
	 * Milliseconds, not seconds: divide by 1000 for a Unix time.
	 */
	public long getArticleTime() {
		return articleTime;
	}

	/** 原文地址 */
	public String getUrl() {
		return url;
	}

	/** 摘要, also the share text */
	public String getShareText() {
		return shareText;
	}

	/**
	 * The link for sharing, kept apart from the original address in getUrl.
	 */
	public String getShareUrl() {
		return shareUrl;
	}

	public String getSourceName() {
		return sourceName;
	}
}
