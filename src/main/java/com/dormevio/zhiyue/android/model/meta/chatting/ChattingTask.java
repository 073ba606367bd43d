/*
 * Describes one conversation in the conversation list: its title, avatar, latest message text and
 * time, and unread count. Its int type is mapped to USER or GROUP by taskType.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * 一个会话: 私信的 id 是对方的用户 id，群聊的 id 是群 id
 */
public class ChattingTask {

	public enum TaskType {
		USER, GROUP
	}

	String id;
	int type;
	String title;
	String avatar;
	String message;
	long msgTime;
	int unread;

	/**
	 * Maps by enum ordinal, 0 to USER and 1 to GROUP. Any other value, such as -1 or 2, falls back
	 * to USER instead of throwing.
	 */
	public static TaskType taskType(int ordinal) {
		TaskType[] types = TaskType.values();
		if (ordinal >= 0 && ordinal < types.length) {
			return types[ordinal];
		}
		return TaskType.USER;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}
}
