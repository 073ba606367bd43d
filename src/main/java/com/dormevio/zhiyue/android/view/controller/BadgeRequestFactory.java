package com.dormevio.zhiyue.android.view.controller;

/**
 * The kinds of badge a view can register for.
 */
public class BadgeRequestFactory {

	public enum Type {
		/** 发送失败的草稿 */
		draft
	}
}
