/*
 * Keeps one conversation's messages in memory, oldest first, read from dir/userId/taskId.json when
 * constructed and written back by flush. Server messages are kept sorted by id, and local
 * placeholders (isLocal) stay after them at the end of the list. addNewer and addOlder merge pages
 * while skipping ids already held, and they update the prev and next cursors. Sending goes through
 * addMessage and then replaceMessage. Every method that reads or changes the list synchronizes on
 * the manager.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个会话的消息: 内存里一份（从旧到新），保存在缓存目录 pmlist 下。
 * 列表对象始终是同一个，适配器拿着它的引用，改动后 notifyDataSetChanged 即可。
 */
public class ChattingMessageManager {

	private static final String TAG = "ChattingMessageManager";

	final ZhiyueModel zhiyueModel;
	final File dir;
	final String userId;
	final String taskId;
	/**
	 * Stays null until a readable file is loaded or the first change creates it through
	 * messages().
	 */
	ChattingMessages chattingMessages;

	ChattingMessageManager(ZhiyueModel zhiyueModel, File dir, String userId, String taskId) {
		this.zhiyueModel = zhiyueModel;
		this.dir = dir;
		this.userId = userId;
		this.taskId = taskId;
		// Reads only when the file exists; a file that fails to parse leaves the messages null.
		load(userId);
	}

	/** 取消息、发消息用的数据模型 */
	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public String getUserId() {
		return userId;
	}

	public String getTaskId() {
		return taskId;
	}

	public synchronized ChattingMessages getChattingMessages() {
		return chattingMessages;
	}

	/**
	 * 最近的一条系统消息（群公告），没有则为 null
	 */
	public synchronized ChattingMessage getSystemMessages() {
		return chattingMessages == null ? null : chattingMessages.getLastSystemMessage();
	}

