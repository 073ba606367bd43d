/*
 * Builds the long-press menu for one chat message. `show` fills `actions` with string resource ids
 * that fit the message's state, turns them into labels, and maps the tapped index back to an id to
 * choose what to do. A message that is still sending gets no menu. A failed message offers resend,
 * and its delete goes through the poster. Other messages offer copy or save depending on type, and
 * their delete goes to the `MessageActionCallback`. Saving an image copies the fetcher's disk copy
 * into `imageDir` in an AsyncTask.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 长按一条消息的菜单: 复制、保存图片、删除；发送失败的可以重发
 */
public class MessageDialog {

	public interface MessageActionCallback {
		void onMessageRemoved(long id);
	}

	final Activity activity;
	final ChattingMassagePoster poster;
	final ChattingMassagePoster.Callback postCallback;

	public MessageDialog(Activity activity, ChattingMassagePoster poster, ChattingMassagePoster.Callback postCallback) {
		this.activity = activity;
		this.poster = poster;
		this.postCallback = postCallback;
	}

	/**
	 * imageDir: 保存图片的目录
	 */
	public void show(final ChattingMessage message, final MessageActionCallback callback, final String imageDir) {
		// A message still in flight gets no menu at all.
		if (message.isSending()) {
			return;
		}
		// Holds resource ids in display order, so `which` indexes it directly. For a failed
		// message, [resend, delete], tapping 1 gives `btn_delete`.
		final List<Integer> actions = new ArrayList<Integer>();
		// A failed message offers resend instead of copy or save, whatever its type.
		if (message.isFailed()) {
			actions.add(R.string.chatting_resend);
		} else if (message.getType() == ChattingMessage.TYPE_TEXT) {
			actions.add(R.string.chatting_copy);
		} else if (message.getType() == ChattingMessage.TYPE_IMAGE) {
			actions.add(R.string.chatting_save_image);
		}
		// Delete is always the last entry.
		actions.add(R.string.btn_delete);
		String[] items = new String[actions.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = activity.getString(actions.get(i));
		}
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int action = actions.get(which);
				if (action == R.string.chatting_resend) {
					poster.resend(message, postCallback);
				} else if (action == R.string.chatting_copy) {
					ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getTextMessage()));
					Notice.notice(activity, R.string.chatting_copied);
				} else if (action == R.string.chatting_save_image) {
					saveImage(message, imageDir);
				} else if (message.isFailed()) {
					poster.discard(message, postCallback);
				} else {
					callback.onMessageRemoved(message.getId());
				}
			}
		}).show();
	}

	private void saveImage(final ChattingMessage message, final String imageDir) {
		final ZhiyueScopedImageFetcher fetcher = ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				// A null file means the image could not be brought to disk, which shows the
				// failure notice.
				File cached = fetcher.loadToDisk(ZhiyueUrl.genImageUrl0(message.getImage(), 0, 0));
				if (cached == null) {
					return null;
				}
				// The name comes from the image id, so saving the same image again overwrites the
				// earlier file.
				File target = new File(imageDir, "chat_" + message.getImage() + ".jpg");
				try {
					// The parent is `imageDir`; `mkdirs` creates it if it is missing and changes
					// nothing if it exists.
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					FileUtils.copy(new FileInputStream(cached), out);
					out.close();
					return target;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file == null) {
					Notice.notice(activity, R.string.action_fail);
				} else {
					// On success the notice ends with the saved file's path.
					Notice.notice(activity, activity.getString(R.string.chatting_image_saved) + file.getPath());
				}
			}
		}.execute();
	}
}
