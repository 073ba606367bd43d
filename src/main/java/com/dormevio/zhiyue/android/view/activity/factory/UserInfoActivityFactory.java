/*
 * Opens the user info screen for a user id and reads its extras back. Both start overloads go
 * through buildIntent, which returns null for a blank id; start then shows a notice instead of
 * launching. The region name is stored only when non-blank, and both callers pass "", so with
 * these callers getRegionname always yields "".
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.vip.UserInfoActivity;

public class UserInfoActivityFactory {
	private static final String USERNAME = "username";
	private static final String AVATAR = "avatar";
	private static final String USERID = "userId";
	private static final String REGIONNAME = "regionname";
	private static final String SEND_AS_FINISH = "sendAsFinish";

	/**
	 * Uses startActivity on a plain Context and applies no transition, unlike the article and
	 * order factories.
	 */
	public static void start(Context context, String userId, String avatar,
			String userName, boolean sendAsFinish) {
		Intent intent = buildIntent(context, userId, avatar, userName,
				"", sendAsFinish);
		if (intent != null) {
			context.startActivity(intent);
		} else {
			Notice.notice(context, "未知用户");
		}
	}

	public static void start(Context context, String userId,
			boolean sendAsFinish) {
		// Avatar and user name go out as "" rather than null, so the screen reads empty strings
		// for them.
		Intent intent = buildIntent(context, userId, "", "", "", sendAsFinish);
		if (intent != null) {
			context.startActivity(intent);
		} else {
			Notice.notice(context, "未知用户");
		}
	}

	public static boolean getSendAsFinish(Intent intent) {
		return intent.getBooleanExtra(SEND_AS_FINISH, false);
	}

	public static String getAvatar(Intent intent) {
		return intent.getStringExtra(AVATAR);
	}

	public static String getUserName(Intent intent) {
		return intent.getStringExtra(USERNAME);
	}

	public static String getUserId(Intent intent) {
		return intent.getStringExtra(USERID);
	}

	public static String getRegionname(Intent intent) {
		String regionname = "";
		// The hasExtra guard makes a missing region come back as "" instead of null.
		if (intent.hasExtra(REGIONNAME)) {
			regionname = intent.getStringExtra(REGIONNAME);
		}
		return regionname;
	}

	private static Intent buildIntent(Context context, String userId,
			String avatar, String userName, String regionname,
			boolean sendAsFinish) {
		Intent intent = null;
		// A blank id produces no intent at all, and start reacts to that null.
		if (!StringUtils.isBlank(userId)) {
			intent = new Intent(context, UserInfoActivity.class);
			intent.putExtra(USERID, userId);
			intent.putExtra(AVATAR, avatar);
			intent.putExtra(USERNAME, userName);
			// Only a non-blank region name is written, so the extra is missing otherwise.
			if (StringUtils.isNotBlank(regionname)) {
				intent.putExtra(REGIONNAME, regionname);
			}
			intent.putExtra(SEND_AS_FINISH, sendAsFinish);
		}
		return intent;
	}
}
