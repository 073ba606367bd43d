/*
 * Shows a loading hint while ZhiyueModel.startup() runs on an AsyncTask, then either opens the
 * home page or shows an error with a retry button that runs the same load again. The background
 * step hands back either the AppStartup or the exception it hit. onPostExecute, back on the main
 * thread, chooses between the two outcomes. The clip list it checks is read from the model after
 * startup, not from the result.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

/**
 * 启动页: loads the start-up data (the user and the app's clips) through the model, then opens the
 * home page on the first clip. A failure shows its reason and a retry button.
 */
public class SplashActivity extends FrameActivityBase {

	private static final String TAG = "SplashActivity";

	private TextView hint;
	private View retry;
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		hint = (TextView) findViewById(R.id.splash_hint);
		retry = findViewById(R.id.splash_retry);
		progress = findViewById(R.id.splash_progress);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStartup();
			}
		});
		loadStartup();
	}

	private void loadStartup() {
		final ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		// Each attempt, the first or a retry, resets the screen to its loading state before it
		// starts.
		hint.setText(R.string.splash_loading);
		retry.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					return model.startup();
				} catch (Exception e) {
					// The exception is returned as the result rather than thrown, so onPostExecute
					// can report it on the main thread.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// The screen may have been left while the task ran; in that case nothing is shown
				// or started.
				if (isFinishing()) {
					return;
				}
				// The checks run in order and the first failing one sets the error: an exception
				// gives the network message, a non-zero result code gives the server's message,
				// and a missing or empty clip list gives the no-clip message.
				String error = null;
				if (result instanceof Exception) {
					Log.d(TAG, "startup failed: " + result);
					error = getString(R.string.splash_error_network);
				} else if (((AppStartup) result).getResult() != 0) {
					error = ((AppStartup) result).getMessage();
				} else if (model.getAppClips() == null || model.getAppClips().size() == 0) {
					error = getString(R.string.splash_error_no_clip);
				}
				if (error != null) {
					progress.setVisibility(View.GONE);
					// A blank server message falls back to the network message, so the hint has
					// text even when the server sent none.
					hint.setText(StringUtils.isNotBlank(error) ? error : getString(R.string.splash_error_network));
					retry.setVisibility(View.VISIBLE);
				} else {
					openHome(model.getAppClips());
				}
			}
		}.execute();
	}

	/** 首页: the first clip of the app */
	private void openHome(ClipMetaList clips) {
		// The list is not empty here, because loadStartup opens the home page only after checking
		// that.
		ClipMeta clip = clips.get(0);
		MainMeta meta = new MainMeta();
		meta.setMain(true);
		meta.setClipId(clip.getId());
		meta.setTitle(((ZhiyueApplication) getApplication()).getAppChName());
		meta.setShowType(clip.getShowType());
		meta.setSub(clip.getSub());
		meta.setTags(clip.getTags());
		// 从通知进入: the home page opens what the push points at
		meta.setNoticeType(SplashActivityFactory.getNoticeType(getIntent()));
		meta.setPushJson(SplashActivityFactory.getPushJson(getIntent()));
		MainActivityFactory.startMainFrameNotOnlyPush(this, meta);
		// Finished so that back from the home page does not return to the splash screen.
		finish();
	}
}
