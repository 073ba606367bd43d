package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * 一页 feed as the server sends it: the articles and the offset of the next page (blank = end).
 */
public class VoCardLink {

	private List<VoArticleDetail> items;
	/**
	 * Sent back unchanged as the offset of the next page request.
	 */
	private String next;

	public List<VoArticleDetail> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}
}
