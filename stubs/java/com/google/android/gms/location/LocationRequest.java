// Stand-in for Google Play services' LocationRequest, which is not served here.
package com.google.android.gms.location;

/**
 * Its settings are not used: the stand-in hands on the platform's last known location.
 */
public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long millis) {
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}
}
