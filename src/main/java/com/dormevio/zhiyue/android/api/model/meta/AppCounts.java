package com.dormevio.zhiyue.android.api.model.meta;

import java.util.Map;

/**
 * 未读数: new articles per clip id, new comments and messages of the user centre, unread chat messages per task id.
 */
public class AppCounts {

	/**
	 * clips and tasks stay null when the reply lacks them, so callers check clips before use.
	 */
	private Map<String, Integer> clips;
	private int comment;
	private int message;
	private Map<String, Integer> tasks;

	public Map<String, Integer> getClips() {
		return clips;
	}

	public int getComment() {
		return comment;
	}

	public int getMessage() {
		return message;
	}

	public Map<String, Integer> getTasks() {
		return tasks;
	}
}
