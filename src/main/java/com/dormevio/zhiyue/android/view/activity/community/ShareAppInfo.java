/*
 * Asks the PackageManager which activities can handle an Intent, and pairs each one's package name
 * with a copy of that Intent aimed at that activity, so a caller can start one chosen app
 * directly. A null query result gives an empty list, as does no match.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 能处理某个 Intent 的应用 (from the PackageManager), each with an Intent aimed at it.
 */
public class ShareAppInfo {

	final String pkgName;
	final Intent intent;

	ShareAppInfo(String pkgName, Intent intent) {
		this.pkgName = pkgName;
		this.intent = intent;
	}

	public static List<ShareAppInfo> collectAppInfo(Context context, Intent intent) {
		List<ShareAppInfo> apps = new ArrayList<ShareAppInfo>();
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		if (infos != null) {
			for (ResolveInfo info : infos) {
				ActivityInfo activity = info.activityInfo;
				// Each entry gets its own copy, so setComponent changes neither the caller's
				// Intent nor the other entries.
				Intent target = new Intent(intent);
				target.setComponent(new ComponentName(activity.packageName, activity.name));
				apps.add(new ShareAppInfo(activity.packageName, target));
			}
		}
		return apps;
	}

	public String getPkgName() {
		return pkgName;
	}

	public Intent getIntent() {
		return intent;
	}
}
