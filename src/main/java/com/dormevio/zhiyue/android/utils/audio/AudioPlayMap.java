package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaPlayer;

import com.dormevio.zhiyue.android.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个界面的语音播放器，按语音 id；同时只放一个
 */
public class AudioPlayMap {

	private static final String TAG = "AudioPlayMap";

	/** 播放状态的变化 */
	public interface PlayListener {
		void onPlay();

		void onPause();

		void onStop();
	}

	final Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();
	final Map<String, PlayListener> listeners = new HashMap<String, PlayListener>();

	/**
	 * 从头播放一个本地文件（别的停掉）
	 */
	public void play(final String audioId, String path, PlayListener listener) {
		// Keys are copied first because stop removes them from the map; at most one player is left
		// running.
		for (String id : players.keySet().toArray(new String[0])) {
			stop(id);
		}
		MediaPlayer player = new MediaPlayer();
		// Stored before prepare, so a failure's stop(audioId) releases this player and calls
		// onStop.
		players.put(audioId, player);
		listeners.put(audioId, listener);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A finished clip is removed and released, so resume then does nothing and the
				// next play starts from the start.
				stop(audioId);
			}
		});
		try {
			player.setDataSource(path);
			// prepare blocks the calling thread until the file is ready.
			player.prepare();
			player.start();
			// A null listener ends in the catch, and the clip is stopped.
			listener.onPlay();
		} catch (Exception e) {
			Log.d(TAG, "play " + path + " failed: " + e);
			stop(audioId);
		}
	}

	public void pause(String audioId) {
		MediaPlayer player = players.get(audioId);
		// onPause is called only when a playing clip is paused.
		if (player != null && player.isPlaying()) {
			player.pause();
			listeners.get(audioId).onPause();
		}
	}

	/** 暂停后继续 */
	public void resume(String audioId) {
		MediaPlayer player = players.get(audioId);
		if (player != null) {
			player.start();
			listeners.get(audioId).onPlay();
		}
	}

	public void stop(String audioId) {
		MediaPlayer player = players.remove(audioId);
		PlayListener listener = listeners.remove(audioId);
		if (player != null) {
			try {
				// stop throws on a player that never prepared; release still runs.
				player.stop();
			} catch (IllegalStateException e) {
				Log.d(TAG, "stop: " + e);
			}
			player.release();
		}
		if (listener != null) {
			listener.onStop();
		}
	}

	/** 停掉并释放全部播放器 */
	public void recycle() {
		for (String id : players.keySet().toArray(new String[0])) {
			stop(id);
		}
	}
}
