package com.dormevio.zhiyue.android.view.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 个人页头部: the header background is half as high as the screen is wide; while the body
 * scrolls, its image follows at half speed and the intro over it fades out.
 */
public class ScrollShowBackgroundController {

	final View body;
	final View scrollImg;
	final View background;
	final View intro;

	public ScrollShowBackgroundController(View body, View scrollImg, View background, View intro) {
		this.body = body;
		this.scrollImg = scrollImg;
		this.background = background;
		this.intro = intro;
	}

	public void start(int screenWidthPx) {
		// For a screen 1080 px wide the header is 540 px high.
		final int height = screenWidthPx / 2;
		ViewGroup.LayoutParams params = background.getLayoutParams();
		params.height = height;
		background.setLayoutParams(params);
		body.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int y = body.getScrollY();
				// Half-speed parallax: at scrollY 200 the image moves 100 px.
				scrollImg.setTranslationY(y / 2f);
				// Alpha is 1 at y 0 and 0.5 at y 270 (height 540), and stays 0 from y 540 onward.
				intro.setAlpha(Math.max(0f, 1f - (float) y / height));
			}
		});
	}
}
