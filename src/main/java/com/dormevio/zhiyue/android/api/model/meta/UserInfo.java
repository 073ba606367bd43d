package com.dormevio.zhiyue.android.api.model.meta;

/**
 * A user's id, name and avatar; the creator of an article.
 */
public class UserInfo {

	private String userId;
	private String name;
	private String avatar;

	public String getUserId() {
		return userId;
	}

	/**
	 * The only setter: the id can be set after reading, but name and avatar cannot.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	/** 头像的图片 id */
	public String getAvatar() {
		return avatar;
	}
}
