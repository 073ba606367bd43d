package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The clip (column) an order item belongs to.
 */
public class ClipBasic {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
