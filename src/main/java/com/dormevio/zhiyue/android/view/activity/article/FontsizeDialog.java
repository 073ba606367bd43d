/*
 * Builds a dialog with no title and three font size buttons. Index 0, 1 and 2 mean small, normal
 * and large everywhere: in FONT_SIZES, labels, buttons and the builder's listeners. initFontSize
 * must run before create, because create reads the static labels. Tapping a button calls the
 * listener for its index only when that index differs from the current selection, then marks it
 * selected and dismisses the dialog. matchIndex and getFontSize convert between stored names and
 * indexes.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;

/**
 * 字号选择: three buttons, small, normal and large. The stored setting values are the names of
 * WebSettings.TextSize (ZhiyueApplication.getArticleFontSize reads them back).
 */
public class FontsizeDialog extends Dialog {

	private static final String[] FONT_SIZES = { "SMALLER", "NORMAL", "LARGER" };
	/**
	 * Static, so it is filled by initFontSize and shared by every dialog created afterwards.
	 */
	private static String[] labels;

	private final Button[] buttons = new Button[3];
	/**
	 * Index of the highlighted button; create overwrites it through select(selectedBtn).
	 */
	private int selected = 1;

	private FontsizeDialog(Context context) {
		super(context);
	}

	/** 字号按钮的文字 */
	public static void initFontSize(Context context) {
		labels = new String[] { context.getString(R.string.font_size_small),
				context.getString(R.string.font_size_normal), context.getString(R.string.font_size_large) };
	}

	/** index of a stored font size, 1 (normal) when unknown */
	public static int matchIndex(String fontSize) {
		for (int i = 0; i < FONT_SIZES.length; i++) {
			if (FONT_SIZES[i].equals(fontSize)) {
				return i;
			}
		}
		// A null or unknown string also falls through to 1; for example, matchIndex("HUGE")
		// returns 1.
		return 1;
	}

	public static String getFontSize(int index) {
		// index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
		return FONT_SIZES[index];
	}

	/**
	 * Needs the buttons that create fills in, and an index from 0 to 2; exactly one button ends up
	 * selected.
	 */
	private void select(int index) {
		selected = index;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setSelected(i == index);
		}
	}

	public static class Builder {

		final Context context;
		/**
		 * Indexed like the buttons: 0 is small (negative), 1 is normal (neutral), 2 is large
		 * (positive). A slot left null still selects and dismisses when tapped, but calls nothing.
		 */
		final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
		int marginTop = 0;
		int selectedBtn = 1;

		public Builder(Context context) {
			this.context = context;
		}

		/** 大 */
		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			listeners[2] = listener;
			return this;
		}

		/** 中 */
		public Builder setNeutralButton(DialogInterface.OnClickListener listener) {
			listeners[1] = listener;
			return this;
		}

		/** 小 */
		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			listeners[0] = listener;
			return this;
		}

		/** distance of the dialog from the top of the screen, in dp */
		public Builder setMarginTop(int marginTop) {
			this.marginTop = marginTop;
			return this;
		}

		public Builder setSelectedBtn(int selectedBtn) {
			this.selectedBtn = selectedBtn;
			return this;
		}

		public FontsizeDialog create() {
			final FontsizeDialog dialog = new FontsizeDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.article_fontsize_dialog);
			dialog.setCanceledOnTouchOutside(true);
			int[] ids = { R.id.btn_fontsize_small, R.id.btn_fontsize_normal, R.id.btn_fontsize_large };
			for (int i = 0; i < ids.length; i++) {
				// Copied into finals so each click listener keeps its own index and listener;
				// listeners set on the builder after create do not reach this dialog.
				final int index = i;
				final DialogInterface.OnClickListener listener = listeners[i];
				dialog.buttons[i] = (Button) dialog.findViewById(ids[i]);
				dialog.buttons[i].setText(labels[i]);
				dialog.buttons[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the size that is already selected skips the listener; with
						// normal selected, tapping normal only dismisses.
						if (dialog.selected != index && listener != null) {
							listener.onClick(dialog, index);
						}
						dialog.select(index);
						dialog.dismiss();
					}
				});
			}
			// Runs after all three buttons are found, because select touches each one; selectedBtn
			// must be 0 to 2.
			dialog.select(selectedBtn);
			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				params.gravity = Gravity.TOP;
				// Converts the margin from dp to pixels for the window's y offset, which TOP
				// gravity measures from the top; 48 dp on a screen with density 2.0 gives 96 px.
				params.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginTop,
						context.getResources().getDisplayMetrics());
				window.setAttributes(params);
			}
			return dialog;
		}
	}
}
