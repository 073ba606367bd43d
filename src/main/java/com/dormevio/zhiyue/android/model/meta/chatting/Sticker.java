package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * A sticker sent in a chat: its id and icon.
 */
public class Sticker {
	private String id;
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
