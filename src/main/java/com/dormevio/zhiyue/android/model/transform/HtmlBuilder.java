package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * 文章页 HTML 的小工具: the image-tap links ({@code viewImageUrlBase() + imageId}) and the script
 * that swaps a downloaded image into the page.
 */
public class HtmlBuilder {

	/** the link an image of the page opens */
	static String imageLink(String imageId) {
		return ZhiyueUrl.viewImageUrlBase() + imageId;
	}

	/** the image id of an image-tap link */
	public static String getImageHint(String url) {
		String hint = url;
		int query = hint.indexOf('?');
		if (query >= 0) {
			hint = hint.substring(0, query);
		}
		// Keeps the last path segment after dropping any query, e.g. "a/b/abc?w=1" gives "abc". A
		// URL with no '/' comes back whole.
		return hint.substring(hint.lastIndexOf('/') + 1);
	}

	/** the position of that image among the article's images, 0 when not found */
	public static int findPos(String hint, List<ImageInfo> images) {
		if (hint != null && images != null) {
			for (int i = 0; i < images.size(); i++) {
				if (hint.equals(images.get(i).getImageId())) {
					return i;
				}
			}
		}
		// 0 is also the first image's index, so "not found" and "first image" give the same
		// result.
		return 0;
	}

	/** a javascript: URL that shows the local file in the image tagged with its MD5 */
	public static String buildchangeImageSrcScript(String md5OfLocalUrl, String localUrl) {
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled.
		return "javascript:(function(){var e=document.getElementById('" + md5OfLocalUrl + "');if(e){e.src='"
				+ localUrl.replace("\\", "\\\\").replace("'", "\\'") + "';}})()";
	}
}
