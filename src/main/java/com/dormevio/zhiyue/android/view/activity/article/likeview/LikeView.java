/*
 * Wraps the like container, icon and count views and swaps the icon between two drawable resources
 * for the liked and not-liked states; LikeViewController disables it while a like request runs.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 赞按钮: the footer's like icon and count.
 */
public class LikeView {

	final View container;
	final ImageButton icon;
	final TextView count;
	final int likeIconRes;
	final int likedIconRes;

	public LikeView(View container, ImageButton icon, TextView count, int likeIconRes, int likedIconRes) {
		this.container = container;
		this.icon = icon;
		this.count = count;
		this.likeIconRes = likeIconRes;
		this.likedIconRes = likedIconRes;
	}

	public void setVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	public void setLikeCount(int likeCount) {
		// A count of zero or below shows empty text rather than a 0.
		count.setText(likeCount > 0 ? String.valueOf(likeCount) : "");
	}

	public void setLiked() {
		icon.setImageResource(likedIconRes);
	}

	public void reset() {
		icon.setImageResource(likeIconRes);
	}

	/** 点赞进行中不可再点 */
	public void setEnabled(boolean enabled) {
		// Both the container and the icon are disabled, so neither takes a tap.
		container.setEnabled(enabled);
		icon.setEnabled(enabled);
	}
}
