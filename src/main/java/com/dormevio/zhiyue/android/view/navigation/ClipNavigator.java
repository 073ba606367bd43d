package com.dormevio.zhiyue.android.view.navigation;

/**
 * Opens a clip page.
 */
public interface ClipNavigator {

	void gotoClip(String clipId, boolean finishSelf);
}
