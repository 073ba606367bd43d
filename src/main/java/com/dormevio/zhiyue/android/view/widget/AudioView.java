/*
 * Drives the play, pause and continue buttons of one voice clip, keeping one of them or the
 * download progress bar in view. A subclass first fills the view fields with findAudioViews and
 * then calls registePlayEvent. A play click either plays a local path at once or downloads the
 * clip on a background task and hands the file to the player map. The map reports play, pause and
 * stop back through a listener, which switches the visible button, while pause and continue clicks
 * go straight to the map by clip id.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 一条语音的播放控件: 播放、暂停、继续与秒数；子类（列表的 ViewHolder）给这些字段赋值
 */
public class AudioView {

	private static final String TAG = "AudioView";

	protected TextView audioSecond;
	protected Button playButton;
	protected Button pauseButton;
	protected Button continueButton;
	protected ProgressBar progressBar;

	/** 控件取自一行里的语音栏（ids 同 vip_voice_field） */
	protected void findAudioViews(View row) {
		audioSecond = (TextView) row.findViewById(R.id.comment_length);
		playButton = (Button) row.findViewById(R.id.btn_play);
		pauseButton = (Button) row.findViewById(R.id.btn_pause);
		continueButton = (Button) row.findViewById(R.id.btn_continue);
		progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
	}

	public void setAudioLength(String length) {
		audioSecond.setText(length);
	}

	/**
	 * 播放按钮: 语音先下载到语音目录（local 为 true 时 audioId 就是本地文件），再交给 players 播放
	 */
	public void registePlayEvent(final Context context, final AudioPlayMap players, Object tag, final String audioId,
			final boolean local) {
		// Maps player state to the button offered next: playing shows pause, paused shows
		// continue, stopped shows play.
		final AudioPlayMap.PlayListener listener = new AudioPlayMap.PlayListener() {
			@Override
			public void onPlay() {
				show(pauseButton);
			}

			@Override
			public void onPause() {
				show(continueButton);
			}

			@Override
			public void onStop() {
				show(playButton);
			}
		};
		// Each registration starts from the play state, so a row set up again does not keep the
		// button of an earlier clip.
		show(playButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a local clip the id serves both as the player key and as the file path.
				if (local) {
					players.play(audioId, audioId, listener);
					return;
				}
				final ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
				// The spinner takes the play button's place during the download.
				progressBar.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				new AsyncTask<Void, Void, File>() {
					@Override
					protected File doInBackground(Void... params) {
						// A clip is cached as audioId + ".m4a" in the audio dir, for example
						// "a7.m4a" for id "a7", and an existing file is played without touching
						// the network.
						File file = new File(application.getSystemManager().getAppAudioDir(), audioId + ".m4a");
						if (file.isFile()) {
							return file;
						}
						// The download goes into a ".part" sibling and is renamed only when
						// getStream reports success, so the isFile check above never finds a
						// half-written clip.
						File part = new File(file.getPath() + ".part");
						try {
							OutputStream out = new FileOutputStream(part);
							boolean ok = application.getZhiyueModel().getStream(ZhiyueUrl.api("audio/file") + "?id=" + audioId,
									out);
							out.close();
							if (ok && part.renameTo(file)) {
								return file;
							}
						} catch (Exception e) {
							Log.d(TAG, "download " + audioId + " failed: " + e);
						}
						// Reached when getStream fails, the rename fails or an exception is
						// thrown; the partial file is removed and null signals failure.
						part.delete();
						return null;
					}

					@Override
					protected void onPostExecute(File file) {
						// onPostExecute runs on the main thread, which is why the views are only
						// touched here.
						progressBar.setVisibility(View.GONE);
						if (file == null) {
							// On failure the play button comes back so the user can try again.
							show(playButton);
							Notice.notice(context, "语音下载失败");
						} else {
							players.play(audioId, file.getPath(), listener);
						}
					}
				}.execute();
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				players.pause(audioId);
			}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				players.resume(audioId);
			}
		});
	}

	/** 三个按钮只显示一个 */
	private void show(View button) {
		// Hiding the progress bar here means any listener callback also ends a download's spinner.
		playButton.setVisibility(button == playButton ? View.VISIBLE : View.GONE);
		pauseButton.setVisibility(button == pauseButton ? View.VISIBLE : View.GONE);
		continueButton.setVisibility(button == continueButton ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(View.GONE);
	}
}
