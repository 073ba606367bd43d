package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * Shows a count on a BadgeView, hidden at 0.
 */
public class BadgeRefresher implements BadgeRefreshable {

	private final BadgeView badgeView;

	public BadgeRefresher(BadgeView badgeView) {
		this.badgeView = badgeView;
	}

	@Override
	public void refresh(int count) {
		badgeView.setText(ViewUtils.badgeNumberBuilder(count));
		if (count > 0) {
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}
}
