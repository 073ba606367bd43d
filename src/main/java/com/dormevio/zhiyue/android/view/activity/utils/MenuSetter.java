package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;

import com.slidingmenu.lib.SlidingMenu;

/**
 * The sliding menu of a screen other than the home page (no menu view of its own).
 */
public class MenuSetter {

	private final Activity activity;

	public MenuSetter(Activity activity) {
		this.activity = activity;
	}

	public SlidingMenu initSlidingMenu() {
		// Full-screen touch mode lets a swipe anywhere on the screen open the menu.
		return initSlidingMenu(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * touchMode is one of the SlidingMenu TOUCHMODE_ constants.
	 */
	public SlidingMenu initSlidingMenu(int touchMode) {
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setTouchModeAbove(touchMode);
		return menu;
	}
}
