package com.dormevio.zhiyue.android.view.activity.community.message;

/**
 * 评论的类型 (CommentBvo.type): 0 text, 1 voice.
 */
public enum CommentBvoType {
	TEXT(0), VOICE(1);

	final int code;

	CommentBvoType(int code) {
		this.code = code;
	}

	/** null for an unknown code */
	public static CommentBvoType getByCode(int code) {
		for (CommentBvoType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		// Callers must handle null, e.g. getByCode(2).
		return null;
	}
}
