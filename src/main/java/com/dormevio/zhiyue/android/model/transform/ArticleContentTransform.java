package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章正文 → 页面: the source text of an article becomes an HTML page with the local style sheet,
 * the ZY script hooks, and its images as tap links; each image is tagged with the MD5 of the
 * file:// URL the image loader will save it at, so that HtmlBuilder's script can show it when
 * downloaded.
 */
public class ArticleContentTransform {

	private static final String PLACEHOLDER = "data:image/gif;base64,R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";
	private static final String SCRIPT = "<script>var ZY={load:function(){var v=document.getElementsByTagName('video');"
			+ "for(var i=0;i<v.length;i++){if(!v[i].src&&v[i].getAttribute('data-src')){v[i].src=v[i].getAttribute('data-src');}}},"
			+ "pause:function(){var v=document.getElementsByTagName('video');for(var i=0;i<v.length;i++){v[i].pause();}}};"
			+ "</script>";

	private final ZhiyueModel zhiyueModel;
	private final SystemManagers systemManager;
	private final HtmlParser parser;

	public ArticleContentTransform(ZhiyueModel zhiyueModel, SystemManagers systemManager) {
		this.zhiyueModel = zhiyueModel;
		this.systemManager = systemManager;
		this.parser = zhiyueModel.getHtmlParser();
	}

	/** 图片地址, at most the screen's width */
	public String getImageUrl(String imageId, ImageInfo info) {
		// Example with max 720 and an image of 1440×960: width becomes 720 and height 960*720/1440
		// = 480. Multiplying before dividing keeps integer precision. With no info, or a width of
		// 0, the width is max and the height 0.
		int max = zhiyueModel.getMaxArticleImageWidth();
		int width = max;
		int height = 0;
		if (info != null && info.getWidth() > 0) {
			width = Math.min(info.getWidth(), max);
			height = info.getHeight() * width / info.getWidth();
		}
		return ZhiyueUrl.genImageUrl0(imageId, width, height);
	}

	/** 图片缓存文件 of a URL (the image fetcher's disk cache); the file may not exist yet */
	public String getLocalImageFileName(String url) {
		if (url == null) {
			return null;
		}
		// Must match the directory and the MD5-of-URL naming the image fetcher uses. Otherwise
		// cached files are never found and every image shows the placeholder.
		File dir = new File(systemManager.getContext().getCacheDir(), AppSettings.CACHE_IMAGE_DIR);
		return new File(dir, MD5String.getMD5(url)).getAbsolutePath();
	}

	/** the base URL of the pages (local files load from it) */
	public String imageUrlBase() {
		// The trailing slash lets relative names resolve inside the cache directory.
		return "file://" + systemManager.getAppCacheDir().getAbsolutePath() + "/";
	}

	/**
	 * 正文 → 页面, images at most clientWidthDp wide; the images' remote URLs go to outImageUrls, in
	 * page order
	 */
	public String transform(ArticleContent content, ArrayList<String> outImageUrls, int clientWidthDp) {
		return page(content, outImageUrls, clientWidthDp);
	}

	/** the remote URLs of these images */
	public List<String> genRemoteImageUrls(List<ImageInfo> images) {
		List<String> urls = new ArrayList<String>();
		if (images != null) {
			for (ImageInfo info : images) {
				urls.add(getImageUrl(info.getImageId(), info));
			}
		}
		return urls;
	}

	/** 已有 HTML 的正文 → 页面 (image sizes left to the style sheet) */
	public String transformHtml(ArticleContent content) {
		return page(content, new ArrayList<String>(), 0);
	}

	private String page(ArticleContent content, List<String> urls, int clientWidthDp) {
		// rawText takes priority. When it is blank the page falls back to htmlContent.
		String source = StringUtils.isNotBlank(content.getRawText()) ? content.getRawText() : content.getHtmlContent();
		StringBuilder body = new StringBuilder();
		List<String> shown = new ArrayList<String>();
		for (HtmlParser.Part part : parser.parse(source)) {
			if (part.isImage()) {
				// shown records each id so that the trailing loop does not add the same image a
				// second time.
				appendImage(body, content, part.imageId, urls, clientWidthDp);
				shown.add(part.imageId);
			} else {
				body.append("<p>").append(part.html).append("</p>");
			}
		}
		// 正文里没有的图片放在最后
		if (content.getImageInfos() != null) {
			for (ImageInfo info : content.getImageInfos()) {
				// Images missing from the text are appended in getImageInfos order. They are also
				// added to urls, so outImageUrls still matches the page order.
				if (!shown.contains(info.getImageId())) {
					appendImage(body, content, info.getImageId(), urls, clientWidthDp);
				}
			}
		}
		File css = zhiyueModel.getLocalCssFile();
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + css.getAbsolutePath() + "\">" + SCRIPT
				+ "</head><body>" + body + "</body></html>";
	}

	private void appendImage(StringBuilder body, ArticleContent content, String imageId, List<String> urls,
			int clientWidthDp) {
		// Looked up by image id. With no info the image keeps the default full width and has no
		// size attributes.
		ImageInfo info = content.getImages() == null ? null : content.getImages().get(imageId);
		String url = getImageUrl(imageId, info);
		urls.add(url);
		String local = "file://" + getLocalImageFileName(url);
		// A file already in the cache shows at once. Otherwise the placeholder stays until the
		// script swaps the image in.
		String src = new File(getLocalImageFileName(url)).exists() ? local : PLACEHOLDER;
		body.append("<div class=\"image\"><a href=\"").append(HtmlBuilder.imageLink(imageId)).append("\"><img id=\"")
				.append(MD5String.getMD5(local)).append("\" src=\"").append(src).append('"');
		// Sizes are set only when a width is passed and both dimensions are known. transformHtml
		// passes 0, leaving sizing to the style sheet. Example: width 360 with a 1080×720 image
		// gives 360×240.
		if (clientWidthDp > 0 && info != null && info.getWidth() > 0 && info.getHeight() > 0) {
			int width = Math.min(info.getWidth(), clientWidthDp);
			body.append(" width=\"").append(width).append("\" height=\"")
					.append(info.getHeight() * width / info.getWidth()).append('"');
		}
		body.append("></a></div>");
	}
}
