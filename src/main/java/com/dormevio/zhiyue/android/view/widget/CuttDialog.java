/*
 * Shows a full-screen styled confirmation dialog built from the dialog_cutt_style layout. The
 * overloads only fill in createDialog's arguments: the delete variants colour the confirm label
 * red (rgb 231, 76, 60) and default it to the btn_delete string, while the confirm variants keep
 * the layout's colour. In createDialog, confirm runs callback and then dismisses, cancel dismisses
 * and then runs the optional cancelCallback, and a tap on the backdrop or outside the window just
 * closes it with no callback.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class CuttDialog {

	public static void createDeleteDialog(final Context context,
			LayoutInflater inflater, String title, String text,
			ConfirmCallback callback) {
		createDeleteDialog(context, inflater, title, text,
				context.getString(R.string.btn_delete), callback);
	}

	public static void createDeleteDialog(final Context context,
			LayoutInflater inflater, String title, String text,
			String confirmText, ConfirmCallback callback) {
		// Passing "" as cancelStr keeps the layout's own cancel label, because createDialog skips
		// blank cancel text.
		createDialog(context, inflater, title, text, confirmText, true,
				Color.rgb(231, 76, 60), "", callback, null);
	}

	public static void createDeleteDialog(final Context context,
			LayoutInflater inflater, String title, String text,
			String confirmText, String cancelStr, ConfirmCallback callback) {
		createDialog(context, inflater, title, text, confirmText, true,
				Color.rgb(231, 76, 60), cancelStr, callback, null);
	}

	public static void createConfirmDialog(final Context context,
			LayoutInflater inflater, String title, String text,
			String confirmText, ConfirmCallback callback) {
		// The colour 0 is never applied because changeColor is false.
		createDialog(context, inflater, title, text, confirmText, false, 0, "",
				callback, null);
	}

	public static void createConfirmDialog(final Context context,
			LayoutInflater inflater, String title, String text,
			String confirmText, ConfirmCallback callback,
			ConfirmCallback cancelCallback) {
		createDialog(context, inflater, title, text, confirmText, false, 0, "",
				callback, cancelCallback);
	}

	/**
	 * callback must be non-null, since the confirm click calls it without a check; cancelCallback
	 * may be null.
	 */
	public static void createDialog(final Context context,
			LayoutInflater inflater, String title, String text,
			String confirmText, boolean changeColor, int changeColorInt,
			String cancelStr, final ConfirmCallback callback,
			final ConfirmCallback cancelCallback) {

		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		// The window fills the screen so that lay_preview can act as a tappable backdrop around
		// the dialog content.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		View view = inflater.inflate(R.layout.dialog_cutt_style, null);

		((TextView) view.findViewById(R.id.title)).setText(title);
		((TextView) view.findViewById(R.id.text)).setText(text);
		// A blank body text hides its view, so the title sits directly above the buttons.
		if (StringUtils.isBlank(text))
			view.findViewById(R.id.text)
					.setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.text_delete)).setText(confirmText);

		if (StringUtils.isNotBlank(cancelStr)) {
			((TextView) view.findViewById(R.id.text_cancel)).setText(cancelStr);
		}

		if (changeColor) {
			((TextView) view.findViewById(R.id.text_delete))
					.setTextColor(changeColorInt);
		}

		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (cancelCallback != null) {
							cancelCallback.onClick(v);
						}
					}
				});

		view.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The callback runs while the dialog is still showing and is dismissed
						// afterwards, the reverse of the cancel order.
						callback.onClick(v);
						dialog.dismiss();
					}
				});

		// Tapping the backdrop closes the dialog without calling either callback.
		view.findViewById(R.id.lay_preview).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// Only an Activity context provides the display size; with any other context the backdrop
		// keeps its layout size.
		if (context instanceof Activity) {
			WindowManager winManager = ((Activity) context).getWindowManager();
			Display display = winManager.getDefaultDisplay();
			view.findViewById(R.id.lay_preview)
					.setMinimumHeight(display.getHeight());
			view.findViewById(R.id.lay_preview)
					.setMinimumWidth(display.getWidth());
		}

		dialog.setContentView(view);
		// Touching outside the window also closes it without calling either callback.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Receives the view that was clicked, either the confirm or the cancel area.
	 */
	public interface ConfirmCallback {
		abstract void onClick(View v);
	}

}
