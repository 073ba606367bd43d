/*
 * Hosts the home page and the clip pages. It sets the main_frame layout, picks the page's MainMeta
 * and forwards every lifecycle, key and result call to a MainActivityController. Each call is
 * forwarded only once the controller reports it was created. A page whose controller fails to
 * start gets none of these calls and is finished at once.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;

/**
 * 主页面: the home page and the clip pages. Sets the host layout, builds the MainActivityController
 * with the page's MainMeta (saved state first, else the Intent) and hands it the lifecycle.
 */
public class MainActivity extends FrameActivityBase {

	MainActivityController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);

		// Saved state is read first, so a recreated activity keeps the page it last showed; the
		// Intent is only the fallback.
		MainMeta meta = MainActivityFactory.getMainMeta(savedInstanceState);
		if (meta == null) {
			meta = MainActivityFactory.getMainMeta(getIntent());
		}
		controller = new MainActivityController(this);
		// A missing meta, or a controller whose onCreate returns false, ends the activity
		// immediately.
		if (meta == null || !controller.onCreate(savedInstanceState, meta)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controller.isCreated()) {
			controller.onResume(null, false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (controller.isCreated()) {
			controller.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// The controller is torn down before the superclass destroys the activity.
		if (controller.isCreated()) {
			controller.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (controller.isCreated()) {
			controller.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (controller.isCreated()) {
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees the key first, and only keys it does not consume reach the default
		// handling.
		if (controller.isCreated() && controller.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// 先设置结果
		if (controller != null && controller.isCreated()) {
			controller.finish();
		}
		super.finish();
	}
}
