/*
 * Turns a row's touch events into a swipe gesture. ACTION_DOWN records the x position, and
 * ACTION_UP compares the distance moved with a threshold scaled by screen density. The result
 * either slides the content aside to show the delete button, slides it back, or reports a click.
 * The delete button's visibility is the only open/closed state, so each gesture reads it afresh.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * 列表项左滑显示删除按钮: a swipe left moves the row's content aside and shows the delete button, a
 * swipe right or a tap puts it back; a tap on a closed row is a click.
 */
public class MoveShowViewAnimation {

	public interface ClickCallback {
		void onClick(View v);
	}

	/**
	 * Threshold in dp; at density 2.0 it becomes 60 px.
	 */
	private static final int SWIPE_DP = 30;

	final int duration;
	final int animMoveLeft;
	final int animMoveBack;
	final int animShow;
	final int animGone;
	final ClickCallback callback;
	/**
	 * X position of the last ACTION_DOWN, kept until the matching ACTION_UP reads it.
	 */
	float downX;

	public MoveShowViewAnimation(int duration, int animMoveLeft, int animMoveBack, int animShow, int animGone,
			View deleteButton, View moveArea, ClickCallback callback) {
		this.duration = duration;
		this.animMoveLeft = animMoveLeft;
		this.animMoveBack = animMoveBack;
		this.animShow = animShow;
		this.animGone = animGone;
		this.callback = callback;
		// a reused row starts closed
		deleteButton.setVisibility(View.GONE);
		moveArea.clearAnimation();
	}

	public boolean onTouch(View v, MotionEvent event, Button deleteButton, RelativeLayout moveArea) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Example at density 2 (threshold 60 px): dx -80 opens a closed row. dx +10 closes an
			// open row, or clicks a closed one. dx +80 on a closed row does nothing. Other actions
			// fall through, and true is returned for every event.
			float dx = event.getX() - downX;
			float swipe = SWIPE_DP * v.getResources().getDisplayMetrics().density;
			boolean shown = deleteButton.getVisibility() == View.VISIBLE;
			if (dx < -swipe) {
				if (!shown) {
					show(deleteButton, moveArea);
				}
			} else if (shown) {
				hide(deleteButton, moveArea);
			} else if (dx <= swipe && callback != null) {
				callback.onClick(moveArea);
			}
		}
		return true;
	}

	private void show(Button deleteButton, RelativeLayout moveArea) {
		moveArea.startAnimation(load(moveArea, animMoveLeft));
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setClickable(true);
		deleteButton.startAnimation(load(deleteButton, animShow));
	}

	private void hide(final Button deleteButton, RelativeLayout moveArea) {
		moveArea.startAnimation(load(moveArea, animMoveBack));
		// The button goes GONE only when the fade-out ends, so it stays visible while it animates
		// out.
		Animation gone = load(deleteButton, animGone);
		gone.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				deleteButton.setVisibility(View.GONE);
			}
		});
		deleteButton.startAnimation(gone);
	}

	private Animation load(View view, int anim) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), anim);
		// Overrides the duration in the animation resource, so all four animations run for the
		// same time.
		animation.setDuration(duration);
		return animation;
	}
}
