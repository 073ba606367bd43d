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

	public void setId(String id) {
		this.id = id;
	}

	/** 主图 */
	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public long getArticleTime() {
		return articleTime;
	}

	public void setArticleTime(long articleTime) {
		this.articleTime = articleTime;
	}

	/** 原文地址 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** 摘要, also the share text */
	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
}
