/*
 * Drives one AudioRecorder from the touch events of a hold-to-talk button. Touching down starts a
 * new file in the given directory, moving above the button's top edge switches to cancel mode,
 * lifting the finger posts the recording and a system cancel throws it away. Two overlay layouts
 * show whether the gesture will send or cancel. setAudioMessagePoster must be called to attach the
 * touch listener, and setCancelling and finish do nothing while the recorder is not recording.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话: 按下开始录音，上滑取消，松开发送（太短的不发）
 */
public class AudioRecorderView {

	private static final String TAG = "AudioRecorderView";

	public interface AudioMessagePoster {
		void post(String filePath, int seconds);
	}

	/**
	 * A recording whose getSeconds is below this value is thrown away; with 1, a hold that reports
	 * 0 seconds is dropped.
	 */
	static final int MIN_SECONDS = 1;

	final View voiceButton;
	final RelativeLayout recordingAnim;
	final RelativeLayout recordingCancel;
	final AudioRecorder recorder = new AudioRecorder();
	/**
	 * True while the finger is above the button; finish reads it to discard the recording instead
	 * of posting it.
	 */
	boolean cancelling;

	public AudioRecorderView(View voiceButton, RelativeLayout recordingAnim, RelativeLayout recordingCancel) {
		this.voiceButton = voiceButton;
		this.recordingAnim = recordingAnim;
		this.recordingCancel = recordingCancel;
	}

	/**
	 * 录音存到 dir 下，文件名以 prefix 开头
	 */
	void setAudioMessagePoster(final File dir, final String prefix, final AudioMessagePoster poster) {
		voiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					// The name is the prefix plus the current time in milliseconds, so each press
					// writes a new file; the prefix 42_ gives 42_, then the time, then .m4a.
					start(new File(dir, prefix + System.currentTimeMillis() + ".m4a"));
					return true;
				case MotionEvent.ACTION_MOVE:
					// 手指移出按钮上方就是要取消
					setCancelling(event.getY() < 0);
					return true;
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					finish(poster);
					return true;
				case MotionEvent.ACTION_CANCEL:
					v.setPressed(false);
					// A system cancel is treated like sliding up, so the recording is thrown away.
					setCancelling(true);
					finish(poster);
					return true;
				}
				return false;
			}
		});
	}

	void start(File file) {
		try {
			recorder.start(file);
		} catch (IOException e) {
			Log.d(TAG, "record failed: " + e);
			Notice.notice(voiceButton.getContext(), "无法录音");
			return;
		}
		// Reached only after a successful start, so a failed start leaves the cancel flag and the
		// overlays as they were.
		cancelling = false;
		recordingAnim.setVisibility(View.VISIBLE);
		recordingCancel.setVisibility(View.GONE);
	}

	void setCancelling(boolean cancel) {
		if (!recorder.isRecording()) {
			return;
		}
		cancelling = cancel;
		recordingAnim.setVisibility(cancel ? View.GONE : View.VISIBLE);
		recordingCancel.setVisibility(cancel ? View.VISIBLE : View.GONE);
	}

	void finish(AudioMessagePoster poster) {
		// The overlays are hidden first, so they disappear even when no recording is running.
		recordingAnim.setVisibility(View.GONE);
		recordingCancel.setVisibility(View.GONE);
		if (!recorder.isRecording()) {
			return;
		}
		if (cancelling) {
			recorder.cancel();
			return;
		}
		int seconds = recorder.getSeconds();
		// A recording that is too short is cancelled rather than stopped, so no file reaches the
		// poster.
		if (seconds < MIN_SECONDS) {
			recorder.cancel();
			Notice.notice(voiceButton.getContext(), "说话时间太短");
			return;
		}
		File file = recorder.stop();
		// When stop returns null, nothing is posted.
		if (file != null) {
			poster.post(file.getAbsolutePath(), seconds);
		}
	}
}
