package com.dormevio.zhiyue.android.utils.umeng;

import com.dormevio.zhiyue.android.utils.Log;

/**
 * Stand-in for the ad host (Umeng): no ad network is reached, so there is never an ad to show.
 */
public class UmengAdFetcher {

	private static final String TAG = "UmengAdFetcher";

	/** the next ad, or null when there is none */
	public AdItem getNext() {
		Log.d(TAG, "getNext(): no ad host");
		// Always null, so callers must handle the no-ad case.
		return null;
	}
}
