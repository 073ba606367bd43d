/*
 * Keeps the draft's image list and mirrors it as a row of square thumbnails in the holder. The add
 * button opens the picture dialog and hides once the list reaches maxImageCount. The activity must
 * forward onActivityResult so picked images join the list. Every change to the list goes through
 * reload, which rebuilds all thumbnails. Tapping a thumbnail asks for confirmation before removing
 * it.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器的图片行: thumbnails of the draft's images in the holder, the add button opening the
 * camera/gallery dialog, a tap on a thumbnail removing it. Local images show from their file,
 * remote ones by image id.
 */
public class DraftImageController {

	/**
	 * This is the default cap on images. THUMB_DP is the side of each thumbnail in dp.
	 */
	static final int DEFAULT_MAX_IMAGE_COUNT = 9;
	static final int THUMB_DP = 64;

	final Activity activity;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LinearLayout holder;
	final View addButton;
	final PictureDialogController pictureController;
	final PictureDialogBuilder pictureDialog;
	/**
	 * The order of this list is the thumbnail order. The list itself is passed to the picture
	 * dialog on each show.
	 */
	final List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
	int maxImageCount = DEFAULT_MAX_IMAGE_COUNT;

	public DraftImageController(Activity activity, SystemManagers systemManagers, ZhiyueScopedImageFetcher imageFetcher,
			LinearLayout holder, View addButton, int takePictureReq, int peekPictureReq, boolean single) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.holder = holder;
		this.addButton = addButton;
		pictureController = new PictureDialogController(activity, systemManagers, takePictureReq, peekPictureReq);
		pictureDialog = new PictureDialogBuilder(activity, pictureController);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cap and the list are read at click time, so a later setMaxImageCount takes
				// effect on the next click.
				pictureDialog.show(!single, maxImageCount, images);
			}
		});
	}

	/**
	 * Lowering the cap keeps images already in the list. reload only hides the add button once the
	 * count reaches the cap.
	 */
	public void setMaxImageCount(int maxImageCount) {
		this.maxImageCount = maxImageCount;
		reload();
	}

	/** an image already on the server */
	public void addRemoteImage(String imageId) {
		images.add(new ImageDraftImpl(imageId, false));
		reload();
	}

	/** takes these images (shown at the next reload) */
	public void setImageInfos(List<ImageDraftImpl> imageInfos) {
		// Copies the elements of the given list, so later changes to that list do not reach this
		// one. The ImageDraftImpl objects themselves are shared.
		images.clear();
		if (imageInfos != null) {
			images.addAll(imageInfos);
		}
	}

	/** takes these images and shows them */
	public void resetImageInfos(List<ImageDraftImpl> imageInfos) {
		setImageInfos(imageInfos);
		reload();
	}

	public List<ImageDraftImpl> getImageInfos() {
		// Returns a new list holding the same ImageDraftImpl objects.
		return new ArrayList<ImageDraftImpl>(images);
	}

	/** deleteFiles: the local image files go too */
	public void clearImages(boolean deleteFiles) {
		// Only local images with a path have a file to delete. Remote images are just dropped from
		// the list.
		if (deleteFiles) {
			for (ImageDraftImpl image : images) {
				if (image.isLocal() && image.getPath() != null) {
					new File(image.getPath()).delete();
				}
			}
		}
		images.clear();
		reload();
	}

	public boolean isEmpty() {
		return images.isEmpty();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picture controller returns null for results it does not handle. A null element means
		// one picked file could not be read.
		List<ImageDraftImpl> picked = pictureController.onActivityResult(requestCode, resultCode, data);
		if (picked == null) {
			return;
		}
		for (ImageDraftImpl image : picked) {
			if (image == null) {
				Notice.notice(activity, R.string.error_picture_unreadable);
			} else if (images.size() < maxImageCount) {
				images.add(image);
			}
		}
		reload();
	}

	/** rebuilds the thumbnails */
	public void reload() {
		holder.removeAllViews();
		// The 64 dp side is converted to pixels for the screen density. The same size is the
		// decode target, so large photos are subsampled rather than loaded whole.
		int size = DensityUtil.dp2px(activity, THUMB_DP);
		int margin = DensityUtil.dp2px(activity, 4);
		for (final ImageDraftImpl image : images) {
			ImageView view = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(0, 0, margin, 0);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (image.isLocal()) {
				Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(image.getPath(), size, size);
				// Applies the draft's stored rotation so the thumbnail matches it. A null bitmap
				// is set as is and leaves the view empty.
				if (bitmap != null && image.getRotate() != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(image.getRotate());
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
				view.setImageBitmap(bitmap);
			} else {
				// For a remote image the path field holds its server image id.
				imageFetcher.loadImage(image.getPath(), size, size, view);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemove(image);
				}
			});
			holder.addView(view);
		}
		addButton.setVisibility(images.size() < maxImageCount ? View.VISIBLE : View.GONE);
	}

	private void confirmRemove(final ImageDraftImpl image) {
		new AlertDialog.Builder(activity).setMessage(R.string.picture_remove)
				.setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						images.remove(image);
						reload();
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}
}
