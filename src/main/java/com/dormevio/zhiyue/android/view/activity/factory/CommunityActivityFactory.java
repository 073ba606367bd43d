/*
 * Builds the Intent for CommunityActivity with title, back, post, load-more and user-id extras,
 * and the static getters read them back on the other side. When an extra is absent, back and
 * load-more default to true, post to false, and title and user id to null.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;

/**
 * 打开帖子列表 (one user's community posts).
 */
public class CommunityActivityFactory {

	/**
	 * Written in start and read by the getters below; renaming one on only one side makes the
	 * screen fall back to the defaults.
	 */
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_BACK = "back";
	static final String EXTRA_POST = "post";
	static final String EXTRA_LOAD_MORE = "load_more";
	static final String EXTRA_USER_ID = "user_id";

	/**
	 * back: the header's back button; post: a "new post" button; loadMore: the list pages on;
	 * finishSelf: the caller closes.
	 */
	public static void start(Activity activity, String title, boolean back, boolean post, boolean loadMore,
			String userId, ContribProvider.ContribType type, boolean finishSelf) {
		Intent intent = new Intent(activity, CommunityActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_BACK, back);
		intent.putExtra(EXTRA_POST, post);
		intent.putExtra(EXTRA_LOAD_MORE, loadMore);
		intent.putExtra(EXTRA_USER_ID, userId);
		activity.startActivity(intent);
		// finish runs only after startActivity, so the new screen is already requested when the
		// caller closes.
		if (finishSelf) {
			activity.finish();
		}
	}

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(EXTRA_TITLE);
	}

	public static boolean getBack(Intent intent) {
		return intent.getBooleanExtra(EXTRA_BACK, true);
	}

	public static boolean getPost(Intent intent) {
		return intent.getBooleanExtra(EXTRA_POST, false);
	}

	public static boolean getLoadMore(Intent intent) {
		return intent.getBooleanExtra(EXTRA_LOAD_MORE, true);
	}

	public static String getUserId(Intent intent) {
		return intent.getStringExtra(EXTRA_USER_ID);
	}
}
