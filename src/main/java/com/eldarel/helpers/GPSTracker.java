/*
 * Reads a cached fix from the location manager, GPS first and network second; getLocation must
 * return non-null before getLatitude or getLongitude, which read the fix it stored.
 */
package com.eldarel.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS or else the network provider.
 */
public class GPSTracker {

	private final LocationManager locationManager;
	private Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Returns null when no enabled provider has a fix. */
	public Location getLocation() {
		// Reset so that a fix from an earlier call is never returned.
		location = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// Once GPS gives a fix the network provider is skipped; a disabled provider is passed
			// over.
			if (location == null && locationManager.isProviderEnabled(provider))
				location = locationManager.getLastKnownLocation(provider);
		}
		return location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
