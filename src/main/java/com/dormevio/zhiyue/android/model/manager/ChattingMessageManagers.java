/*
 * Holds all conversations of one user: a message manager per task id, created and loaded on first
 * request and then reused, plus the conversation list with the most recently updated first. Every
 * public method synchronizes on this object.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个用户的全部会话: 每个会话一个消息管理器，加上会话列表（各自的最后一条消息）
 */
public class ChattingMessageManagers {

	final ZhiyueModel zhiyueModel;
	final File dir;
	final String userId;
	final Map<String, ChattingMessageManager> managers = new HashMap<String, ChattingMessageManager>();
	final List<ChattingTask> tasks = new ArrayList<ChattingTask>();

	ChattingMessageManagers(ZhiyueModel zhiyueModel, File dir, String userId) {
		this.zhiyueModel = zhiyueModel;
		this.dir = dir;
		this.userId = userId;
	}

	public synchronized ChattingMessageManager grabMessageManager(String taskId) {
		// Creating a manager reads its file, so later calls for the same id return that same
		// instance.
		ChattingMessageManager manager = managers.get(taskId);
		if (manager == null) {
			manager = new ChattingMessageManager(zhiyueModel, dir, userId, taskId);
			managers.put(taskId, manager);
		}
		return manager;
	}

	/**
	 * 会话列表里这个会话的最后一条消息，并把它排到最前
	 */
	public synchronized void updateLastMessage(String taskId, ChattingMessage message) {
		// A known task is moved to the front; an unknown one is created with only its id.
		ChattingTask task = findTask(taskId);
		if (task == null) {
			task = new ChattingTask();
			task.setId(taskId);
		} else {
			tasks.remove(task);
		}
		// A null message clears the preview to "" and the time to 0.
		task.setMessage(message == null ? "" : message.getMessage());
		task.setMsgTime(message == null ? 0 : message.getPostTime());
		tasks.add(0, task);
	}

	/**
	 * 从服务器取回的会话列表
	 */
	public synchronized void setTasks(List<ChattingTask> list) {
		tasks.clear();
		tasks.addAll(list);
	}

	public synchronized List<ChattingTask> getTasks() {
		// Returns a copy, so callers can iterate it without holding the lock.
		return new ArrayList<ChattingTask>(tasks);
	}

	private ChattingTask findTask(String taskId) {
		for (ChattingTask task : tasks) {
			// Tasks with a null id never match.
			if (task.getId() != null && task.getId().equals(taskId)) {
				return task;
			}
		}
		return null;
	}
}
