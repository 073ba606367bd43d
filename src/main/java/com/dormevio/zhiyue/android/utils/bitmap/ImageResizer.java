package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩放: decodes files at the size they are shown and crops round avatars.
 */
public class ImageResizer {

	/** decodes at least reqWidth x reqHeight (0 = any), sampled down by a power of two */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = decodeBitmapSizeFromFile(path);
		// Uses outWidth and outHeight from the bounds-only pass.
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return decode(path, options);
	}

	/** 只读尺寸 (outWidth, outHeight) */
	public static BitmapFactory.Options decodeBitmapSizeFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// No pixels are decoded and decodeStream returns null; only outWidth, outHeight and
		// outMimeType are filled.
		options.inJustDecodeBounds = true;
		decode(path, options);
		return options;
	}

	/** decodes through a buffered stream (not the file descriptor) */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				// Closed even when decoding throws.
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file gives null; in the bounds pass the sizes stay unset.
			return null;
		}
	}

	/** 圆形裁剪; null for a null bitmap */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The square is the shorter edge, taken from the centre: 400x300 gives size 300 at left
		// 50, top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (size <= 0) {
			return null;
		}
		// ARGB_8888, so the corners outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle must be drawn first: SRC_IN then keeps the bitmap only where the circle is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A width or height of 0 or less decodes at full size.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int height = options.outHeight;
		int width = options.outWidth;
		// Doubles while the halved image still meets both sizes: 4000x3000 for 900x900 gives 2
		// (2000x1500), since a factor of 4 would give a 750 height.
		while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
