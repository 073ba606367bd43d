/*
 * No usable network. It is an IOException, so existing IOException handlers also catch it.
 */
package com.dormevio.zhiyue.android.api.io.exception;

import java.io.IOException;

/** 没有可用网络 */
public class NetworkUnusableException extends IOException {

	private static final long serialVersionUID = 1L;

	public NetworkUnusableException(String message) {
		super(message);
	}
}
