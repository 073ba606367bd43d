/*
 * A tap on the button opens the picture dialog. The hosting activity must pass its
 * onActivityResult data to this class, where the PictureDialogController turns it into drafts and
 * the first draft that is not null is returned. ImageMessagePoster declares how a chosen image is
 * posted, by path and rotation.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.util.ArrayList;
import java.util.List;

/**
 * 发图片的按钮: 拍照或从相册选一张
 */
public class AddImageInputView {

	public interface ImageMessagePoster {
		void post(String path, int rotate);
	}

	final Activity activity;
	final ImageButton button;
	final PictureDialogController pictureController;

	public AddImageInputView(Activity activity, ImageButton button, PictureDialogController pictureController) {
		this.activity = activity;
		this.button = button;
		this.pictureController = pictureController;
	}

	void registerEvent() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PictureDialogBuilder(activity, pictureController).show(false, 1, new ArrayList<ImageDraftImpl>());
			}
		});
	}

	/** 拍照或选图的结果: 第一张可用的图片，没有则为 null */
	ImageDraftImpl onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null list, an empty list or a list of only nulls all give null.
		List<ImageDraftImpl> drafts = pictureController.onActivityResult(requestCode, resultCode, data);
		if (drafts != null) {
			for (ImageDraftImpl draft : drafts) {
				if (draft != null) {
					return draft;
				}
			}
		}
		return null;
	}
}
