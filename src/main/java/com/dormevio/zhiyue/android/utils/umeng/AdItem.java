package com.dormevio.zhiyue.android.utils.umeng;

/**
 * Stand-in for the ad host's item: one ad (image and link).
 */
public class AdItem {

	private final String imageUrl;
	private final String url;

	public AdItem(String imageUrl, String url) {
		this.imageUrl = imageUrl;
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}
}
