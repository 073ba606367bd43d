package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.utils.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 图片加载: memory cache and background loading into ImageViews; the subclass gets the bitmap of a
 * query (download, disk cache, decode).
 */
public abstract class ImageWorker {

	private static final String TAG = "ImageWorker";

	/** 内存缓存, shared by every screen */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes in KiB to match the limit; at least 1, so every bitmap counts.
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	/** one image to load */
	public static class ImageQuery {

		public interface Callback {
			void handle(ImageWorker.ImageQuery query, Bitmap bitmap);
		}

		public final String url;
		public final int width;
		public final int height;
		public final boolean cropped;
		final Callback callback;

		public ImageQuery(String url, int width, int height, boolean cropped, Callback callback) {
			this.url = url;
			this.width = width;
			this.height = height;
			this.cropped = cropped;
			this.callback = callback;
		}

		String key() {
			// Size and crop are in the key, so one url at two sizes is cached twice:
			// "a.jpg#100x100#c".
			return url + "#" + width + "x" + height + (cropped ? "#c" : "");
		}
	}

	private final Set<LoadTask> tasks = new HashSet<LoadTask>();
	/** the pending load of each view */
	private final Map<ImageView, LoadTask> pending = new WeakHashMap<ImageView, LoadTask>();
	private boolean exitTasksEarly = false;

	/** 回收: clears the drawables of every ImageView under the view */
	public static void recycleImageViewChilds(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recycleImageViewChilds(group.getChildAt(i));
			}
		}
	}

	/** the bitmap of a query, on a worker thread; null when it cannot be had */
	protected abstract Bitmap processBitmap(ImageQuery query);

	protected void loadImage(ImageQuery query, ImageView imageView) {
		// With no url nothing is done: the view keeps its image and any pending load.
		if (query.url == null || query.url.length() == 0) {
			return;
		}
		Bitmap bitmap = memoryCache.get(query.key());
		if (bitmap != null && bitmap.isRecycled()) {
			// 已被回收 (a caller recycled it): load it again
			memoryCache.remove(query.key());
			bitmap = null;
		}
		if (bitmap != null) {
			// A cache hit cancels a pending load so it cannot overwrite this image later; the
			// callback runs at once, on this thread.
			cancelPotentialWork(imageView);
			imageView.setImageBitmap(bitmap);
			if (query.callback != null) {
				query.callback.handle(query, bitmap);
			}
			return;
		}
		LoadTask current = pending.get(imageView);
		// The load already running is kept, and its query's callback is the one that runs.
		if (current != null && current.query.key().equals(query.key())) {
			// 已在加载
			return;
		}
		cancelPotentialWork(imageView);
		LoadTask task = new LoadTask(query, imageView);
		pending.put(imageView, task);
		tasks.add(task);
		// Runs on the thread pool, so loads go in parallel rather than one at a time.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** true: pending loads deliver nothing (the screen is paused) */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		// Results are still put in the memory cache; only delivery to the views stops.
		this.exitTasksEarly = exitTasksEarly;
	}

	public void cancelAll() {
		// Interrupts running loads; bitmaps they already cached stay cached.
		for (LoadTask task : tasks) {
			task.cancel(true);
		}
		tasks.clear();
		pending.clear();
	}

	private void cancelPotentialWork(ImageView imageView) {
		LoadTask task = pending.remove(imageView);
		if (task != null) {
			task.cancel(true);
			tasks.remove(task);
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {

		private final ImageQuery query;
		/**
		 * Weak, so a running load does not keep the view alive.
		 */
		private final WeakReference<ImageView> imageViewRef;

		LoadTask(ImageQuery query, ImageView imageView) {
			this.query = query;
			this.imageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				Bitmap bitmap = processBitmap(query);
				if (bitmap != null && query.cropped) {
					// The cropped bitmap is what gets cached, under the key with "#c".
					bitmap = ImageResizer.getCroppedBitmap(bitmap);
				}
				if (bitmap != null) {
					memoryCache.put(query.key(), bitmap);
				}
				return bitmap;
			} catch (Exception e) {
				Log.d(TAG, "load " + query.url + " failed: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// onPostExecute and onCancelled run on the main thread.
			tasks.remove(this);
			ImageView imageView = imageViewRef.get();
			// Dropped when paused, when the view is gone, or when the view has since been given
			// another load; the bitmap stays cached.
			if (exitTasksEarly || imageView == null || pending.get(imageView) != this) {
				return;
			}
			pending.remove(imageView);
			if (bitmap != null && bitmap.isRecycled()) {
				// 等待时已被回收: load it again
				loadImage(query, imageView);
				return;
			}
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			// The callback also runs with null, for a failed load.
			if (query.callback != null) {
				query.callback.handle(query, bitmap);
			}
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			// After cancel this runs instead of onPostExecute.
			tasks.remove(this);
		}
	}
}
