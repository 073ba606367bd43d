/*
 * Represents one chat message, and also a local placeholder while an outgoing message is being
 * sent or after sending failed. The type code decides which fields hold the content: text, an
 * audio id with seconds, or an image id for images and stickers. The two @JsonIgnore methods are
 * derived values left out of Jackson mapping: isLocal comes from the send flags, and getMessage
 * gives the conversation-list summary.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 一条私信/群聊消息
 */
public class ChattingMessage {

	/**
	 * Codes 4 to 8 are not defined. TYPE_TEXT, TYPE_SYSTEM and any other code fall to the default
	 * branch of getMessage, so they show textMessage.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_STICKER = 3;
	public static final int TYPE_SYSTEM = 9;

	long id;
	String taskid;
	int type;
	String textMessage;
	// 语音: 服务器上的语音 id 与秒数
	String audio;
	int seconds;
	// 图片或表情: 服务器上的图片 id
	String image;
	long postTime;
	String userId;
	String userName;
	String avatar;
	// 本地待发送的消息（占位）: 本地文件、旋转角度与发送状态
	String localPath;
	int rotate;
	/**
	 * A message counts as local while either flag is set. Clearing both makes
	 * ChattingMessages.getLastMessage treat it as sent.
	 */
	boolean sending;
	boolean failed;

	public long getId() {
		return id;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTextMessage() {
		return textMessage;
	}

	public void setTextMessage(String textMessage) {
		this.textMessage = textMessage;
	}

	public String getAudio() {
		return audio;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	/**
	 * 只在本地的消息: 正在发送或发送失败
	 */
	@JsonIgnore
	public boolean isLocal() {
		return sending || failed;
	}

	/**
	 * 会话列表里显示的摘要: 文字原样，其它类型用一个标记
	 */
	@JsonIgnore
	public String getMessage() {
		// Example: a type 2 message shows as [图片] whatever its textMessage holds, while a type 9
		// message shows its text.
		switch (type) {
		case TYPE_AUDIO:
			return "[语音]";
		case TYPE_IMAGE:
			return "[图片]";
		case TYPE_STICKER:
			return "[表情]";
		default:
			return textMessage;
		}
	}
}
