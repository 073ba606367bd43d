package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaRecorder;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录音: 麦克风录成 m4a (AAC) 文件
 */
public class AudioRecorder {

	private static final String TAG = "AudioRecorder";

	MediaRecorder recorder;
	File file;
	long startTime;

	/** 秒数的显示，如 12" */
	public static String formatSecond(int seconds) {
		return seconds + "\"";
	}

	public void start(File file) throws IOException {
		// A recording in progress is cancelled and its file deleted.
		cancel();
		this.file = file;
		// The file must have a parent directory; mkdirs does nothing when it already exists.
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start; another order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			release();
			// The recorder is released, and callers see only IOException.
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
		// Set only after start succeeded, so getSeconds counts from the real start.
		startTime = System.currentTimeMillis();
	}

	public boolean isRecording() {
		return recorder != null;
	}

	/** 已录的秒数 */
	public int getSeconds() {
		// Whole seconds, cut off: 2.9 s gives 2.
		return recorder == null ? 0 : (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	/**
	 * 停止录音，返回录下的文件（录失败时为 null）
	 */
	public File stop() {
		if (recorder == null) {
			return null;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 太短时 stop 会失败，文件不可用
			Log.d(TAG, "stop failed: " + e);
			release();
			// A failed stop leaves no usable file, so it is deleted.
			file.delete();
			return null;
		}
		release();
		// recorder is null from here, so isRecording is false and the file is the caller's.
		return file;
	}

	/** 停止并删掉录音 */
	public void cancel() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				Log.d(TAG, "cancel: " + e);
			}
			release();
			file.delete();
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
