package com.dormevio.zhiyue.android.utils.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * 播放视频: hands a video URL to the system's player.
 */
public class VideoPlayer {

	private static final String TAG = "VideoPlayer";

	public static void startPlay(String url, Activity activity) {
		Log.d(TAG, "startPlay " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// With no such app, startActivity throws. The user gets a notice instead of a crash.
			Notice.notice(activity, "没有可以播放视频的应用");
		}
	}
}
