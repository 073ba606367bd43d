package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Base of the app's screens: the sliding menu and the small helpers the screens share. The
 * application follows the resumed screen through its activity lifecycle callbacks.
 */
public class FrameActivityBase extends Activity {

	protected SlidingMenu menu;

	public void initSlidingMenu() {
		menu = new MenuSetter(this).initSlidingMenu();
	}

	public void notice(String msg) {
		Notice.notice(this, msg);
	}

	/**
	 * Returns this activity itself, as does getThisContext.
	 */
	public Activity getActivity() {
		return this;
	}

	public Context getThisContext() {
		return this;
	}

	/** 标题栏返回 (android:onClick of the headers): closes the screen */
	public void btnActionHeaderLeft(View v) {
		// android:onClick needs a public method taking one View. Subclasses override it to do more
		// than close.
		finish();
	}
}
