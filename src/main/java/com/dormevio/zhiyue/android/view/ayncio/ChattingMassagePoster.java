/*
 * Sends chat messages and shows a local placeholder first. Each post method builds a placeholder
 * marked sending. post adds it to the manager, tells the callback, and uploads it by type in the
 * background with the newest id known before the send. On success the placeholder is replaced by
 * the server's page, which can also carry messages others sent meanwhile. On failure the
 * placeholder stays, marked failed, for resend or discard.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 发送消息: 先放一条本地占位消息，发送成功后换成服务器保存的那条（连同其间别人发来的），
 * 失败的留在列表里标为失败，可以重发或删掉。
 */
public class ChattingMassagePoster {

	private static final String TAG = "ChattingMassagePoster";

	public interface Callback {
		void onPostFinished(ChattingMessage message, Exception e);

		void onAddFackMessage(ChattingMessage message);
	}

	final ChattingMessageManager manager;

	public ChattingMassagePoster(ChattingMessageManager manager) {
		this.manager = manager;
	}

	public void postText(String taskId, String text, Callback callback) {
		ChattingMessage message = placeholder(taskId, ChattingMessage.TYPE_TEXT);
		message.setTextMessage(text);
		post(message, null, callback);
	}

	public void postAudio(String taskId, String path, int seconds, Callback callback) {
		ChattingMessage message = placeholder(taskId, ChattingMessage.TYPE_AUDIO);
		message.setLocalPath(path);
		message.setSeconds(seconds);
		post(message, null, callback);
	}

	public void postImage(String taskId, String path, int rotate, Callback callback) {
		ChattingMessage message = placeholder(taskId, ChattingMessage.TYPE_IMAGE);
		message.setLocalPath(path);
		message.setRotate(rotate);
		post(message, null, callback);
	}

	public void postSticker(String taskId, Sticker sticker, Callback callback) {
		ChattingMessage message = placeholder(taskId, ChattingMessage.TYPE_STICKER);
		message.setImage(sticker.getIcon());
		post(message, sticker, callback);
	}

	/**
	 * 重发一条发送失败的消息
	 */
	public void resend(ChattingMessage message, Callback callback) {
		Sticker sticker = null;
		// post stored the sticker's id in the text field, so that id and the image rebuild the
		// Sticker to send again.
		if (message.getType() == ChattingMessage.TYPE_STICKER) {
			sticker = new Sticker();
			sticker.setId(message.getTextMessage());
			sticker.setIcon(message.getImage());
		}
		// The failed copy is taken out first because post adds the message again at the end, with
		// a fresh after cursor.
		manager.replaceMessage(message, null);
		message.setFailed(false);
		message.setSending(true);
		post(message, sticker, callback);
	}

	/**
	 * 丢掉一条发送失败的消息
	 */
	public void discard(ChattingMessage message, Callback callback) {
		manager.replaceMessage(message, null);
		// The removal is reported through the same callback that additions use, passing the
		// discarded message.
		callback.onAddFackMessage(message);
	}

	private ChattingMessage placeholder(String taskId, int type) {
		ChattingMessage message = new ChattingMessage();
		message.setTaskid(taskId);
		message.setType(type);
		message.setUserId(manager.getUserId());
		message.setPostTime(System.currentTimeMillis());
		message.setSending(true);
		return message;
	}

	private void post(final ChattingMessage message, final Sticker sticker, final Callback callback) {
		if (sticker != null) {
			// 重发时要用的表情 id
			message.setTextMessage(sticker.getId());
		}
		// Read before the placeholder is added, so the server returns everything newer than what
		// the list already held.
		final String after = manager.getNewestId();
		manager.addMessage(message);
		// Called synchronously, before any network work starts.
		callback.onAddFackMessage(message);

		new AsyncTask<Void, Void, ChattingMessages>() {
			Exception exception;

			@Override
			protected ChattingMessages doInBackground(Void... params) {
				ZhiyueModel model = manager.getZhiyueModel();
				String taskId = message.getTaskid();
				try {
					switch (message.getType()) {
					case ChattingMessage.TYPE_AUDIO:
						return model.postChattingAudio(taskId, message.getLocalPath(), message.getSeconds(), after);
					case ChattingMessage.TYPE_IMAGE:
						return model.postChattingImage(taskId, message.getLocalPath(), message.getRotate(), after);
					case ChattingMessage.TYPE_STICKER:
						return model.postChattingSticker(taskId, sticker, after);
					// Any type other than audio, image or sticker is sent as text.
					default:
						return model.postChattingText(taskId, message.getTextMessage(), after);
					}
				} catch (Exception e) {
					Log.d(TAG, "post failed: " + e);
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ChattingMessages page) {
				ChattingMessage posted = null;
				if (page != null && page.getMessages() != null) {
					for (ChattingMessage one : page.getMessages()) {
						// The server's next cursor is taken as the id of the message just saved;
						// if several match, the loop keeps the last one.
						if ((one.getId() + "").equals(page.getNext())) {
							posted = one;
						}
					}
				}
				// No page, no messages or no match all count as failure: the placeholder stays in
				// the list, no longer sending and marked failed. The callback gets null and the
				// exception, which is null when the call returned without throwing.
				if (posted == null) {
					message.setSending(false);
					message.setFailed(true);
					callback.onPostFinished(null, exception);
					return;
				}
				// The placeholder is removed and the page merged without replacing the list, so
				// earlier messages stay.
				manager.replaceMessage(message, null);
				manager.addNewer(page, false);
				callback.onPostFinished(posted, null);
			}
		}.execute();
	}
}
