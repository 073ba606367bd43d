package com.dormevio.zhiyue.android.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Base of the screens with the standard header (title, a left button, up to one right button);
 * the layouts call btnActionHeaderLeft / btnActionHeaderRight0 through android:onClick.
 */
public class FrameActivity extends FrameActivityBase {

	/**
	 * The method names must match the android:onClick names in the layouts. They are looked up by
	 * name at run time, so a rename breaks the click only when it happens.
	 */
	public interface FrameHeader1btn {
		void btnActionHeaderLeft(View v);
	}

	public interface FrameHeader2btn {
		void btnActionHeaderLeft(View v);

		void btnActionHeaderRight0(View v);
	}

	/** draggable false: the menu does not follow a swipe */
	public void initSlidingMenu(boolean draggable) {
		// Replaces any menu set earlier through initSlidingMenu().
		menu = new MenuSetter(this).initSlidingMenu(
				draggable ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
	}

	/** 标题, the left button's icon and the right button's text */
	public void initHeader2BtnSP(int titleStrRes, int leftIconRes, int rightStrRes) {
		((TextView) findViewById(R.id.header_title)).setText(titleStrRes);
		((ImageView) findViewById(R.id.btn_header_left)).setImageResource(leftIconRes);
		((TextView) findViewById(R.id.btn_header_right_0)).setText(rightStrRes);
	}

	/**
	 * Takes a string resource id. The String overload lives in FrameActivityBase.
	 */
	public void notice(int resId) {
		Notice.notice(this, resId);
	}
}
