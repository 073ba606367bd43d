/*
 * Reads every setting once from resources in the constructor and keeps it; the getters return the
 * stored values unchanged, and nothing is read again later. Most settings are strings or booleans.
 * Two are enum names turned into constants with valueOf, so their resource text must match a
 * constant name exactly.
 */
package com.dormevio.zhiyue.android;

import android.content.Context;
import android.content.res.Resources;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;

/**
 * 应用参数: the app's static settings, read from res/values/app_params.xml.
 */
public class AppParams {

	/**
	 * Parsed from the app_type string, which must spell one of these names exactly.
	 */
	public enum AppType {
		NORMAL, REGION
	}

	private String appChName;
	private String icon;
	private AppType appType;
	private boolean regionEnabled;
	private boolean showLogo;
	private boolean subApp;
	private boolean showAd;
	private boolean showNoteUser;
	private boolean autoShare;
	private boolean finishOnBack;
	private boolean nav;
	private boolean fixNav;
	private boolean vipSystem;
	private boolean orderEnabled;
	private boolean noImageOnMobile;
	private CardLink.ShowType defaultShowType;

	public AppParams(Context context) {
		Resources res = context.getResources();
		appChName = res.getString(R.string.app_ch_name);
		icon = res.getString(R.string.app_icon);
		// valueOf is case-sensitive and throws IllegalArgumentException for any other text, e.g.
		// "normal", so a wrong app_type makes construction fail.
		appType = AppType.valueOf(res.getString(R.string.app_type));
		regionEnabled = res.getBoolean(R.bool.app_region_enabled);
		showLogo = res.getBoolean(R.bool.app_show_logo);
		subApp = res.getBoolean(R.bool.app_sub_app);
		showAd = res.getBoolean(R.bool.app_show_ad);
		showNoteUser = res.getBoolean(R.bool.app_show_note_user);
		autoShare = res.getBoolean(R.bool.app_auto_share);
		finishOnBack = res.getBoolean(R.bool.app_finish_on_back);
		nav = res.getBoolean(R.bool.app_nav);
		fixNav = res.getBoolean(R.bool.app_fix_nav);
		vipSystem = res.getBoolean(R.bool.app_vip_system);
		orderEnabled = res.getBoolean(R.bool.app_order_enabled);
		noImageOnMobile = res.getBoolean(R.bool.app_no_image_on_mobile);
		// The same rule holds for app_default_show_type: it must be the exact name of a
		// CardLink.ShowType constant, or the constructor throws.
		defaultShowType = CardLink.ShowType.valueOf(res.getString(R.string.app_default_show_type));
	}

	public String appChName() {
		return appChName;
	}

	/** 应用图标的图片 id, also the fallback share image */
	public String getIcon() {
		return icon;
	}

	public AppType appType() {
		return appType;
	}

	public boolean isRegionEnabled() {
		return regionEnabled;
	}

	public boolean isShowLogo() {
		return showLogo;
	}

	/** 作为门户的子应用运行 */
	public boolean isSubApp() {
		return subApp;
	}

	public boolean isShowAd() {
		return showAd;
	}

	public boolean isShowNoteUser() {
		return showNoteUser;
	}

	public boolean isAutoShare() {
		return autoShare;
	}

	public boolean isFinishOnBack() {
		return finishOnBack;
	}

	public boolean isNav() {
		return nav;
	}

	public boolean isFixNav() {
		return fixNav;
	}

	public boolean isVipSystem() {
		return vipSystem;
	}

	public boolean isOrderEnabled() {
		return orderEnabled;
	}

	/** 省流量: articles show no images off wifi */
	public boolean isNoImageOnMobile() {
		return noImageOnMobile;
	}

	public CardLink.ShowType getDefaultShowType() {
		return defaultShowType;
	}
}
