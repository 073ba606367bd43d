package com.dormevio.zhiyue.android.view.activity.chatting;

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
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员: 头像与名字，点一个看他的资料
 */
public class GroupPeopleInfoActivity extends FrameActivityBase {

	static final String PAGE_SIZE = "100";

	List<User> members = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_people);
		final String taskId = GroupPeopleInfoActivityFactory.getTaskId(getIntent());
		String title = GroupPeopleInfoActivityFactory.getTaskTitle(getIntent());
		((TextView) findViewById(R.id.header_title)).setText(String.format(getString(R.string.chatting_members_of),
				title == null ? "" : title));
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.header_progress);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();

		ListView list = (ListView) findViewById(R.id.member_list);
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return members.size();
			}

			@Override
			public Object getItem(int position) {
				return members.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.group_people_item, parent, false);
				}
				User user = members.get(position);
				((TextView) convertView.findViewById(R.id.member_name)).setText(user.getName());
				ImageView avatar = (ImageView) convertView.findViewById(R.id.member_avatar);
				avatar.setImageResource(R.drawable.default_avatar_v1);
				if (StringUtils.isNotBlank(user.getAvatar())) {
					imageFetcher.loadImage(user.getAvatar(), avatar);
				}
				return convertView;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = members.get(position);
				UserInfoActivityFactory.start(GroupPeopleInfoActivity.this, user.getId(), user.getAvatar(),
						user.getName(), false);
			}
		});

		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<User>>() {
			@Override
			protected List<User> doInBackground(Void... params) {
				try {
					return application.getZhiyueModel().getGroupMembers(taskId, "0", PAGE_SIZE);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<User> result) {
				progressBar.setVisibility(View.INVISIBLE);
				if (result == null) {
					notice(getString(R.string.chatting_group_fail));
					return;
				}
				members = result;
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}
}
