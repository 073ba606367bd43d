/*
 * Lists the current user's chat sessions and opens one on tap. The list first shows the sessions
 * cached in the per-user managers, then `load()` refreshes it, and `fetch` writes each fresh list
 * back into that cache. `reloader` is registered as the application's chat-list listener while the
 * activity lives and is cleared in `onDestroy`. When a chat comes back with RESULT_OK, the
 * matching row is patched at once and then reloaded from the server.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.DateUtils;

import java.util.List;

/**
 * 私信: 会话列表（最后一条消息、时间、未读数），点一个进入会话
 */
public class ChattingTaskListActivity extends AvatarListActivity<ChattingTask> {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ChattingTaskListActivity.class));
	}

	ChattingMessageManagers managers;
	TextView emptyText;

	/**
	 * Only calls `load()`; handed to the application in `onCreate` and replaced with null in
	 * `onDestroy`, so the application drops its reference to this activity.
	 */
	final Runnable reloader = new Runnable() {
		@Override
		public void run() {
			load();
		}
	};

	public ChattingTaskListActivity() {
		super(R.string.chatting_task_list_fail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		managers = application.getZhiyueModel().getChattingMessageManagers()
				.getManagers(application.getZhiyueModel().getUserId());
		((TextView) findViewById(R.id.header_title)).setText(R.string.chatting_task_list);
		// Must be assigned before the first `show`, which reads `emptyText`.
		emptyText = (TextView) findViewById(R.id.task_empty);
		// Shows the cached sessions right away, so the screen is filled before the network result
		// arrives.
		show(managers.getTasks());
		application.setChattingTaskListListener(reloader);
		load();
	}

	@Override
	List<ChattingTask> fetch() throws Exception {
		List<ChattingTask> list = application.getZhiyueModel().getChattingTasks();
		// Keeps the cache in line with the server, so the next `onCreate` starts from this list.
		managers.setTasks(list);
		return list;
	}

	@Override
	void show(List<ChattingTask> list) {
		emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		super.show(list);
	}

	@Override
	void open(ChattingTask task) {
		ChattingActivityFactory.startChatting(this, task.getTitle(), task.getId(), task.getType());
	}

	@Override
	void bind(View row, ChattingTask task) {
		bindRow(row, task.getTitle(), task.getAvatar());
		((TextView) row.findViewById(R.id.task_message)).setText(task.getMessage());
		((TextView) row.findViewById(R.id.task_time)).setText(task.getMsgTime() > 0 ? DateUtils.friendDate(task
				.getMsgTime()) : "");
		// The badge is hidden at zero unread but its text is still set; with 3 unread it shows
		// "3".
		TextView unread = (TextView) row.findViewById(R.id.task_unread);
		unread.setVisibility(task.getUnread() > 0 ? View.VISIBLE : View.GONE);
		unread.setText(String.valueOf(task.getUnread()));
	}

	/**
	 * 会话关掉时带回最后一条消息，或者被清空了
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to chats opened with REQUEST_CHATTING that finished with RESULT_OK and
		// returned data.
		if (requestCode == ChattingActivityFactory.REQUEST_CHATTING && resultCode == RESULT_OK && data != null) {
			String taskId = data.getStringExtra(ChattingActivity.TASK_ID);
			// There is no break, so every row with that id is updated; a null `taskId` matches no
			// row.
			for (ChattingTask task : items) {
				if (task.getId().equals(taskId)) {
					task.setMessage(data.getStringExtra(ChattingActivity.TASK_MSG));
					// If MSG_TIME is absent, the row keeps its old time.
					task.setMsgTime(data.getLongExtra(ChattingActivity.MSG_TIME, task.getMsgTime()));
					task.setUnread(0);
				}
			}
			// Redraws the local change before the reload returns.
			adapter.notifyDataSetChanged();
			// 已读与清空以服务器为准
			load();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener so the application no longer calls `load()` on a destroyed activity.
		application.setChattingTaskListListener(null);
	}
}
