/*
 * Offers a two-item dialog for adding pictures and passes the choice to the
 * PictureDialogController: item 0 starts the camera and item 1 the gallery. Before the dialog
 * opens, show works out how many more pictures may still be added and stops with a notice when
 * none may.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Notice;

import java.util.List;

/**
 * 添加图片 dialog: "take a photo" or "choose from the gallery", through PictureDialogController.
 */
public class PictureDialogBuilder {

	final Activity activity;
	final PictureDialogController controller;

	public PictureDialogBuilder(Activity activity, PictureDialogController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	/** multiple: several pictures from the gallery, up to maxCount with those already selected */
	public void show(final boolean multiple, int maxCount, List<ImageDraftImpl> selected) {
		// rest is the room left: maxCount 9 with 3 already selected gives 6, which becomes the
		// gallery's limit; a null list counts as none selected.
		final int rest = maxCount - (selected == null ? 0 : selected.size());
		if (rest <= 0) {
			Notice.notice(activity, activity.getString(R.string.picture_max_count, maxCount));
			return;
		}
		String[] items = { activity.getString(R.string.picture_take), activity.getString(R.string.picture_peek) };
		new AlertDialog.Builder(activity).setTitle(R.string.picture_dialog_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							controller.takePicture();
						} else {
							// The camera path ignores rest, since takePicture always asks for one
							// picture.
							controller.peekPicture(multiple, rest);
						}
					}
				}).show();
	}
}
