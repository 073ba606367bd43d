/*
 * Holds an application name and id, both set once in the constructor and read back through two
 * getters.
 */
package com.dormevio.zhiyue.android.service;

/**
 * 本应用的名称与 id（通知标题、推送的应用判定用）
 */
public class AppPackage {

	final String appName;
	final String appId;

	public AppPackage(String appName, String appId) {
		this.appName = appName;
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppId() {
		return appId;
	}
}
