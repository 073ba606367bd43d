/*
 * Loads images for one screen by turning an image id or a URL into an ImageQuery and passing it to
 * the inherited ImageWorker loading, which calls back into processBitmap for the bitmap itself.
 * processBitmap and loadToDisk share one disk cache, where each remote URL maps to a file named by
 * its MD5 under diskCacheDir. download fills that cache through the application's model.
 * flushCache trims the folder by age and size when called.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 一个页面的图片加载器: memory cache (shared), disk cache under the cache dir's {@code .images},
 * download over HTTP (an image id becomes a URL with ZhiyueUrl.genImageUrl0), decoding off the main
 * thread.
 */
public class ZhiyueScopedImageFetcher extends ImageWorker {

	private static final String TAG = "ZhiyueScopedImageFetcher";

	/**
	 * Size limit for flushCache: 20 * 1024 * 1024 = 20,971,520 bytes of cached files.
	 */
	private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024;

	private final Context context;
	private final File diskCacheDir;

	public ZhiyueScopedImageFetcher(Context context) {
		// Only the application context is kept; download casts it to ZhiyueApplication to reach
		// the model.
		this.context = context.getApplicationContext();
		this.diskCacheDir = new File(context.getCacheDir(), AppSettings.CACHE_IMAGE_DIR);
	}

	public void loadImage(String urlOrId, ImageView imageView) {
		loadImage(urlOrId, 0, 0, imageView);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView) {
		loadImage(imageId, width, height, imageView, null);
	}

	public void loadImage(String imageId, int width, int height, ImageView imageView,
			ImageWorker.ImageQuery.Callback callback) {
		loadImage(new ImageQuery(toUrl(imageId, width, height), width, height, false, callback), imageView);
	}

	/** 圆形图片; 0,0 = the view's size */
	public void loadCroppedImage(String url, int width, int height, ImageView imageView) {
		// If either size is missing, both are taken from the view; a view that is not laid out yet
		// reports 0, so the query can still carry 0,0.
		if (width <= 0 || height <= 0) {
			width = imageView.getWidth();
			height = imageView.getHeight();
		}
		loadImage(new ImageQuery(toUrl(url, width, height), width, height, true, null), imageView);
	}

	/** 磁盘缓存整理: keeps the newest images within DISK_CACHE_SIZE */
	public void flushCache() {
		File[] files = diskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		// Newest first, so the running total below counts recent files before old ones.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long total = 0;
		// Once the running total passes the limit, that file and every older one are deleted,
		// because deleted sizes stay in the total: with 15 MB, 8 MB and 2 MB files, newest first,
		// 15 stays, 23 > 20 deletes the 8 MB file and 25 deletes the 2 MB one too.
		for (File file : files) {
			total += file.length();
			if (total > DISK_CACHE_SIZE) {
				file.delete();
			}
		}
	}

	/**
	 * 磁盘缓存中的图片文件 of a URL, downloaded first when missing; null when the download fails.
	 * Blocking (the article's image loader runs it on a worker thread).
	 */
	public File loadToDisk(String url) {
		// Uses the same MD5-of-URL naming as processBitmap, so a file fetched by either one is
		// found by the other without a second download.
		File file = new File(diskCacheDir, MD5String.getMD5(url));
		if (file.exists() || download(url, file)) {
			return file;
		}
		return null;
	}

	private String toUrl(String urlOrId, int width, int height) {
		if (urlOrId == null || urlOrId.length() == 0) {
			return null;
		}
		// Full URLs and file: paths pass through unchanged; any other non-empty string is treated
		// as an image id and sized by width and height.
		if (urlOrId.startsWith("http://") || urlOrId.startsWith("https://") || urlOrId.startsWith("file:")) {
			return urlOrId;
		}
		return ZhiyueUrl.genImageUrl0(urlOrId, width, height);
	}

	@Override
	protected Bitmap processBitmap(ImageQuery query) {
		File file;
		if (query.url.startsWith("file:")) {
			file = new File(query.url.substring("file:".length()).replaceFirst("^//", ""));
		} else {
			file = new File(diskCacheDir, MD5String.getMD5(query.url));
			if (!file.exists() && !download(query.url, file)) {
				return null;
			}
		}
		return ImageResizer.decodeSampledBitmapFromFile(file.getPath(), query.width, query.height);
	}

	private boolean download(String url, File file) {
		diskCacheDir.mkdirs();
		// The stream goes to a .tmp sibling and is renamed only after a successful transfer, so
		// the cache name never points at a partial file and the exists() checks can rely on it.
		File tmp = new File(diskCacheDir, file.getName() + ".tmp");
		try {
			OutputStream out = new FileOutputStream(tmp);
			boolean ok;
			try {
				ok = ((ZhiyueApplication) context).getZhiyueModel().getStream(url, out);
			} finally {
				out.close();
			}
			// Success needs both getStream's report and the rename; if either fails, or any
			// exception is thrown, the temporary file is deleted and false is returned.
			if (ok && tmp.renameTo(file)) {
				return true;
			}
		} catch (Exception e) {
			Log.d(TAG, "download " + url + " failed: " + e.getMessage());
		}
		tmp.delete();
		return false;
	}
}
