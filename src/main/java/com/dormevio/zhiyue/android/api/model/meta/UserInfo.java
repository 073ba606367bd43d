package com.dormevio.zhiyue.android.api.model.meta;

/**
 * The creator of an article.
 */
public class UserInfo {

	private String userId;
	private String name;
	private String avatar;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 头像的图片 id */
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
