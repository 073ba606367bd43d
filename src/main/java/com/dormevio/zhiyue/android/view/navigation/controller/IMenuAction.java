package com.dormevio.zhiyue.android.view.navigation.controller;

/**
 * The menu's actions that a login result can resume.
 */
public interface IMenuAction {

	/** 私信 (the chat task list) */
	void gotoChatting(Object arg);

	/** 投稿 to the current clip */
	void gotoTougao();
}
