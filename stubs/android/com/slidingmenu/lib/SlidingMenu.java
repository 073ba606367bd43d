package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: a FrameLayout
 * that holds the activity's content and a menu view beside it. The menu shows, hides and toggles, by
 * a call or by a horizontal swipe that the touch mode allows (not over an ignored view). Only the
 * members the app calls.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	/** the margin mode's edge */
	private static final int MARGIN_DP = 24;

	/** 0 = margin (the callers pass the literal), TOUCHMODE_FULLSCREEN, TOUCHMODE_NONE */
	private int touchModeAbove = 0;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final FrameLayout content;
	private View menu;
	private boolean menuShowing = false;
	private float downX;
	private float downY;
	private boolean tracking = false;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void addIgnoredView(View v) {
		if (v != null && !ignoredViews.contains(v)) {
			ignoredViews.add(v);
		}
	}

	public void removeIgnoredView(View v) {
		ignoredViews.remove(v);
	}

	/** the menu view, laid beside the content on the left, hidden at first */
	public void setMenu(View v) {
		menu = v;
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
		addView(menu, new LayoutParams(width, LayoutParams.MATCH_PARENT));
		menu.setVisibility(View.GONE);
	}

	/** moves the activity's content view into this menu and puts the menu in its place */
	public void attachToActivity(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		while (root.getChildCount() > 0) {
			View child = root.getChildAt(0);
			root.removeViewAt(0);
			content.addView(child);
		}
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 滑动打开/关闭: a horizontal swipe over the content, as the touch mode allows */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menu == null || touchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
			tracking = !isIgnored(ev) && (menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= margin);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				return false;
			}
			float dx = ev.getX() - downX;
			float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
			if (Math.abs(dx) > slop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)
					&& (dx > 0) != menuShowing) {
				tracking = false;
				toggle();
				return true;
			}
			return false;
		default:
			tracking = false;
			return false;
		}
	}

	private boolean isIgnored(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : ignoredViews) {
			if (v.isShown() && v.getGlobalVisibleRect(rect)
					&& rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private void showMenu() {
		menuShowing = true;
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
			menu.bringToFront();
			content.setTranslationX(menu.getLayoutParams().width);
		}
	}

	private void showContent() {
		menuShowing = false;
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
		content.setTranslationX(0);
	}

	/**
	 * Switches at once. The library's toggle() slides the menu open or shut with an animation.
	 */
	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}
}
