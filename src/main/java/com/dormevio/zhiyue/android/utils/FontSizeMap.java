package com.dormevio.zhiyue.android.utils;

/**
 * 文章字号: the script that sets the font size of the article page by index (0 small, 1 normal,
 * 2 large), through the body classes of the article style sheet (res/raw/article.css).
 */
public class FontSizeMap {

	/**
	 * Index 1 is the empty class, the page's normal size.
	 */
	private static final String[] CLASSES = { "small", "", "large" };

	public static String getScript(int index) {
		// An index out of range falls back to 1, the normal size.
		if (index < 0 || index >= CLASSES.length) {
			index = 1;
		}
		return "javascript:(function(){document.body.className='" + CLASSES[index] + "';})()";
	}
}
