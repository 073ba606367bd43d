/*
 * Shows a 24-hour TimePickerDialog that starts at the time parsed from an "H:mm" string, falling
 * back to 08:00, and hands the chosen time to the callback as zero-padded "HH:mm".
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.widget.TimePicker;

import com.dormevio.zhiyue.android.R;

import java.util.Locale;

/**
 * 营业时间选择: a 24-hour time picker that starts at the shown time and gives "HH:mm".
 */
public class ShopTimePickerDialog {

	public interface ConfirmCallback {
		void handle(String time);
	}

	public static void createDialog(Activity activity, LayoutInflater inflater, String currentTime,
			final ConfirmCallback callback) {
		int hour = 8;
		int minute = 0;
		try {
			String[] parts = currentTime.split(":");
			// Values above range are capped, so "25:70" starts at 23:59. Parsing stops at the
			// first failure, so "9" starts at 09:00, and null or "abc" keeps 08:00.
			hour = Math.min(23, Integer.parseInt(parts[0].trim()));
			minute = Math.min(59, Integer.parseInt(parts[1].trim()));
		} catch (Exception e) {
			// not a time yet: start at 08:00
		}
		TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Locale.US keeps ASCII digits; hour 9 and minute 5 become "09:05".
				callback.handle(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
			}
		}, hour, minute, true);
		dialog.setTitle(R.string.shop_time_title);
		dialog.show();
	}
}
