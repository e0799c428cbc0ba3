package com.jallatix.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Where the device is, for the word banner's ad requests.
 */
final class LocationTracker {

	private static LocationTracker sInstance;

	static synchronized LocationTracker getInstance() {
		if (sInstance == null) {
			sInstance = new LocationTracker();
		}
		return sInstance;
	}

	/**
	 * "latitude,longitude" of the newest location the enabled providers know, "" when they know none.
	 */
	String getLocation() {
		LocationManager manager = (LocationManager) JallaTixAppInfo.sAppContext.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest == null ? "" : newest.getLatitude() + "," + newest.getLongitude();
	}
}
