package com.dormevio.zhiyue.android.model.meta.region;

/**
 * A region of the portal, part of a user.
 */
public class PortalRegion {
	private String id;
	private String name;
	private Center center;

	/** the region's centre (a map's starting point) */
	public static class Center {
		/**
		 * Coordinates kept as strings, as the server sends them. Parse them before using them as
		 * numbers. There are no setters here.
		 */
		private String longitude;
		private String latitude;

		public String getLongitude() {
			return longitude;
		}

		public String getLatitude() {
			return latitude;
		}
	}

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

	public Center getCenter() {
		return center;
	}
}
