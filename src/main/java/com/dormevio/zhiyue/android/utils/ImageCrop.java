package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.R;

/**
 * 裁剪图片: starts the system crop activity (com.android.camera.action.CROP).
 */
public class ImageCrop {

	private static final String TAG = "ImageCrop";

	/** the cropped image is written to out */
	public static void cropImageUri(Activity activity, Uri src, Uri out, int outX, int outY, int requestCode) {
		Intent intent = buildIntent(src, outX, outY);
		// With return-data false the image is written to EXTRA_OUTPUT, not put in the result
		// intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		start(activity, intent, requestCode);
	}

	/** the cropped Bitmap comes back in the extra "data" */
	public static void cropImageUri(Activity activity, Uri src, int outX, int outY, int requestCode) {
		Intent intent = buildIntent(src, outX, outY);
		// The Bitmap travels inside the result intent, so only small outX and outY suit this form.
		intent.putExtra("return-data", true);
		start(activity, intent, requestCode);
	}

	private static Intent buildIntent(Uri src, int outX, int outY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		// Lets the crop activity read src.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// Aspect equals output size, so the crop box is locked to outX:outY.
		intent.putExtra("aspectX", outX);
		intent.putExtra("aspectY", outY);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	private static void start(Activity activity, Intent intent, int requestCode) {
		// Any failure to start the activity ends here with a log line and a toast;
		// onActivityResult then never comes.
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			// no crop activity on this device: the caller gets no result
			Log.d(TAG, "crop failed: " + e);
			Notice.notice(activity, R.string.error_crop_unavailable);
		}
	}
}
