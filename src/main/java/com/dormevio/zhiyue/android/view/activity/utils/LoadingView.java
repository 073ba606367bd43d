/*
 * Toggles a header between a progress bar and a refresh button so that one shows while the other
 * is gone. Either view may be null, and show() and hide() then skip it.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

/**
 * The header's loading state: while loading, the progress takes the refresh button's place.
 */
public class LoadingView {

	private ImageButton refreshView;
	private final ProgressBar progressBar;

	public LoadingView(ImageButton refreshView, ProgressBar progressBar) {
		this.refreshView = refreshView;
		this.progressBar = progressBar;
	}

	/**
	 * The old button's visibility is left as it was. The new one is hidden only while the progress
	 * bar is visible; otherwise it keeps whatever state the caller gave it.
	 */
	public void setRefreshView(ImageButton refreshView) {
		this.refreshView = refreshView;
		// 正在加载时保持隐藏
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			refreshView.setVisibility(View.GONE);
		}
	}

	public void show() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (refreshView != null) {
			refreshView.setVisibility(View.GONE);
		}
	}

	public void hide() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (refreshView != null) {
			refreshView.setVisibility(View.VISIBLE);
		}
	}
}
