/*
 * like first checks for a signed-in user. It then reads the article's current liked flag to choose
 * between likeArticle and unlikeArticle, and calls the model on a background thread. Back on the
 * main thread, it updates the article's stats and the LikeView only when the server returns code
 * 0. The button is disabled from the start of the request until its result, so a second tap cannot
 * send a second request while one is pending.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.app.Activity;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;

/**
 * 赞/取消赞: flips the viewer's like of an article on the server, then its UserStat, ArticleStat
 * and the like button. A signed-out user is sent to the login screen first.
 */
public class LikeViewController {

	private static final String TAG = "LikeViewController";

	final Activity activity;
	final LikeView likeView;
	final ZhiyueModel zhiyueModel;

	public LikeViewController(Activity activity, LikeView likeView, ZhiyueModel zhiyueModel) {
		this.activity = activity;
		this.likeView = likeView;
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * @param autoShare a like is also shared to the user's bound accounts
	 */
	public void like(final Article article, final boolean autoShare) {
		User user = zhiyueModel.getUser();
		if (user == null || user.isAnonymous()) {
			Notice.notice(activity, activity.getString(R.string.like_need_login));
			UserLoginActivity.start(activity);
			return;
		}
		// A liked value of 1 means already liked, so this tap sends an unlike; any other value
		// sends a like.
		final boolean unlike = article.getUserStat().getLiked() == 1;
		likeView.setEnabled(false);
		new AsyncTask<Void, Void, ActionMessage>() {
			// Set on the background thread and read in onPostExecute only for the log line.
			Exception exception;

			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return unlike ? zhiyueModel.unlikeArticle(article.getId())
							: zhiyueModel.likeArticle(article.getId(), autoShare);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage message) {
				// Re-enabled before the result is checked, so the button is tappable again after
				// both failure and success.
				likeView.setEnabled(true);
				// A null message, from an exception, and any non-zero code both count as failure.
				// The server's text is shown when it is not blank; otherwise the generic
				// like_failed string is shown.
				if (message == null || message.getCode() != 0) {
					Log.d(TAG, "like failed: " + exception);
					Notice.notice(activity, message != null && StringUtils.isNotBlank(message.getMessage())
							? message.getMessage() : activity.getString(R.string.like_failed));
					return;
				}
				UserStat userStat = article.getUserStat();
				ArticleStat stat = article.getStat();
				// Local state changes only after success, so a failed request leaves the liked
				// flag, the count and the icon as they were.
				userStat.setLiked(unlike ? 0 : 1);
				if (stat != null) {
					// Clamped at zero, so an unlike on a count of 0 stays at 0 rather than going
					// to -1. When there is no stat object, the count text is left untouched.
					stat.setLikeCount(Math.max(0, stat.getLikeCount() + (unlike ? -1 : 1)));
					likeView.setLikeCount(stat.getLikeCount());
				}
				if (unlike) {
					likeView.reset();
				} else {
					likeView.setLiked();
				}
			}
		}.execute();
	}
}
