/*
 * An EditText that hides the soft keyboard through this view's window token whenever it loses
 * focus; gaining focus leaves the keyboard alone.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 失去焦点时收起软键盘的输入框
 */
public class AutoHideSoftInputEditView extends EditText {

	public AutoHideSoftInputEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Flag 0 hides the keyboard however it was shown.
			inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
