/*
 * Represents one message-centre entry. The raw type string says what kind of message it is, and
 * getEnumType turns that string into a MessageType so callers can switch on it. The nested
 * Article, Comment and Audio types are read-only parts that an entry may carry.
 */
package com.dormevio.zhiyue.android.model.meta.message;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 消息中心的一条消息（系统、关注、喜欢、评论、订单）
 */
public class Message {

	/**
	 * Each constant name is compared to the type string exactly, case included, so the names must
	 * stay spelled as the JSON values are.
	 */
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

		public String getName() {
			return name;
		}
	}

	/** 被回复的评论 */
	public static class Comment {
		int type;
		String text;

		public int getType() {
			return type;
		}

		public String getText() {
			return text;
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

		public int getSeconds() {
			return seconds;
		}

		public String getText() {
			return text;
		}
	}

	String id;
	/**
	 * Kept as a raw string so any value from the server is accepted; getEnumType maps an unknown
	 * one to null rather than failing.
	 */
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
		// A linear scan over the constants: "placed_order" returns placed_order, while
		// "Placed_Order" or "order" matches nothing and falls through to null.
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

	public String getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public String getMsg() {
		return msg;
	}

	public User getUser() {
		return user;
	}

	public Article getArticle() {
		return article;
	}

	public ContribBvo getContrib() {
		return contrib;
	}

	public Comment getComment() {
		return comment;
	}

	public Audio getAudio() {
		return audio;
	}

	public OrderMessageMeta getOrder() {
		return order;
	}
}
