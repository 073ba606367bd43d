package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 最新版本 as the server sends it: version name, package URL, what is new, and the lowest version
 * that may still run (blank: none).
 */
public class AppVersion {

	private String version;
	private String url;
	private String desc;
	private String minVer;

	/**
	 * Kept as the server's string; nothing here parses or compares it.
	 */
	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDesc() {
		return desc;
	}

	public String getMinVer() {
		return minVer;
	}
}
