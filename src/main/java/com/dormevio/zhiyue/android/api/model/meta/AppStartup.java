package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * 启动数据: reply of start-up, login, logout and bind-phone: the (signed-in or anonymous) user and
 * the app's clips. result 0 = success, else message tells why.
 */
public class AppStartup {

	/**
	 * Check result before using user and clips; a reply without a result leaves it 0, which reads
	 * as success.
	 */
	private int result;
	private String message;
	private VoUserMe user;
	private ClipMetaList clips;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public VoUserMe getUser() {
		return user;
	}

	public ClipMetaList getClips() {
		return clips;
	}
}
