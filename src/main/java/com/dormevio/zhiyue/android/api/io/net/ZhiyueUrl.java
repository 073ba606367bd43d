package com.dormevio.zhiyue.android.api.io.net;

/**
 * 服务器地址. The domain is a setting: the resource string {@code zhiyue_domain}, handed in by the
 * application, overridden by the system property {@code zhiyue.domain}.
 */
public class ZhiyueUrl {

	/**
	 * Used until setDomain is called.
	 */
	private static String domain = "http://127.0.0.1/";

	public static void setDomain(String value) {
		domain = value;
	}

	public static String domain() {
		String value = System.getProperty("zhiyue.domain");
		// The property wins only when it is set and non-empty.
		if (value == null || value.length() == 0) {
			value = domain;
		}
		return value.endsWith("/") ? value : value + "/";
	}

	/** 接口地址 */
	public static String api(String path) {
		return domain() + "api/" + path;
	}

	public static String viewImageUrlBase() {
		return domain() + "img/view/";
	}

	public static String genImageUrl0(String imageId, int width, int height) {
		return domain() + "img/" + imageId + "?w=" + width + "&h=" + height;
	}
}
