package com.dormevio.zhiyue.android.model.meta.message;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 消息中心的一条消息（系统、关注、喜欢、评论、订单）
 */
public class Message {

	public enum MessageType {
		system, follow, like, comment, placed_order, confirmed_order
	}

	/** 消息所属的文章 */
	public static class Article {
		String id;
		String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/** 被回复的评论 */
	public static class Comment {
		int type;
		String text;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/** 语音回复 */
	public static class Audio {
		String id;
		int seconds;
		String text;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getSeconds() {
			return seconds;
		}

		public void setSeconds(int seconds) {
			this.seconds = seconds;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	String id;
	String type;
	long time;
	String msg;
	User user;
	Article article;
	ContribBvo contrib;
	Comment comment;
	Audio audio;
	OrderMessageMeta order;

	/**
	 * type 文字对应的枚举，未知的类型为 null
	 */
	@JsonIgnore
	public MessageType getEnumType() {
		if (type == null) {
			return null;
		}
		for (MessageType messageType : MessageType.values()) {
			if (messageType.name().equals(type)) {
				return messageType;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public ContribBvo getContrib() {
		return contrib;
	}

	public void setContrib(ContribBvo contrib) {
		this.contrib = contrib;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public Audio getAudio() {
		return audio;
	}

	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	public OrderMessageMeta getOrder() {
		return order;
	}

	public void setOrder(OrderMessageMeta order) {
		this.order = order;
	}
}
