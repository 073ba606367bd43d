package com.dormevio.zhiyue.android.view.badge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.utils.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * 绑定角标: a view shows an unread count of BadgeBroadcast and follows its changes while it lives.
 */
public class BadgeRegister {

	/** 首页菜单按钮的提示: shown while any clip has unread articles */
	public static void registerMenuHome(Context context, ImageView cue) {
		register(context, cue, new Binder<ImageView>() {
			@Override
			void show(ImageView view) {
				view.setVisibility(BadgeBroadcast.getTotal(BadgeBroadcast.KEY_CLIP) > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** 用户中心的未读消息数 (comments and messages) */
	public static void resisterUserCenterMessage(Activity activity, TextView count) {
		register(activity, count, new Binder<TextView>() {
			@Override
			void show(TextView view) {
				int total = BadgeBroadcast.getCount(BadgeBroadcast.KEY_USER_COMMENT)
						+ BadgeBroadcast.getCount(BadgeBroadcast.KEY_USER_MESSAGE);
				view.setText(ViewUtils.badgeNumberBuilder(total));
				view.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private abstract static class Binder<V extends View> {
		abstract void show(V view);
	}

	private static <V extends View> void register(Context context, V view, final Binder<V> binder) {
		if (view == null) {
			return;
		}
		binder.show(view);
		final Context appContext = context.getApplicationContext();
		final WeakReference<V> ref = new WeakReference<V>(view);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				V v = ref.get();
				if (v == null) {
					// 视图已经不在
					appContext.unregisterReceiver(this);
				} else {
					binder.show(v);
				}
			}
		};
		IntentFilter filter = new IntentFilter(BadgeBroadcast.ACTION_BADGE_CHANGED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(receiver, filter);
		}
	}
}
