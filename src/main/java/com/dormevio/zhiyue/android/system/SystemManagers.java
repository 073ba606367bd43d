/*
 * Gathers device and environment queries behind one object built from a Context: system services,
 * screen metrics, network state, app version, cache directories, text measuring and a stable
 * device identifier. The constructor looks up the services and reads the default display metrics
 * and external storage state once, and later calls reuse those snapshots. The cache-directory
 * getters all go through getAppCacheDir, so where files land depends on the storage flags set at
 * construction. calcDeviceId tries several identifier sources in a fixed order, filters each
 * through invalidDeviceId, and saves the first usable one in UserSettings so later calls return it
 * directly.
 */
package com.dormevio.zhiyue.android.system;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class SystemManagers {
	
	static final String TAG = "SystemManagers";

	/**
	 * Default passed to UserSettings.getDeviceId, so a missing stored id reads as this value and
	 * is rejected by invalidDeviceId.
	 */
	private final static String errorDeviceId = "errorDeviceId"; // 错误的 DeviceId
	private final static String errorDeviceId2 = "DeviceId"; // 错误的 DeviceId

	
	final UserSettings userSettings;
	final Context context;

	TelephonyManager telephony;
	WifiManager wifi;
	ConnectivityManager connectivity;
	DisplayMetrics displayMetrics;
	LocationManager locationManager;
	WindowManager windowManager;
	
	
	String appId;
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;



	/**
	 * With a null context every manager, displayMetrics and both storage flags stay unset, so the
	 * getters return null and methods that use them fail.
	 */
	public SystemManagers(Context context, UserSettings userSettings, String appId) {
		this.context = context;
		this.userSettings = userSettings;
		this.appId = appId;
		if (context != null) {
			displayMetrics = new DisplayMetrics();
			telephony = (TelephonyManager) getManager(Context.TELEPHONY_SERVICE);
			wifi = (WifiManager) getManager(Context.WIFI_SERVICE);
			connectivity = (ConnectivityManager) getManager(Context.CONNECTIVITY_SERVICE);
			locationManager = (LocationManager)getManager(Context.LOCATION_SERVICE);
			windowManager = (WindowManager) getManager(Context.WINDOW_SERVICE);
			// Metrics are read once here; getDisplayMetrics and getUserFrameHeight keep returning
			// this snapshot even if the display changes later.
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			if (context != null) {
				checkExternalStorage();
			}
		}
	}

	public NotificationManager getNotificationManager(){
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}
	
	/**
	 * 解析当前外部存储
	 */
	private void checkExternalStorage() {
		// Mounted gives read and write, mounted read-only gives read only, and any other state
		// gives neither; only the read-and-write case makes getAppCacheDir use external storage.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}

	public String getMacAddress() {
		WifiInfo info = getWifiManager().getConnectionInfo();
		// Returns an empty string when there is no connection info, but may return null if the
		// WifiInfo has no address, which trimMacAddress passes through.
		return info == null ? "" : info.getMacAddress();
	}

	public LocationManager getLocationManager(){
		return locationManager;
	}

	/**
	 * 网络是否畅通
	 */
	public boolean netWorkable() {
		ConnectivityManager connectivityManager = getConnectivityManager();
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// The active network must be both available and connected; a network that is only
		// available still counts as not workable.
		if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public TelephonyManager getTelephonyManager() {
		return telephony;
	}

	public WifiManager getWifiManager() {
		return wifi;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivity;
	}

	public boolean isWifiConnected() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
			return true;
		}
		return false;
	}

	public int getVerCode() {
		return getVerCode(context);
	}

	public static int getVerCode(Context context) {
		// Stays -1 when the package name is rejected by StringUtils.isNotBlank or the package
		// lookup throws NameNotFoundException.
		int verCode = -1;
		try {
			String packageName = context.getPackageName();
			if (!StringUtils.isNotBlank(packageName))
				return verCode;
			verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	public String getVerName() {
		return getVerName(context);
	}

	public static String getVerName(Context context) {
		String verName = "";
		try {
			String packageName = context.getPackageName();
			if (!StringUtils.isNotBlank(packageName))
				return verName;
			verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	public boolean is3GConnected() {
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();

		if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetInfo.isConnected()) {
			// Only the listed mobile subtypes count as 3G; any other subtype, such as LTE or EDGE,
			// returns false even while connected.
			switch (activeNetInfo.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true;
			}
			return false;
		}
		return false;
	}

	public Object getManager(String service) {
		// Gives null instead of throwing when built without a context.
		return context == null ? null : context.getSystemService(service);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public synchronized File getAppCacheDir() {
		File root;
		// Both flags must be true; a read-only card falls back to the app's internal cache
		// directory.
		if(mExternalStorageAvailable && mExternalStorageWriteable){
			File f = Environment.getExternalStoragePublicDirectory("cutt");
			// The folder name ends with appId, so apps built with different appId values keep
			// separate caches in the same shared public folder.
			root = new File(f,"com.dormevio.zhiyue.android.app"+appId);
		}else{
			root  = context.getCacheDir();
		}
		if (root != null) {
			if (!root.exists()) {
				root.mkdirs();
			} else if (!root.isDirectory()) {
				root.delete();
				root.mkdirs();
			}
		}
		return root;
	}
	public long getAppCacheUsageSize(){
		return FileUtils.getLength(getAppCacheDir());
	}
	public File getAppGalleryDir(){
		return getDir(AppSettings.CONTRIB_GALLERY_DIR);
	}
	
	public File getAppImageDir() {
		return getDir(AppSettings.CACHE_IMAGE_DIR);
	}
	public File getAppAudioDir() {
		return getDir(AppSettings.CACHE_AUDIO_DIR);
	}
	public File getDownloadDir() {
		return getDir(AppSettings.CACHE_DOWNLOAD_DIR);
	}
	
	public Context getContext(){
		return context;
	}
	/**
	 * Synchronized like getAppCacheDir so concurrent callers do not race on creating the same
	 * directories; returns null only if the cache root is null.
	 */
	private synchronized File getDir(String dir) {
		File root = getAppCacheDir();
		if (root != null) {
			File d = new File(root, dir);
			if (!d.exists())
				d.mkdirs();
			return d;
		}
		return null;
	}

	public int getStatBarHeight() {
		try {
			// Reads the status bar dimension id by reflection on the platform's internal resource
			// class; any failure falls to the catch block.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(obj).toString());
			return context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to 25 dp rounded up, so a density of 1.5 gives ceil(37.5) = 38 pixels and
			// 2.0 gives 50.
			return (int) Math.ceil(25 * displayMetrics.density);
		}
	}
	
	public int getUserFrameHeight() {
		// Screen height after the Flyme correction, minus the status bar, e.g. 1920 - 75 = 1845
		// when no correction applies.
		return fixScreenHeightPixel(context, displayMetrics.heightPixels) - getStatBarHeight();
	}

	public int getDimensionPixelSize(int sizeId) {
		return context.getResources().getDimensionPixelSize(sizeId);
	}

	public static int getDimensionPixelSize(Context context, int sizeId) {
		return context.getResources().getDimensionPixelSize(sizeId);
	}

	public static int getTextHeight(String text, float sizePx, int color) {
		Paint p = new Paint();
		p.setTextSize(sizePx);
		p.setColor(color);
		p.measureText(text);
		Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
		// Line height is taken from the font metrics (bottom - top + leading), so it depends only
		// on the size set, not on the text's content.
		return fontMetrics.bottom - fontMetrics.top + fontMetrics.leading;
	}

	public static int getTextLength(String text, int sizePx, int color) {
		Paint p = new Paint();
		p.setTextSize(sizePx);
		p.setColor(color);
		return (int) p.measureText(text);
	}
	
	public static boolean intentCanBeHandled(Context context,Intent intent){
		PackageManager pk = context.getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
		// what a plain startActivity would launch.
		List<ResolveInfo> apps = pk.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return apps != null && apps.size() > 0;
	}

	public static int sdkVersion() {
		int ver = -1;
		try {
			// Build.VERSION.SDK is a string; anything that fails to parse leaves -1.
			ver = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
		}
		return ver;
	}
	
	public static int fixScreenHeightPixel(Context context, int h) {
		// Parses the second space-separated token of Build.DISPLAY and its part before the first
		// dot: "Flyme 3.0.1" gives 3, so 48 dp is subtracted, while "Flyme" alone throws in the
		// split and h is returned unchanged.
		if (Build.DISPLAY.contains("Flyme")) {
			try {
				String innerVer = Build.DISPLAY.trim().split(" ")[1];
				int fmVer = Integer.parseInt(innerVer.split("\\.")[0]);
				if (fmVer >= 2) {
					h -= DensityUtil.dp2px(context, 48);
				}
			} catch (Exception e) {

			}
		}
		return h;
	}
	
	public UserSettings getUserSettings() {
		return userSettings;
	}

	public static String getSerialNumber() {
		String serialNumber = null;

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// SystemProperties.get is static, so the receiver passed to invoke is ignored; any
			// reflection failure leaves null.
			serialNumber = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
		}

		return serialNumber;
	}

	/**
	 * 获取终端的唯一标识符
	 */
	public String calcDeviceId() {
		// Sources are tried in order: stored id, telephony device id, serial number, ANDROID_ID,
		// MAC address without colons, then a random 32-character UUID hex string; the UUID step
		// always yields a valid id, so the loop never ends without one.
		String deviceId = getUserSettings().getDeviceId(errorDeviceId);
		if (invalidDeviceId(deviceId)) {
			deviceId = null;
			TelephonyManager tm = getTelephonyManager();
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}

			if (invalidDeviceId(deviceId)) {
				deviceId = getSerialNumber();
			}

			if (invalidDeviceId(deviceId)) {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			if (invalidDeviceId(deviceId)) {
				deviceId = trimMacAddress(getMacAddress());
			}

			if (invalidDeviceId(deviceId)) {
				deviceId = UUID.randomUUID().toString().replace("-", "");
			}
			// Persisting the chosen id makes it stable across calls even when it came from the
			// random UUID.
			userSettings.setDeviceId(deviceId);
		}
		return deviceId;
	}

	private String trimMacAddress(String mac) {
		if (mac == null) {
			return null;
		} else {
			return mac.replace(":", "");
		}
	}

	/**
	 * Rejects null, ids shorter than 4, the two sentinel strings, and ids whose every character is
	 * '0' or the first character: "0000", "aaaa" and "a0a0" are rejected, while "0a00" is accepted
	 * because 'a' is neither '0' nor the first character.
	 */
	private static boolean invalidDeviceId(String deviceId) {
		if (deviceId == null || deviceId.length() < 4) {
			return true;
		}

		if (deviceId.equals(errorDeviceId)) {
			return true;
		}

		if (deviceId.equals(errorDeviceId2)) {
			return true;
		}

		char c = deviceId.charAt(0);
		for (int i = 0; i < deviceId.length(); i++) {
			if (!(deviceId.charAt(i) == '0' || deviceId.charAt(i) == c)) {
				return false;
			}
		}
		return true;
	}
}
