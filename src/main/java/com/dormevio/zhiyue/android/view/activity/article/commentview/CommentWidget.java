/*
 * Wraps the footer's comment container, icon and count views; the icon's selected state marks that
 * the viewer has commented, and reset clears it.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 评论按钮: the footer's comment icon and count; a commented article shows the icon selected.
 */
public class CommentWidget {

	final View container;
	final ImageButton icon;
	final TextView count;

	public CommentWidget(View container, ImageButton icon, TextView count) {
		this.container = container;
		this.icon = icon;
		this.count = count;
	}

	public void setVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	public void setCommentCount(int commentCount) {
		// A count of zero or below shows empty text rather than a 0.
		count.setText(commentCount > 0 ? String.valueOf(commentCount) : "");
	}

	public void setCommented() {
		icon.setSelected(true);
	}

	public void reset() {
		icon.setSelected(false);
	}
}
