/*
 * Carries one page of messages for the user and the cursor for the next page.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.util.List;
import com.dormevio.zhiyue.android.model.meta.message.Message;

/**
 * 一页给我的消息 (buildContribMessage); next -1 = no more.
 */
public class Message2MeListBvo {

	private List<Message> items;
	/**
	 * A primitive long, so a value that is never set reads as 0 rather than -1.
	 */
	private long next;

	public List<Message> getItems() {
		return items;
	}

	public void setItems(List<Message> items) {
		this.items = items;
	}

	public long getNext() {
		return next;
	}

	public void setNext(long next) {
		this.next = next;
	}
}
