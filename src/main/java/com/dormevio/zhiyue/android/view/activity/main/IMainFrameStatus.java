package com.dormevio.zhiyue.android.view.activity.main;

/**
 * Whether a head refresh (the header's refresh button) runs on the current page.
 */
public class IMainFrameStatus {

	/**
	 * Read and written only under this object's lock.
	 */
	private boolean refreshing = false;

	/** test and set: true when no refresh ran and one is now marked running */
	public synchronized boolean ifNotRefreshingThenSetRefreshing() {
		// The check and the set happen under one lock, so two callers can never both start a
		// refresh.
		if (refreshing) {
			return false;
		}
		refreshing = true;
		return true;
	}

	public synchronized void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public synchronized boolean headRefreshing() {
		return refreshing;
	}
}
