/*
 * Shows one group's name, notice and avatar, fetched once in an AsyncTask using the id from the
 * launching intent. Both buttons need the fetched group's title, so they do nothing until the
 * fetch has set `group`. If the fetch fails, `group` stays null and a failure notice is shown.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;

/**
 * 群资料: 名称、头像、公告；可以看群成员、进群聊
 */
public class GroupInfoActivity extends FrameActivityBase {

	String groupId;
	/**
	 * Null until the background fetch succeeds; the button handlers check it.
	 */
	ChattingTask group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_info);
		groupId = GroupInfoActivityFactory.getGroupId(getIntent());
		((TextView) findViewById(R.id.header_title)).setText(R.string.chatting_group_info);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.header_progress);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		findViewById(R.id.btn_group_members).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before the fetch finishes, or after it failed, is ignored.
				if (group != null) {
					GroupPeopleInfoActivityFactory.start(GroupInfoActivity.this, groupId, group.getTitle());
				}
			}
		});
		findViewById(R.id.btn_group_chat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (group != null) {
					// A group chat is opened with the GROUP ordinal as its type.
					ChattingActivityFactory.startChatting(GroupInfoActivity.this, group.getTitle(), groupId,
							ChattingTask.TaskType.GROUP.ordinal());
				}
			}
		});

		// Shown before the task starts and hidden in `onPostExecute`, whether the fetch worked or
		// not.
		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, ChattingTask>() {
			@Override
			protected ChattingTask doInBackground(Void... params) {
				try {
					return application.getZhiyueModel().getGroupInfo(groupId);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(ChattingTask result) {
				progressBar.setVisibility(View.INVISIBLE);
				if (result == null) {
					notice(getString(R.string.chatting_group_fail));
					return;
				}
				group = result;
				((TextView) findViewById(R.id.group_name)).setText(result.getTitle());
				((TextView) findViewById(R.id.group_notice)).setText(result.getMessage());
				// A blank avatar leaves the image view as the layout sets it.
				if (StringUtils.isNotBlank(result.getAvatar())) {
					application.createScopedImageFetcher().loadImage(result.getAvatar(),
							(ImageView) findViewById(R.id.group_avatar));
				}
			}
		}.execute();
	}
}
