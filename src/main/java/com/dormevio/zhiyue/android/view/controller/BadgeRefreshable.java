package com.dormevio.zhiyue.android.view.controller;

/**
 * A view that shows a count of one badge type (registered with ZhiyueApplication).
 */
public interface BadgeRefreshable {

	void refresh(int count);
}
