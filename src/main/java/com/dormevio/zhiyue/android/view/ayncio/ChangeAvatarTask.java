package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 更换头像: the cropped bitmap is written to a file in imageDir, uploaded, and set as the current
 * user's avatar. The callback gets the bitmap, or the server's refusal, or the exception.
 */
public class ChangeAvatarTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "ChangeAvatarTask";

	public interface ChangeAvatarCallback {
		void handle(Bitmap bitmap, String msg, Exception ex);
	}

	final ZhiyueModel zhiyueModel;
	final Bitmap bitmap;
	final File imageDir;
	ChangeAvatarCallback callback;
	Exception exception;

	public ChangeAvatarTask(ZhiyueModel zhiyueModel, Bitmap bitmap, File imageDir) {
		this.zhiyueModel = zhiyueModel;
		this.bitmap = bitmap;
		this.imageDir = imageDir;
	}

	public ChangeAvatarTask setCallback(ChangeAvatarCallback callback) {
		this.callback = callback;
		return this;
	}

	/** returns the server's refusal, null when the avatar is set */
	@Override
	protected String doInBackground(Void... params) {
		try {
			// The mkdirs result is ignored. A missing directory surfaces as the stream's
			// exception.
			imageDir.mkdirs();
			File file = new File(imageDir, "avatar_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				// JPEG at quality 90. The stream is closed even if compress throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			ImageInfo image = zhiyueModel.uploadImage(file.getPath(), 0);
			// The temporary file is removed only after a successful upload; if the upload throws,
			// it stays in imageDir.
			file.delete();
			ActionMessage message = zhiyueModel.updateUser(null, image.getImageId());
			// Code 0 means the avatar is set. Otherwise the server's text is returned, or "未知错误"
			// when there is none.
			return message.getCode() == 0 ? null : (message.getMessage() == null ? "未知错误" : message.getMessage());
		} catch (Exception e) {
			Log.d(TAG, "avatar not changed: " + e);
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String msg) {
		if (callback != null) {
			// A server refusal still gets the bitmap, with msg set, so callers must check msg.
			// Only an exception yields a null bitmap.
			callback.handle(exception == null ? bitmap : null, msg, exception);
		}
	}
}
