package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.umeng.AdItem;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;

/**
 * Stand-in for the ad host's banner under the article: with no ad host there is no ad item
 * (UmengAdFetcher.getNext), so the banner field stays hidden.
 */
public class UmengAdView {

	final View adView;

	public UmengAdView(Activity activity, UmengAdFetcher adFetcher, Resources resources,
			ZhiyueScopedImageFetcher imageFetcher) {
		this.adView = activity.findViewById(R.id.ad_field);
	}

	/**
	 * Whatever item is passed, null included, the banner field is hidden.
	 */
	public void initAdView(AdItem item) {
		adView.setVisibility(View.GONE);
	}
}
