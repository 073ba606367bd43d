/*
 * Holds the comment being replied to and shows the reply bar for it. show() stores the target,
 * fills the bar's text, focuses the bar and forces the soft keyboard up. clear() drops the target
 * and hides the bar. The id getters and getText() return null whenever no target is held, so
 * callers can tell a reply from a plain comment.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;

/**
 * 回复栏: shown with the comment being replied to ("回复 name"); the drafts take its article and
 * comment ids. Hidden (and the target dropped) by clear().
 */
public class CommentReservedView {

	final InputMethodManager inputMethodManager;
	final View startCommentBar;
	final TextView reservedText;
	CommentMessage commentMessage;

	public CommentReservedView(InputMethodManager inputMethodManager, View startCommentBar) {
		this.inputMethodManager = inputMethodManager;
		this.startCommentBar = startCommentBar;
		this.reservedText = (TextView) startCommentBar.findViewById(R.id.comment_reserved_text);
		// The bar starts hidden, so a clear() before any show() skips the keyboard call.
		startCommentBar.setVisibility(View.GONE);
	}

	public void show(CommentMessage commentMessage) {
		this.commentMessage = commentMessage;
		reservedText.setText(getText());
		startCommentBar.setVisibility(View.VISIBLE);
		startCommentBar.requestFocus();
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public void clear() {
		commentMessage = null;
		reservedText.setText("");
		// The keyboard is hidden only while the bar is visible, which is the state show() leaves
		// it in.
		if (startCommentBar.getVisibility() == View.VISIBLE) {
			inputMethodManager.hideSoftInputFromWindow(startCommentBar.getWindowToken(), 0);
		}
		startCommentBar.setVisibility(View.GONE);
	}

	public Long getArticleId() {
		return commentMessage == null ? null : commentMessage.getArticleId();
	}

	public Long getCommentId() {
		return commentMessage == null ? null : commentMessage.getCommentId();
	}

	/** "回复 name", null without a target */
	public String getText() {
		if (commentMessage == null) {
			return null;
		}
		return startCommentBar.getContext().getString(R.string.vip_reply_hint, commentMessage.getDisplayName());
	}
}
