package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An id and a name: of a clip (column), such as the clip an order item belongs to, or of a clip's tag.
 */
public class ClipBasic {
	private String id;
	private String name;

	/**
	 * Same shape for a clip and for a tag; nothing here tells them apart.
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
