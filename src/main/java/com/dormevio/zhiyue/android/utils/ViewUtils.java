package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * View helpers.
 */
public class ViewUtils {

	private static final String TAG = "ViewUtils";

	/** hide true: 收起软键盘, else show it for the view */
	public static void hideSoftInputMode(View view, Context context, boolean hide) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no input method service or no view, nothing happens.
		if (imm == null || view == null) {
			return;
		}
		if (hide) {
			// Hiding goes through the view's window token, so any view in the window will do.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			imm.showSoftInput(view, 0);
		}
	}

	/** 拨号 (the dialer with the number filled in) */
	public static void startTelephone(Activity activity, String telUrl) {
		try {
			// ACTION_DIAL only opens the dialer, so no call permission is needed; a failure to
			// start it is only logged.
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)));
		} catch (Exception e) {
			Log.d(TAG, "no dialer: " + e.getMessage());
		}
	}

	public static void callTelephone(Activity activity, String telUri) {
		// Also only opens the dialer; no call is placed here.
		startTelephone(activity, telUri);
	}

	/** 加载中遮罩: laid over the activity's content, hidden until its owner shows it */
	public static View getLoadingField(Activity activity, String text) {
		LinearLayout field = new LinearLayout(activity);
		field.setOrientation(LinearLayout.VERTICAL);
		field.setGravity(Gravity.CENTER);
		// Black at alpha 0x88, about 53% opaque.
		field.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
		// Clickable, so touches on the overlay do not reach the views under it.
		field.setClickable(true);
		field.addView(new ProgressBar(activity));
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		field.addView(textView);
		field.setVisibility(View.GONE);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Added last to the content frame, so it draws above the activity's views. Each call adds
		// another overlay; keep the returned view.
		content.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return field;
	}

	/** a ListView inside a ScrollView: as tall as all its rows */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView builds every row anew, so the cost grows with the row count.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		// The list must already have layout params, i.e. sit in a parent layout.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus the dividers between them: 3 rows of 40px with a 2px divider give 124px.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static BadgeView makeBadge(Context context, View target, String text) {
		BadgeView badge = new BadgeView(context, target);
		badge.setText(text);
		return badge;
	}

	public static String badgeNumberBuilder(int count) {
		// 100 and up show as "99+", 99 as "99".
		return count > 99 ? "99+" : String.valueOf(count);
	}
}
