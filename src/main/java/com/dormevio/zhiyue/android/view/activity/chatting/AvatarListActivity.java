/*
 * Generic base for list screens of items of type T. onCreate sets up the layout, an image fetcher
 * and a ListView backed by the inner adapter over items, while subclasses supply fetch, bind and
 * open. load shows the header progress bar and runs fetch on a background thread. Back on the main
 * thread, it either shows the failText notice or swaps in the new list. Subclasses decide when to
 * call load, and bind can use bindRow to fill in a row's title and avatar.
 */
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
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像列表（会话列表、群成员）: 后台取列表，一行一个头像与标题，点一行打开它
 */
abstract class AvatarListActivity<T> extends FrameActivityBase {

	// 取列表失败时的提示
	final int failText;
	ZhiyueApplication application;
	ZhiyueScopedImageFetcher imageFetcher;
	ProgressBar progressBar;
	/**
	 * Starts empty so the adapter can be attached before the first load; show replaces the list
	 * rather than adding to it.
	 */
	List<T> items = new ArrayList<T>();

	final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so bind must set every view it touches.
				convertView = getLayoutInflater().inflate(R.layout.chatting_task_item, parent, false);
			}
			bind(convertView, items.get(position));
			return convertView;
		}
	};

	/**
	 * failText is a string resource id.
	 */
	AvatarListActivity(int failText) {
		this.failText = failText;
	}

	/** 后台线程上取列表 */
	abstract List<T> fetch() throws Exception;

	abstract void bind(View row, T item);

	abstract void open(T item);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_task_list);
		application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();
		progressBar = (ProgressBar) findViewById(R.id.header_progress);
		ListView list = (ListView) findViewById(R.id.task_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(items.get(position));
			}
		});
	}

	void load() {
		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... params) {
				try {
					return fetch();
				} catch (Exception e) {
					// Any exception becomes null, which onPostExecute shows as the failText
					// notice; a fetch that returns null shows the same notice.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<T> result) {
				// INVISIBLE keeps the progress bar's space in the header.
				progressBar.setVisibility(View.INVISIBLE);
				if (result == null) {
					notice(getString(failText));
				} else {
					show(result);
				}
			}
		}.execute();
	}

	void show(List<T> list) {
		// The list returned by fetch is used as it is, not copied.
		items = list;
		adapter.notifyDataSetChanged();
	}

	/** 一行的标题与头像 */
	void bindRow(View row, String title, String avatar) {
		((TextView) row.findViewById(R.id.task_title)).setText(title);
		ImageView view = (ImageView) row.findViewById(R.id.task_avatar);
		// The default avatar goes in first, so a recycled row does not keep the previous item's
		// picture; a blank avatar keeps the default.
		view.setImageResource(R.drawable.default_avatar_v1);
		if (StringUtils.isNotBlank(avatar)) {
			imageFetcher.loadImage(avatar, view);
		}
	}
}
