/*
 * Answers VenderLoader's anonymous check: a signed-in user goes straight to
 * ChattingTaskListActivity, and an anonymous one goes to the login screen for a result under
 * reqLoginForChat, which the calling activity must handle.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;

import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * 进私信前的登录检查: 已登录打开会话列表，匿名先登录（结果回到 reqLoginForChat）
 */
public class AttachedVenderCheckCallback implements VenderLoader.AnonymousCheckCallback {

	final Activity activity;
	final int reqLoginForChat;

	public AttachedVenderCheckCallback(Activity activity, int reqLoginForChat, int reqVipCenter, int reqContrib) {
		this.activity = activity;
		this.reqLoginForChat = reqLoginForChat;
	}

	@Override
	public void onNotAnonymous(Object vender) {
		ChattingTaskListActivity.start(activity);
	}

	@Override
	public void onAnonymous(Object vender) {
		UserLoginActivity.startForResult(activity, reqLoginForChat);
	}
}
