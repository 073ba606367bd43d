/*
 * Lists a group's members with name and avatar, and opens a member's profile on tap. `fetch` makes
 * one request with offset "0" and PAGE_SIZE, so only that first page is asked for and there is no
 * further paging.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;

import java.util.List;

/**
 * 群成员: 头像与名字，点一个看他的资料
 */
public class GroupPeopleInfoActivity extends AvatarListActivity<User> {

	/**
	 * Sent as the page-size argument; it is a string because `getGroupMembers` takes its offset
	 * and size as strings.
	 */
	static final String PAGE_SIZE = "100";

	public GroupPeopleInfoActivity() {
		super(R.string.chatting_group_fail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing title becomes "" in the formatted header.
		String title = GroupPeopleInfoActivityFactory.getTaskTitle(getIntent());
		((TextView) findViewById(R.id.header_title)).setText(String.format(getString(R.string.chatting_members_of),
				title == null ? "" : title));
		load();
	}

	@Override
	List<User> fetch() throws Exception {
		return application.getZhiyueModel().getGroupMembers(GroupPeopleInfoActivityFactory.getTaskId(getIntent()), "0",
				PAGE_SIZE);
	}

	@Override
	void bind(View row, User user) {
		bindRow(row, user.getName(), user.getAvatar());
		// Member rows use the session row layout, so the message line is hidden.
		row.findViewById(R.id.task_message).setVisibility(View.GONE);
	}

	@Override
	void open(User user) {
		UserInfoActivityFactory.start(this, user.getId(), user.getAvatar(), user.getName(), false);
	}
}
