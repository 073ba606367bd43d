/*
 * Holds a conversation's loaded messages, the cursors for fetching older and newer ones, and the
 * latest system message. getLastMessage walks back from the end past local placeholders, and
 * remove drops messages by id. copy gives a shallow snapshot with its own list, so the original
 * list can change while the copy is written.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一个会话已载入的消息（按 id 从旧到新）与翻页游标
 */
public class ChattingMessages {

	List<ChattingMessage> messages;
	// 更早消息的游标（没有更早的消息时为空）
	String prev;
	// 最新消息的游标
	String next;
	ChattingMessage lastSystemMessage;

	public List<ChattingMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<ChattingMessage> messages) {
		this.messages = messages;
	}

	public String getPrev() {
		return prev;
	}

	public void setPrev(String prev) {
		this.prev = prev;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public ChattingMessage getLastSystemMessage() {
		return lastSystemMessage;
	}

	public void setLastSystemMessage(ChattingMessage lastSystemMessage) {
		this.lastSystemMessage = lastSystemMessage;
	}

	/**
	 * 最后一条已发出的消息（不算本地的占位），没有则为 null
	 */
	@JsonIgnore
	public ChattingMessage getLastMessage() {
		if (messages == null) {
			return null;
		}
		// Scans from the newest end. For example, [sent 5, sent 6, sending] yields message 6, and
		// a list holding only local messages yields null.
		for (int i = messages.size() - 1; i >= 0; i--) {
			ChattingMessage message = messages.get(i);
			if (!message.isLocal()) {
				return message;
			}
		}
		return null;
	}

	public void remove(long id) {
		if (messages == null) {
			return;
		}
		Iterator<ChattingMessage> it = messages.iterator();
		while (it.hasNext()) {
			// Every message with that id is removed, not only the first.
			if (it.next().getId() == id) {
				it.remove();
			}
		}
	}

	/**
	 * 一份浅拷贝（保存到本地时用，免得边写边改）
	 */
	@JsonIgnore
	public ChattingMessages copy() {
		ChattingMessages copy = new ChattingMessages();
		// Only the list is new; the message objects and lastSystemMessage are shared with the
		// original.
		copy.messages = messages == null ? null : new ArrayList<ChattingMessage>(messages);
		copy.prev = prev;
		copy.next = next;
		copy.lastSystemMessage = lastSystemMessage;
		return copy;
	}
}
