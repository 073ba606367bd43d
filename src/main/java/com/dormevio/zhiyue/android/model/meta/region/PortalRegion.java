package com.dormevio.zhiyue.android.model.meta.region;

/**
 * A region of the portal, part of a user.
 */
public class PortalRegion {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
