package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.umeng.AdItem;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

/**
 * Stand-in for the ad host's banner under the article: it shows the ad item's picture (a 640x100
 * banner across the screen) and opens its link; with no ad it stays hidden. The items come from the
 * fetcher the caller asks (UmengAdFetcher.getNext).
 */
public class UmengAdView {

	private static final String TAG = "UmengAdView";

	final Activity activity;
	final Resources resources;
	final ZhiyueScopedImageFetcher imageFetcher;
	final ImageView adView;

	public UmengAdView(Activity activity, UmengAdFetcher adFetcher, Resources resources,
			ZhiyueScopedImageFetcher imageFetcher) {
		this.activity = activity;
		this.resources = resources;
		this.imageFetcher = imageFetcher;
		this.adView = (ImageView) activity.findViewById(R.id.ad_field);
	}

	public void initAdView(final AdItem item) {
		if (item == null || StringUtils.isBlank(item.getImageUrl())) {
			Log.d(TAG, "no ad");
			adView.setVisibility(View.GONE);
			return;
		}
		adView.getLayoutParams().height = resources.getDisplayMetrics().widthPixels * 100 / 640;
		adView.setVisibility(View.VISIBLE);
		imageFetcher.loadImage(item.getImageUrl(), adView);
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotBlank(item.getUrl())) {
					InternalBrowserFactory.start(activity, " ", item.getUrl(), false, true, null, true);
				}
			}
		});
	}
}
