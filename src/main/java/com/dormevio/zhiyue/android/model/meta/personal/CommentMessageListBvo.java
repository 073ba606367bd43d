/*
 * Carries one page of reply comments and the cursor for the next page.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.util.List;

/**
 * 一页回复我的评论 (buildComment2Me); next -1 = no more.
 */
public class CommentMessageListBvo {

	private List<CommentMessage> items;
	/**
	 * A primitive long, so a value that is never set reads as 0, not -1.
	 */
	private long next;

	public List<CommentMessage> getItems() {
		return items;
	}

	public void setItems(List<CommentMessage> items) {
		this.items = items;
	}

	public long getNext() {
		return next;
	}

	public void setNext(long next) {
		this.next = next;
	}
}
