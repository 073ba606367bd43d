package com.dormevio.zhiyue.android.model.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析文章/帖子的源文本: light HTML whose images are {@code <img src="imageId">}; it is split into
 * text and image parts, in order. A text part keeps its {@code <a href>} links in its html.
 */
public class HtmlParser {

	/**
	 * The image id is the src value up to a quote, space or '>', with or without quotes: both <img
	 * src='abc'> and <IMG SRC=abc/> give "abc".
	 */
	private static final Pattern IMG = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern BREAK = Pattern.compile("<br\\s*/?>|</?p[^>]*>|</?div[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("<[^>]+>");
	private static final Pattern LINK = Pattern.compile(
			"<a\\s[^>]*?href\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE);

	/** one part: a paragraph of text (plain, and as escaped HTML with its links) or an image */
	public static class Part {
		public final String text;
		public final String html;
		public final String imageId;

		Part(String text, String html, String imageId) {
			this.text = text;
			this.html = html;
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
		// The text before each image is added before the image itself, so the parts keep the
		// source's order.
		while (m.find()) {
			addText(parts, source.substring(last, m.start()));
			parts.add(new Part(null, null, m.group(1)));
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
		// br tags and p or div tags, opening or closing, become line breaks. Each line is one
		// paragraph, and one with no text after stripping (e.g. between "</p><p>") gives no part.
		for (String line : BREAK.matcher(html).replaceAll("\n").split("\n")) {
			// Emptiness is judged on the plain text, so a line holding only tags or &nbsp; is
			// dropped.
			String paragraph = plain(line).trim();
			if (paragraph.length() > 0) {
				parts.add(new Part(paragraph, links(line).trim(), null));
			}
		}
	}

	private static String plain(String html) {
		// Tags are stripped before unescaping, so an escaped "&lt;b&gt;" stays as literal text and
		// is not removed as a tag.
		return unescape(TAG.matcher(html).replaceAll(""));
	}

	/** the line's text escaped, its links kept with their href and text escaped */
	private static String links(String line) {
		StringBuilder sb = new StringBuilder();
		Matcher m = LINK.matcher(line);
		int last = 0;
		while (m.find()) {
			// The href is unescaped and then escaped again, so "&amp;" in the source does not turn
			// into "&amp;amp;". Inner tags of the link text are stripped.
			sb.append(escape(plain(line.substring(last, m.start())))).append("<a href=\"")
					.append(escape(unescape(m.group(1)))).append("\">").append(escape(plain(m.group(2)))).append("</a>");
			last = m.end();
		}
		return sb.append(escape(plain(line.substring(last)))).toString();
	}

	private static String escape(String text) {
		// "&" goes first; otherwise the entities written by the later replaces would be escaped a
		// second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unescape(String text) {
		// "&amp;" goes last, so "&amp;lt;" becomes the text "&lt;" and not "<".
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}
}
