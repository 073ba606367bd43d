package com.dormevio.zhiyue.android.model.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析文章/帖子的源文本: light HTML whose images are {@code <img src="imageId">}; it is split into
 * text and image parts, in order.
 */
public class HtmlParser {

	private static final Pattern IMG = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern BREAK = Pattern.compile("<br\\s*/?>|</?p[^>]*>|</?div[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("<[^>]+>");

	/** one part: a paragraph of text or an image */
	public static class Part {
		public final String text;
		public final String imageId;

		Part(String text, String imageId) {
			this.text = text;
			this.imageId = imageId;
		}

		public boolean isImage() {
			return imageId != null;
		}
	}

	/** the paragraphs and images of a source text, in order */
	public List<Part> parse(String source) {
		List<Part> parts = new ArrayList<Part>();
		if (source == null) {
			return parts;
		}
		Matcher m = IMG.matcher(source);
		int last = 0;
		while (m.find()) {
			addText(parts, source.substring(last, m.start()));
			parts.add(new Part(null, m.group(1)));
			last = m.end();
		}
		addText(parts, source.substring(last));
		return parts;
	}

	/** the image ids of a source text, in order */
	public List<String> imageIds(String source) {
		List<String> ids = new ArrayList<String>();
		for (Part part : parse(source)) {
			if (part.isImage()) {
				ids.add(part.imageId);
			}
		}
		return ids;
	}

	/** the plain text of a source text, paragraphs on their own lines */
	public String toText(String source) {
		StringBuilder sb = new StringBuilder();
		for (Part part : parse(source)) {
			if (!part.isImage()) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(part.text);
			}
		}
		return sb.toString();
	}

	private static void addText(List<Part> parts, String html) {
		String text = TAG.matcher(BREAK.matcher(html).replaceAll("\n")).replaceAll("");
		for (String line : text.split("\n")) {
			String paragraph = unescape(line).trim();
			if (paragraph.length() > 0) {
				parts.add(new Part(paragraph, null));
			}
		}
	}

	private static String unescape(String text) {
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}
}
