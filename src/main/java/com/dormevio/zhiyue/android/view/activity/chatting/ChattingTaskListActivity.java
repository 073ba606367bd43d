package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信: 会话列表（最后一条消息、时间、未读数），点一个进入会话
 */
public class ChattingTaskListActivity extends FrameActivityBase {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ChattingTaskListActivity.class));
	}

	ZhiyueApplication application;
	ChattingMessageManagers managers;
	ZhiyueScopedImageFetcher imageFetcher;
	ProgressBar progressBar;
	TextView emptyText;
	List<ChattingTask> tasks = new ArrayList<ChattingTask>();
	TaskAdapter adapter = new TaskAdapter();

	final Runnable reloader = new Runnable() {
		@Override
		public void run() {
			load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_task_list);
		application = (ZhiyueApplication) getApplication();
		managers = application.getZhiyueModel().getChattingMessageManagers()
				.getManagers(application.getZhiyueModel().getUserId());
		imageFetcher = application.createScopedImageFetcher();
		((TextView) findViewById(R.id.header_title)).setText(R.string.chatting_task_list);
		progressBar = (ProgressBar) findViewById(R.id.header_progress);
		emptyText = (TextView) findViewById(R.id.task_empty);

		ListView list = (ListView) findViewById(R.id.task_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChattingTask task = tasks.get(position);
				ChattingActivityFactory.startChatting(ChattingTaskListActivity.this, task.getTitle(), task.getId(),
						task.getType());
			}
		});

		show(managers.getTasks());
		application.setChattingTaskListListener(reloader);
		load();
	}

	void load() {
		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<ChattingTask>>() {
			@Override
			protected List<ChattingTask> doInBackground(Void... params) {
				try {
					return application.getZhiyueModel().getChattingTasks();
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ChattingTask> result) {
				progressBar.setVisibility(View.INVISIBLE);
				if (result == null) {
					notice(getString(R.string.chatting_task_list_fail));
					return;
				}
				managers.setTasks(result);
				show(result);
			}
		}.execute();
	}

	void show(List<ChattingTask> list) {
		tasks = list;
		emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 会话关掉时带回最后一条消息，或者被清空了
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ChattingActivityFactory.REQUEST_CHATTING && resultCode == RESULT_OK && data != null) {
			String taskId = data.getStringExtra(ChattingActivity.TASK_ID);
			for (ChattingTask task : tasks) {
				if (task.getId().equals(taskId)) {
					task.setMessage(data.getStringExtra(ChattingActivity.TASK_MSG));
					task.setMsgTime(data.getLongExtra(ChattingActivity.MSG_TIME, task.getMsgTime()));
					task.setUnread(0);
				}
			}
			adapter.notifyDataSetChanged();
			// 已读与清空以服务器为准
			load();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.setChattingTaskListListener(null);
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	class TaskAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.chatting_task_item, parent, false);
			}
			ChattingTask task = tasks.get(position);
			((TextView) convertView.findViewById(R.id.task_title)).setText(task.getTitle());
			((TextView) convertView.findViewById(R.id.task_message)).setText(task.getMessage());
			((TextView) convertView.findViewById(R.id.task_time)).setText(task.getMsgTime() > 0 ? DateUtils
					.friendDate(task.getMsgTime()) : "");
			TextView unread = (TextView) convertView.findViewById(R.id.task_unread);
			unread.setVisibility(task.getUnread() > 0 ? View.VISIBLE : View.GONE);
			unread.setText(String.valueOf(task.getUnread()));
			ImageView avatar = (ImageView) convertView.findViewById(R.id.task_avatar);
			avatar.setImageResource(R.drawable.default_avatar_v1);
			if (StringUtils.isNotBlank(task.getAvatar())) {
				imageFetcher.loadImage(task.getAvatar(), avatar);
			}
			return convertView;
		}
	}
}
