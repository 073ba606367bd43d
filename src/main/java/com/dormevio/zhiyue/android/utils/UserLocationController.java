package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.util.List;
import java.util.Locale;

/**
 * 用户位置: asks Android's LocationManager for one location and hands on a readable place and the
 * "lat,lng" text. unloadGps drops the location (a blank gpsInfo).
 */
public class UserLocationController {

	private static final String TAG = "UserLocationController";

	/** 定位超时 */
	static final long TIMEOUT_MILLIS = 30000;

	public interface NewLocationReceiver {
		void onNewLocation(String msg, boolean valid);

		void onGpsInfo(String gpsInfo);
	}

	final Activity activity;
	final LocationManager locationManager;
	final NewLocationReceiver receiver;
	/**
	 * The timeout and the location updates both run on the main looper, as does the place lookup's
	 * onPostExecute, so seq and listener are only touched from the main thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	LocationListener listener;
	/** counts stops, so that a late place name of an old location is dropped */
	int seq;

	final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			// stop comes first so that no fix can arrive after the failure.
			stop();
			failed();
		}
	};

	public UserLocationController(Activity activity, SystemManagers systemManagers, NewLocationReceiver receiver) {
		this.activity = activity;
		this.locationManager = systemManagers.getLocationManager();
		this.receiver = receiver;
	}

	public void loadGps() {
		// Ends an earlier request and bumps seq, so the place name of an older fix is dropped.
		stop();
		receiver.onNewLocation(activity.getString(R.string.geo_locating), false);
		if (locationManager == null) {
			failed();
			return;
		}
		try {
			Location last = lastKnown(LocationManager.GPS_PROVIDER);
			Location network = lastKnown(LocationManager.NETWORK_PROVIDER);
			// The newer of the two cached fixes is used; the network fix replaces GPS only when
			// GPS has none or the network fix is strictly newer.
			if (last == null || network != null && network.getTime() > last.getTime()) {
				last = network;
			}
			// A cached fix ends the request here; no updates are requested.
			if (last != null) {
				found(last);
				return;
			}
			String provider = null;
			// The network provider is preferred to GPS.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				provider = LocationManager.GPS_PROVIDER;
			}
			if (provider == null) {
				failed();
				return;
			}
			listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					stop();
					found(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			// minTime and minDistance 0 ask for the first fix at once; the listener stops on the
			// first one, so only one fix is ever used.
			locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			handler.postDelayed(timeout, TIMEOUT_MILLIS);
		} catch (RuntimeException e) {
			// no permission or no such provider
			Log.d(TAG, "location failed: " + e);
			// Removes a listener that may have been registered before the throw.
			stop();
			failed();
		}
	}

	public void unloadGps() {
		stop();
		receiver.onNewLocation(activity.getString(R.string.geo_add), false);
		// A blank gpsInfo means no location.
		receiver.onGpsInfo("");
	}

	/**
	 * Call when the owner ends: removes updates and the timeout, and makes a pending place name
	 * drop.
	 */
	public void destory() {
		stop();
	}

	private Location lastKnown(String provider) {
		try {
			// A missing permission or an unknown provider gives no cached fix instead of an
			// exception.
			return locationManager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void stop() {
		// Every stop changes seq, including the one before each found, so a lookup only shows
		// while no stop has come since.
		seq++;
		handler.removeCallbacks(timeout);
		if (listener != null && locationManager != null) {
			try {
				locationManager.removeUpdates(listener);
			} catch (RuntimeException e) {
				Log.d(TAG, "removeUpdates: " + e);
			}
		}
		listener = null;
	}

	private void failed() {
		receiver.onNewLocation(activity.getString(R.string.geo_failed), false);
		receiver.onGpsInfo("");
	}

	private void found(final Location location) {
		final int foundSeq = seq;
		// Full precision with "." for gpsInfo; the shown text has four decimals in Locale.US, e.g.
		// 31.230416,121.473701 shows as "31.2304, 121.4737" in any locale.
		final String gps = location.getLatitude() + "," + location.getLongitude();
		receiver.onGpsInfo(gps);
		receiver.onNewLocation(String.format(Locale.US, "%.4f, %.4f", location.getLatitude(), location.getLongitude()), true);
		// Without a Geocoder the coordinates stay as the message.
		if (!Geocoder.isPresent()) {
			return;
		}
		// 地名: looked up in the background, shown when the location is still the same
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					List<Address> addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						Address address = addresses.get(0);
						// The first address line, else the locality; either can be null, which
						// onPostExecute drops.
						return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
					}
				} catch (Exception e) {
					Log.d(TAG, "geocoder: " + e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String place) {
				// Dropped when blank, when a stop has come since the fix, or when the activity is
				// finishing.
				if (StringUtils.isNotBlank(place) && foundSeq == seq && !activity.isFinishing()) {
					receiver.onNewLocation(place, true);
				}
			}
		}.execute();
	}
}
