/*
 * Keeps one ChattingMessageManagers per user id. Each is built on first request from the shared
 * model and directory, then reused, so every caller asking for that user gets the same instance.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有用户的会话管理器，按用户 id
 */
public class ChattingMessageUserManager {

	final ZhiyueModel zhiyueModel;
	final File dir;
	final Map<String, ChattingMessageManagers> users = new HashMap<String, ChattingMessageManagers>();

	public ChattingMessageUserManager(ZhiyueModel zhiyueModel, File dir) {
		this.zhiyueModel = zhiyueModel;
		this.dir = dir;
	}

	public synchronized ChattingMessageManagers getManagers(String userId) {
		ChattingMessageManagers managers = users.get(userId);
		// The lookup and the insert share the instance lock, so two threads asking for a new user
		// at once still end up with one manager.
		if (managers == null) {
			managers = new ChattingMessageManagers(zhiyueModel, dir, userId);
			users.put(userId, managers);
		}
		return managers;
	}
}
