/*
 * Offers a two-item dialog (refresh or follow) whose choice goes to the Callback, and sends the
 * follow request for the clip named in the activity's Intent. process() shows the LoadingView and
 * calls ZhiyueModel.userFollow off the UI thread. Back on the UI thread it hides the view, shows
 * the server's or the exception's message, and flips followChanged on each success.
 * getFollowChanged() lets the page report whether the follow state differs from when it opened.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.LoadingView;

/**
 * 栏目操作: follows or unfollows the page's clip on the server and remembers whether the follow
 * changed (the clip page's result code).
 */
public class ClipActionDialogController {

	private static final String TAG = "ClipActionDialogController";
	/** 关注的类型: a clip */
	static final String FOLLOW_TYPE_CLIP = "clip";

	public interface Callback {
		void onRequestRefresh(View btn);

		void onRequestFollow(View action);
	}

	private final Activity activity;
	private final ZhiyueModel zhiyueModel;
	private final LoadingView loadingView;
	private final Callback callback;
	/**
	 * Holds 0 or 1 and flips on each successful follow request, so an even number of successes
	 * leaves it at 0.
	 */
	private int followChanged = 0;

	public ClipActionDialogController(Activity activity, ZhiyueModel zhiyueModel, LoadingView loadingView,
			Callback callback) {
		this.activity = activity;
		this.zhiyueModel = zhiyueModel;
		this.loadingView = loadingView;
		this.callback = callback;
	}

	/** 栏目操作框: refresh the clip or follow it, through the callback */
	public void show() {
		new AlertDialog.Builder(activity).setItems(
				new String[] { activity.getString(R.string.clip_action_refresh), activity.getString(R.string.clip_action_follow) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's ListView is passed on as the view that triggered the
						// action.
						View action = ((AlertDialog) dialog).getListView();
						// Item 0 is refresh and any other index is follow, matching the order of
						// the two strings above.
						if (which == 0) {
							callback.onRequestRefresh(action);
						} else {
							callback.onRequestFollow(action);
						}
					}
				}).show();
	}

	/** 关注/取消关注 the clip of the page the activity shows */
	public void process() {
		MainMeta meta = MainActivityFactory.getMainMeta(activity.getIntent());
		// With no MainMeta, no clip id or an anonymous user, nothing is sent and no loading view
		// appears.
		if (meta == null || meta.getClipId() == null || zhiyueModel.isUserAnonymous()) {
			return;
		}
		final String clipId = meta.getClipId();
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				loadingView.show();
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return zhiyueModel.userFollow(FOLLOW_TYPE_CLIP, clipId);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				loadingView.hide();
				if (result instanceof ActionMessage) {
					// Only code 0 counts as a change, but any other code still shows the server's
					// message.
					if (((ActionMessage) result).getCode() == 0) {
						// 两次改变等于没变
						followChanged = followChanged == 0 ? 1 : 0;
					}
					Notice.notice(activity, ((ActionMessage) result).getMessage());
				} else {
					Log.d(TAG, "follow " + clipId + " failed: " + result);
					Notice.notice(activity, ((Exception) result).getMessage());
				}
			}
		}.execute();
	}

	/** 1 when the follow of the clip changed on this page, else 0 */
	public int getFollowChanged() {
		return followChanged;
	}
}
