package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 写操作的通用回复: code 0 = success.
 */
public class ActionMessage {

	private int code;
	private String message;
	private String extra;

	/**
	 * Built from the reply; a reply without a code leaves 0, which reads as success.
	 */
	public ActionMessage() {
	}

	public ActionMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** SMS 校验值: hex MD5 of code + message */
	public String getExtra() {
		return extra;
	}
}
