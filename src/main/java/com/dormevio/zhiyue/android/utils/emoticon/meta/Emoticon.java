/*
 * Holds one emoticon as its text, and ALL lists in order the emoticons the grid offers;
 * EmoticonGridFragment builds an Emoticon from the text of a tapped cell.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

/**
 * 一个表情: 它的文字（emoji 字符），输入框里插入的就是它
 */
public class Emoticon {

	/** 表情面板里的表情 */
	public static final String[] ALL = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
			"\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31",
			"\uD83D\uDE34", "\uD83D\uDE44", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83C\uDF39",
			"\u2764\uFE0F", "\uD83C\uDF89", "\uD83D\uDCAA", "\uD83D\uDC4C" };

	final String code;

	public Emoticon(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
