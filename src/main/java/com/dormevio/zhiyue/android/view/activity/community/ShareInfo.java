/*
 * Holds one share's title, id, text, link, image list and chosen image index, plus an image URL
 * set later through setImageUrl. Two static helpers build the shop share text and a list of at
 * most one image. The shorter constructor passes false and null for the shop flag and the memo.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享的内容: an article (or a shop item) with its text, link and candidate images.
 */
public class ShareInfo {

	/** 商家分享语中简介的最大长度 */
	static final int MAX_MEMO_LENGTH = 60;

	final String title;
	final String id;
	final String shareText;
	final int imageIndex;
	final String shareUrl;
	final List<ImageInfo> images;
	/**
	 * Not final and set by neither constructor: it stays null until setImageUrl is called.
	 */
	String imageUrl;

	public ShareInfo(String type, String title, String id, String shareText, int imageIndex, String shareUrl,
			List<ImageInfo> images, String extra) {
		this(type, title, id, shareText, imageIndex, shareUrl, images, extra, false, null);
	}

	public ShareInfo(String type, String title, String id, String shareText, int imageIndex, String shareUrl,
			List<ImageInfo> images, String extra, boolean isShop, String memo) {
		this.title = title;
		this.id = id;
		this.shareText = shareText;
		this.imageIndex = imageIndex;
		this.shareUrl = shareUrl;
		this.images = images;
	}

	/** 商家分享语: app name, title, a short memo and the link */
	public static String buildShopShareText(Context context, String title, String memo, String url, String appChName) {
		String shortMemo = "";
		if (StringUtils.isNotBlank(memo)) {
			// A memo longer than 60 characters is cut to its first 60 and gets an ellipsis, so 75
			// characters become 60 plus "…"; a null or blank memo stays the empty string.
			shortMemo = memo.length() > MAX_MEMO_LENGTH ? memo.substring(0, MAX_MEMO_LENGTH) + "…" : memo;
		}
		// A null title or url becomes an empty string before formatting, and trim removes leading
		// and trailing whitespace from the formatted text.
		return context.getString(R.string.share_shop_text, appChName, title == null ? "" : title, shortMemo,
				url == null ? "" : url).trim();
	}

	public static List<ImageInfo> buildSingleImageList(String imageId) {
		List<ImageInfo> images = new ArrayList<ImageInfo>(1);
		// A null or blank id gives an empty list rather than an entry; otherwise the one image
		// gets 0 for both remaining values.
		if (StringUtils.isNotBlank(imageId)) {
			images.add(new ImageInfo(imageId, 0, 0));
		}
		return images;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public String getShareText() {
		return shareText;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public List<ImageInfo> getImages() {
		return images;
	}
}
