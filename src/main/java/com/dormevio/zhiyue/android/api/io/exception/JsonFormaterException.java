/*
 * Checked exception that always carries both a message and a cause.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class JsonFormaterException extends Exception {

	private static final long serialVersionUID = 1L;

	public JsonFormaterException(String message, Throwable cause) {
		super(message, cause);
	}
}