	/**
	 * 最新一条已保存消息的 id，没有则为 null
	 */
	public synchronized String getNewestId() {
		if (chattingMessages == null || chattingMessages.getMessages() == null) {
			return null;
		}
		List<ChattingMessage> messages = chattingMessages.getMessages();
		// Scans back from the newest message and skips placeholders, so the newest saved id is
		// returned even while a send is pending.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (!messages.get(i).isLocal()) {
				return messages.get(i).getId() + "";
			}
		}
		return null;
	}

	/**
	 * 加入更新的一页消息。replace 为 true 时（中间可能有缺口）整体换成这一页。
	 * 返回新加入的条数。
	 */
	public synchronized int addNewer(ChattingMessages page, boolean replace) {
		List<ChattingMessage> messages = messages();
		// A page without messages counts as empty.
		List<ChattingMessage> incoming = page.getMessages() == null ? new ArrayList<ChattingMessage>(0) : page.getMessages();
		int count = 0;
		// In this branch the list is replaced by the page and count is the number of page ids not
		// held before; e.g. holding 1,2,3 plus a placeholder, the page 3,4,5 gives 2 and leaves
		// 3,4,5, placeholder. prev is taken from the page only here.
		if (replace || messages.isEmpty()) {
			List<ChattingMessage> sending = pending(messages);
			for (ChattingMessage message : incoming) {
				if (find(messages, message.getId()) == null) {
					count++;
				}
			}
			messages.clear();
			messages.addAll(incoming);
			messages.addAll(sending);
			chattingMessages.setPrev(page.getPrev());
		} else {
			// Placeholders are taken out first so insert sorts among server messages only, then
			// they are put back at the end.
			List<ChattingMessage> sending = pending(messages);
			messages.removeAll(sending);
			for (ChattingMessage message : incoming) {
				if (find(messages, message.getId()) == null) {
					insert(messages, message);
					count++;
				}
			}
			messages.addAll(sending);
		}
		// next is overwritten only by a non-blank value, so a page without a cursor keeps the old
		// one.
		if (StringUtils.isNotBlank(page.getNext())) {
			chattingMessages.setNext(page.getNext());
		}
		if (page.getLastSystemMessage() != null) {
			chattingMessages.setLastSystemMessage(page.getLastSystemMessage());
		}
		return count;
	}

	/**
	 * 在前面加入更早的一页消息，返回加入的条数
	 */
	public synchronized int addOlder(ChattingMessages page) {
		List<ChattingMessage> messages = messages();
		int count = 0;
		if (page.getMessages() != null) {
			List<ChattingMessage> older = new ArrayList<ChattingMessage>();
			for (ChattingMessage message : page.getMessages()) {
				if (find(messages, message.getId()) == null) {
					older.add(message);
				}
			}
			// Older messages go before all existing ones in the page's own order, without id
			// sorting.
			messages.addAll(0, older);
			count = older.size();
		}
		// prev is always taken from the page, null included; next is filled only while still
		// blank.
		chattingMessages.setPrev(page.getPrev());
		if (StringUtils.isBlank(chattingMessages.getNext())) {
			chattingMessages.setNext(page.getNext());
		}
		return count;
	}

	/**
	 * 发送前先放进一条本地占位消息（发送失败的也留在列表里，可以重发）
	 */
	public synchronized void addMessage(ChattingMessage message) {
		messages().add(message);
	}

	/**
	 * 发送完成: 占位消息换成服务器保存的那条（posted 为 null 时去掉占位）
	 */
	public synchronized void replaceMessage(ChattingMessage placeholder, ChattingMessage posted) {
		List<ChattingMessage> messages = messages();
		// Found by equals; if the placeholder is absent, nothing is removed.
		int index = messages.indexOf(placeholder);
		if (index >= 0) {
			messages.remove(index);
		}
		// The posted message is added only if no server message already has its id, for example
		// one that a newer page brought in.
		if (posted != null && find(messages, posted.getId()) == null) {
			List<ChattingMessage> sending = pending(messages);
			messages.removeAll(sending);
			insert(messages, posted);
			messages.addAll(sending);
			// After the sorted insert, next becomes the highest saved id.
			chattingMessages.setNext(getNewestId());
		}
	}

	/**
	 * 本地保存（不含本地的占位）
	 */
	public void flush(String userId) throws Exception {
		ChattingMessages copy;
		// Only the copy is made under the lock; the file write runs outside it so other calls are
		// not blocked by disk I/O.
		synchronized (this) {
			if (chattingMessages == null) {
				return;
			}
			copy = chattingMessages.copy();
		}
		if (copy.getMessages() != null) {
			// Placeholders are removed from the copy's list so unsent messages are not written to
			// the file.
			copy.getMessages().removeAll(pending(copy.getMessages()));
		}
		File file = file(userId);
		file.getParentFile().mkdirs();
		JsonObjectMapper.getObjectMapper().writeValue(file, copy);
		Log.d(TAG, "flush " + file);
	}

	private void load(String userId) {
		File file = file(userId);
		if (file.isFile()) {
			try {
				chattingMessages = JsonObjectMapper.getObjectMapper().readValue(file, ChattingMessages.class);
				// A file with no list is given an empty one.
				if (chattingMessages.getMessages() == null) {
					chattingMessages.setMessages(new ArrayList<ChattingMessage>());
				}
			} catch (Exception e) {
				Log.d(TAG, "load failed " + file + ": " + e);
				chattingMessages = null;
			}
		}
	}

	private File file(String userId) {
		return new File(new File(dir, userId), taskId + ".json");
	}

	/**
	 * Creates the container and list on demand, so every mutator has a list to work on.
	 */
	private List<ChattingMessage> messages() {
		if (chattingMessages == null) {
			chattingMessages = new ChattingMessages();
		}
		if (chattingMessages.getMessages() == null) {
			chattingMessages.setMessages(new ArrayList<ChattingMessage>());
		}
		return chattingMessages.getMessages();
	}

	private static List<ChattingMessage> pending(List<ChattingMessage> messages) {
		List<ChattingMessage> sending = new ArrayList<ChattingMessage>();
		for (ChattingMessage message : messages) {
			if (message.isLocal()) {
				sending.add(message);
			}
		}
		return sending;
	}

	/**
	 * Placeholders never match, so only server messages count as duplicates.
	 */
	private static ChattingMessage find(List<ChattingMessage> messages, long id) {
		for (ChattingMessage message : messages) {
			if (!message.isLocal() && message.getId() == id) {
				return message;
			}
		}
		return null;
	}

	// 按 id 从小到大插入
	private static void insert(List<ChattingMessage> messages, ChattingMessage message) {
		// Walks back from the end past larger ids, and equal ids stay in front; e.g. inserting 4
		// into 1,3,5 stops at index 2, giving 1,3,4,5.
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getId() > message.getId()) {
			i--;
		}
		messages.add(i, message);
	}
}
