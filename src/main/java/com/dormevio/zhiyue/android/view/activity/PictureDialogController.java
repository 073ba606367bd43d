/*
 * Starts the camera or the gallery for a result, using the request codes given to the constructor;
 * onActivityResult, fed the activity's result, turns what comes back into ImageDraftImpl entries.
 * The state between start and result lives in the fields, cameraUri for the photo being taken and
 * maxCount for how many gallery pictures to keep, so the result must reach the same controller
 * that started the request. Each picture becomes a file path plus the rotation its EXIF data
 * gives.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照 / 相册: starts the camera (ACTION_IMAGE_CAPTURE) or the gallery (ACTION_PICK) and turns the
 * result into local image drafts, copied into the app's image folder with their EXIF rotation.
 */
public class PictureDialogController {

	private static final String TAG = "PictureDialogController";

	final Activity activity;
	final SystemManagers systemManagers;
	/**
	 * Compared in onActivityResult to tell a camera result from a gallery one.
	 */
	final int takePictureReq;
	final int peekPictureReq;
	/** where the camera writes the photo being taken */
	Uri cameraUri;
	/** 本次最多选几张 */
	int maxCount = 1;

	public PictureDialogController(Activity activity, SystemManagers systemManagers, int takePictureReq, int peekPictureReq) {
		this.activity = activity;
		this.systemManagers = systemManagers;
		this.takePictureReq = takePictureReq;
		this.peekPictureReq = peekPictureReq;
	}

	/** 拍照 */
	public void takePicture() {
		maxCount = 1;
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// The new MediaStore row gives the camera a place to write; if the insert returns
			// null, the intent carries no EXTRA_OUTPUT and onActivityResult falls back to the
			// result's data URI.
			cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (cameraUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			}
			activity.startActivityForResult(intent, takePictureReq);
		} catch (Exception e) {
			Log.d(TAG, "no camera: " + e);
			Notice.notice(activity, R.string.error_no_camera);
		}
	}

	/** 从相册选择, at most maxCount pictures when multiple */
	public void peekPicture(boolean multiple, int maxCount) {
		// A single pick and a non-positive limit both become 1: multiple with maxCount 0 gives 1,
		// and then the plain ACTION_PICK is used.
		this.maxCount = multiple ? Math.max(1, maxCount) : 1;
		try {
			Intent intent;
			// Only a limit above 1 asks for several pictures, through ACTION_GET_CONTENT with
			// EXTRA_ALLOW_MULTIPLE; the picker may return more than maxCount, which the result
			// handling cuts.
			if (this.maxCount > 1) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			} else {
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			activity.startActivityForResult(intent, peekPictureReq);
		} catch (Exception e) {
			Log.d(TAG, "no gallery: " + e);
			Notice.notice(activity, R.string.error_no_gallery);
		}
	}

	/**
	 * The picked or taken pictures as local drafts (path + rotation); a null entry for a picture
	 * that could not be read. null when the request is not this controller's or was cancelled.
	 */
	public List<ImageDraftImpl> onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
		if (requestCode == takePictureReq) {
			// The MediaStore URI made by takePicture comes first, and the result's data is used
			// only when there is none. The field is cleared afterwards so a later result cannot
			// reuse it.
			Uri uri = cameraUri != null ? cameraUri : data == null ? null : data.getData();
			images.add(toDraft(uri));
			cameraUri = null;
		} else if (requestCode == peekPictureReq) {
			// A gallery result without data gives an empty list, not null.
			if (data == null) {
				return images;
			}
			ClipData clip = data.getClipData();
			if (clip != null) {
				// Keeps at most maxCount items, so 5 picked with maxCount 3 gives the first 3;
				// unreadable items count toward the limit as null entries.
				for (int i = 0; i < clip.getItemCount() && images.size() < maxCount; i++) {
					images.add(toDraft(clip.getItemAt(i).getUri()));
				}
			} else {
				images.add(toDraft(data.getData()));
			}
		} else {
			return null;
		}
		return images;
	}

	/** copies the picture into the app's image folder; null when it cannot be read */
	private ImageDraftImpl toDraft(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			String path;
			// A file: URI is used in place; any other scheme, such as content:, is copied so the
			// draft has a real file path.
			if ("file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else {
				// The time plus the URI's hash keep copies made in the same millisecond apart
				// unless their hashes match.
				File file = new File(systemManagers.getAppImageDir(), "pic-" + System.currentTimeMillis() + "-"
						+ Math.abs(uri.hashCode()) + ".jpg");
				InputStream in = activity.getContentResolver().openInputStream(uri);
				if (in == null) {
					return null;
				}
				OutputStream out = new FileOutputStream(file);
				try {
					FileUtils.copy(in, out);
				} finally {
					out.close();
				}
				// An empty copy means nothing could be read, so the file is removed and the
				// picture counts as unreadable.
				if (file.length() == 0) {
					file.delete();
					return null;
				}
				path = file.getAbsolutePath();
			}
			ImageDraftImpl draft = new ImageDraftImpl(path, true);
			// The rotation is read from the path actually used, whether the copy or the original
			// file.
			draft.setRotate(readRotate(path));
			return draft;
		} catch (Exception e) {
			Log.d(TAG, "picture unreadable " + uri + ": " + e);
			return null;
		}
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270 degrees; flipped, transverse, missing or
	 * unreadable orientations all give 0.
	 */
	static int readRotate(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
