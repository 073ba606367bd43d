package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页侧滑菜单: the user entry (VIP centre), the app's clips, chat. Row types are the navigation
 * types of {@link #navigate(int, int)}.
 */
public class MainMenuController {

	static final int TYPE_USER = 1;
	static final int TYPE_APP = 2;
	static final int TYPE_SECTION = 3;
	public static final int TYPE_CLIP = 5;
	static final int TYPE_CHATTING = 6;

	private final Activity activity;
	private final SlidingMenu menu;
	private final MenuAction menuAction;
	private final boolean needHeader;
	private final boolean needFooter;
	private final boolean needAppHeader;
	private final ListView listView;
	private final List<Row> rows = new ArrayList<Row>();
	private final MenuAdapter adapter = new MenuAdapter();

	private static class Row {
		final int type;
		final String text;
		final ClipMeta clip;

		Row(int type, String text, ClipMeta clip) {
			this.type = type;
			this.text = text;
			this.clip = clip;
		}
	}

	public MainMenuController(Activity activity, SlidingMenu menu, MenuAction menuAction, boolean needHeader,
			boolean needFooter, boolean needAppHeader) {
		this.activity = activity;
		this.menu = menu;
		this.menuAction = menuAction;
		this.needHeader = needHeader;
		this.needFooter = needFooter;
		this.needAppHeader = needAppHeader;

		View menuView = activity.getLayoutInflater().inflate(R.layout.main_menu, null);
		listView = (ListView) menuView.findViewById(R.id.menu_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClicked(rows.get(position), position);
			}
		});
		refreshMenuItem();
		menu.setMenu(menuView);
		menu.attachToActivity(activity);
	}

	private void onRowClicked(Row row, int position) {
		switch (row.type) {
		case TYPE_USER:
			menuAction.gotoVipCenter();
			break;
		case TYPE_CLIP:
			if (isHomeClip(row.clip)) {
				// 首页就是第一个栏目
				navigate(TYPE_CLIP, position);
				closeMenu();
			} else {
				menuAction.gotoClip(row.clip, false);
			}
			break;
		case TYPE_CHATTING:
			menuAction.gotoChatting(null);
			break;
		default:
			break;
		}
	}

	private boolean isHomeClip(ClipMeta clip) {
		ClipMetaList clips = getModel().getAppClips();
		return clips != null && clips.size() > 0 && clips.get(0).getId().equals(clip.getId());
	}

	private ZhiyueModel getModel() {
		return ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
	}

	public void toggleMenu() {
		menu.toggle();
	}

	/** true when an open menu was closed */
	public boolean closeMenu() {
		if (menu.isMenuShowing()) {
			menu.toggle();
			return true;
		}
		return false;
	}

	/** 重建菜单项 (the user and the clips may have changed) */
	public void refreshMenuItem() {
		rows.clear();
		if (needHeader) {
			User user = getModel().getUser();
			String name = user == null || user.isAnonymous() ? activity.getString(R.string.login)
					: user.getName();
			rows.add(new Row(TYPE_USER, name, null));
		}
		if (needAppHeader) {
			rows.add(new Row(TYPE_APP, ((ZhiyueApplication) activity.getApplication()).getAppChName(), null));
		}
		rows.add(new Row(TYPE_SECTION, activity.getString(R.string.menu_clips), null));
		ClipMetaList clips = getModel().getAppClips();
		if (clips != null) {
			for (ClipMeta clip : clips) {
				rows.add(new Row(TYPE_CLIP, clip.getName(), clip));
			}
		}
		if (needFooter) {
			rows.add(new Row(TYPE_CHATTING, activity.getString(R.string.chatting_task_list), null));
		}
		adapter.notifyDataSetChanged();
	}

	/** 选中菜单项: the row at position when it is of the type */
	public void navigate(int type, int position) {
		if (position >= 0 && position < rows.size() && rows.get(position).type == type) {
			listView.setItemChecked(position, true);
		}
	}

	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return rows.get(position).type != TYPE_SECTION && rows.get(position).type != TYPE_APP;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isEnabled(position) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean enabled = isEnabled(position);
			TextView view = (TextView) (convertView != null ? convertView
					: activity.getLayoutInflater().inflate(enabled ? R.layout.main_menu_item
							: R.layout.main_menu_section, parent, false));
			view.setText(rows.get(position).text);
			return view;
		}
	}
}
