/*
 * A small red, rounded count label laid over a corner of its target view. The constructor wraps
 * the target in a new FrameLayout placed at the target's index with the target's layout params,
 * then adds the badge above it. The position and margin setters rebuild the badge's FrameLayout
 * params through applyLayout, and the badge stays hidden until show is called.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: a count drawn over a corner of its target view. The target is put into a FrameLayout that
 * takes its place in the parent, with the badge above it.
 */
public class BadgeView extends TextView {

	/** 右上角 */
	public static final int POSITION_TOP_RIGHT = 2;

	private int position = POSITION_TOP_RIGHT;
	private int horizontalMargin = 0;
	private int verticalMargin = 0;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		// 4 dp of side padding converted to pixels: at density 2.0 this gives 8 px.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// An 8 dp corner radius, 16 px at density 2.0.
		background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
		setBackground(background);
		setVisibility(View.GONE);

		// 用FrameLayout替换目标
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(context);
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The badge is added after the target, so it is drawn on top.
		container.addView(this);
		applyLayout();
	}

	/** 1 top left, 2 top right, 3 bottom left, 4 bottom right, other: centre */
	public void setBadgePosition(int position) {
		this.position = position;
		applyLayout();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		this.horizontalMargin = horizontal;
		this.verticalMargin = vertical;
		applyLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayout() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (position) {
		case 1:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_TOP_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case 3:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 4:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		default:
			lp.gravity = Gravity.CENTER;
			break;
		}
		// The margins are applied to both opposite sides. For example, (6, 4) at top right puts
		// the badge 6 px from the right edge and 4 px from the top.
		lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		setLayoutParams(lp);
	}
}
