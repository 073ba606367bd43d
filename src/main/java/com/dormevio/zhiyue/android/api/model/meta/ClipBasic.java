package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A clip (column): its id and name; the clip an order item belongs to.
 */
public class ClipBasic {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
