package com.dormevio.zhiyue.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示. Times are milliseconds.
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/** 友好时间: 刚刚, N分钟前, N小时前, 昨天 HH:mm, else a date */
	public static String friendDate(long time) {
		long now = System.currentTimeMillis();
		// A future time gives a negative diff and shows as 刚刚.
		long diff = now - time;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// Hours are shown only for the same calendar day: at 01:00, a time of 23:00 the day before
		// is not "2小时前" but falls through to 昨天 23:00.
		if (diff < 24 * HOUR && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return (diff / HOUR) + "小时前";
		}
		// today now stands for yesterday; the year is compared too, so it still holds across the
		// new year.
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + format("HH:mm", time);
		}
		if (Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/** 日期 yyyy-MM-dd */
	public static String dateFormat2(long time) {
		return format("yyyy-MM-dd", time);
	}

	private static String format(String pattern, long time) {
		// A new formatter per call, since SimpleDateFormat must not be shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
