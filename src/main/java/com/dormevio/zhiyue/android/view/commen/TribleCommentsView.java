package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

import java.util.List;

/**
 * 文章下的评论: the few latest comments under an article and "view all"; a tap on a comment does
 * what the given listener does (the article opens the comment screen).
 */
public class TribleCommentsView {

	public static final int MAX_SHOWN = 3;

	final CommentItemViewFactoryBase itemViewFactory;
	final View root;
	final TextView title;
	final ViewGroup list;
	final TextView viewMore;
	final View.OnClickListener onItemClickListener;

	public TribleCommentsView(CommentItemViewFactoryBase itemViewFactory, View root,
			View.OnClickListener onItemClickListener) {
		this.itemViewFactory = itemViewFactory;
		this.root = root;
		this.title = (TextView) root.findViewById(R.id.comments_title);
		this.list = (ViewGroup) root.findViewById(R.id.comments_list);
		this.viewMore = (TextView) root.findViewById(R.id.comments_view_more);
		this.onItemClickListener = onItemClickListener;
	}

	public void setViewMoreOnClickListener(View.OnClickListener listener) {
		viewMore.setOnClickListener(listener);
	}

	/** shows the first MAX_SHOWN of comments; total is the article's comment count */
	public void setComments(int total, List<ArticleComment> comments) {
		if (comments == null || comments.isEmpty()) {
			hide();
			return;
		}
		total = Math.max(total, comments.size());
		title.setText(root.getContext().getString(R.string.article_comments_title, total));
		int shown = Math.min(MAX_SHOWN, comments.size());
		for (int i = 0; i < shown; i++) {
			View convertView = i < list.getChildCount() ? list.getChildAt(i) : null;
			View row = itemViewFactory.getView(comments.get(i), convertView, list);
			if (row != convertView) {
				if (convertView != null) {
					list.removeViewAt(i);
				}
				list.addView(row, i);
			}
			row.setOnClickListener(onItemClickListener);
		}
		while (list.getChildCount() > shown) {
			list.removeViewAt(list.getChildCount() - 1);
		}
		viewMore.setText(root.getContext().getString(R.string.article_comments_view_more, total));
		root.setVisibility(View.VISIBLE);
	}

	public void hide() {
		root.setVisibility(View.GONE);
	}

	/** the voice rows back to "not playing" (the players have been stopped) */
	public void ressetCommentsAudioState(List<ArticleComment> comments) {
		if (comments == null) {
			return;
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			itemViewFactory.resetAudioState(list.getChildAt(i));
		}
	}
}
