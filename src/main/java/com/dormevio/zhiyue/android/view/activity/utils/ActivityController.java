package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * The logic of a screen, hosted by an Activity that forwards its lifecycle. Standalone (parent null)
 * it owns the activity's content; embedded it works inside the parent view of another screen.
 */
public abstract class ActivityController {

	protected Activity activity;
	private final ViewGroup parent;

	public ActivityController(Activity activity, ViewGroup parent) {
		this.activity = activity;
		this.parent = parent;
	}

	/**
	 * Returns false when the screen cannot be built. VipCenterActivity then finishes. arg is the
	 * host's extra and may be null.
	 */
	public abstract boolean onCreate(Bundle savedInstanceState, Object arg);

	public void onResume(Object arg, boolean backFromViewTop) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** true when the key was handled here */
	public boolean onKeyDownChild(int keyCode, KeyEvent event) {
		return false;
	}

	/** sets the screen's result before the host finishes */
	public void finish() {
	}

	/**
	 * The base returns false. Hosts that guard on this therefore skip onResume and onDestroy until
	 * a subclass reports true.
	 */
	public boolean isCreated() {
		return false;
	}

	/** whether the screen may be entered now */
	public boolean checkin() {
		return true;
	}

	/**
	 * An embedded screen looks ids up only inside its parent view, so it never finds the host
	 * screen's views. A standalone screen searches the whole activity.
	 */
	public View findViewById(int id) {
		if (parent != null) {
			return parent.findViewById(id);
		}
		return activity.findViewById(id);
	}

	public Activity getActivity() {
		return activity;
	}

	public Application getApplication() {
		return activity.getApplication();
	}

	public Context getApplicationContext() {
		return activity.getApplicationContext();
	}

	public Resources getResources() {
		return activity.getResources();
	}

	public String getString(int resId) {
		return activity.getString(resId);
	}

	/** 独立页面才有侧滑菜单 */
	public boolean isNeedSlideMenu() {
		return parent == null;
	}

	/** 独立页面可以关闭 */
	public boolean isNeedFinish() {
		return parent == null;
	}

	public boolean userAnonymous() {
		// Assumes the application is a ZhiyueApplication. Any other Application fails the cast.
		return ((ZhiyueApplication) getApplication()).getZhiyueModel().isUserAnonymous();
	}

	public void notice(String msg) {
		Notice.notice(activity, msg);
	}

	public void notice(int resId) {
		Notice.notice(activity, resId);
	}
}
