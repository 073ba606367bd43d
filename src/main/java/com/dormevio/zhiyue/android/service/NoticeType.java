/*
 * Maps the numeric type field of a push to a constant.
 */
package com.dormevio.zhiyue.android.service;

/**
 * 推送的类型，code 是推送里的 type
 */
public enum NoticeType {
	ARTICLE(1), CHATTING(2), SYSTEM_MESSAGE(3), SYSTEM_COMMENT_REPLY(4), CONTRIB(5), GROUP_CHATTING_MESSAGE(6), BAN(7);

	final int code;

	NoticeType(int code) {
		this.code = code;
	}

	/**
	 * 未知的 code 返回 null
	 */
	public static NoticeType getNoticeType(int code) {
		// A linear search over all seven constants. For example, code 4 gives SYSTEM_COMMENT_REPLY
		// and code 0 gives null.
		for (NoticeType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
