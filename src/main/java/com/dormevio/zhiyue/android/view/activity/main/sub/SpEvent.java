/*
 * Sets up the topic column as a MainListFrameEvent that fetches with a CardLinkFetcher and gives
 * the menu full-screen touch mode. It also keeps the list position across a recreation and ties
 * the shared image fetcher to the page's pause, resume and destroy.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 专题栏目 (SP): the topic's articles in a list that keeps its place across a recreation of the
 * page and stops its image loads while the page is paused.
 */
public class SpEvent extends MainListFrameEvent {

	/**
	 * Bundle key for the first visible list position.
	 */
	private static final String KEY_POSITION = "sp_position";

	public SpEvent(SlidingMenu menu, MainMeta metaData, MainFrameContext context, ViewGroup contentRoot,
			IMainFrameStatus frameStatus, Bundle savedInstanceState, int articleStatusChangeReq) {
		super(menu, new CardLinkFetcher(context.getZhiyueModel()), metaData, context, contentRoot, frameStatus,
				SlidingMenu.TOUCHMODE_FULLSCREEN, 3);
		if (savedInstanceState != null) {
			// -1 when the bundle has no saved position; the value is read by the base class.
			restorePosition = savedInstanceState.getInt(KEY_POSITION, -1);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// The position counts any header rows, as ListView positions do.
		outState.putInt(KEY_POSITION, listView.getRefreshableView().getFirstVisiblePosition());
	}

	public void onResume() {
		// Lets image tasks run normally again after onPause stopped them early.
		context.getImageFetcher().setExitTasksEarly(false);
	}

	public void onPause() {
		// While paused, image tasks are told to stop early and the cache is flushed.
		context.getImageFetcher().setExitTasksEarly(true);
		context.getImageFetcher().flushCache();
	}

	public void onDestroy() {
		// Cancels every pending load of the shared fetcher, not only this page's loads.
		context.getImageFetcher().cancelAll();
	}
}
