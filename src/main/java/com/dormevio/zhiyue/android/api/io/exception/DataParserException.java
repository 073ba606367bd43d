/*
 * Checked exception for server data that cannot be parsed, with or without a cause.
 */
package com.dormevio.zhiyue.android.api.io.exception;

/**
 * 服务器数据无法解析
 */
public class DataParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataParserException(String message) {
		super(message);
	}

	public DataParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
