// Stand-in for Google Play services' FusedLocationProviderApi, which is not served here.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

/**
 * A request hands on, once and posted to the main looper, the platform LocationManager's last
 * known location (GPS, else network), if there is one and the listener is still registered on a
 * connected client by then.
 */
public class FusedLocationProviderApi {

	private final Set<LocationListener> listeners = new HashSet<>();

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		listeners.add(listener);
		// A single delivery; the library keeps sending updates until they are removed.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!client.isConnected() || !listeners.contains(listener)) {
				return;
			}
			LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				listener.onLocationChanged(location);
			}
		});
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		listeners.remove(listener);
	}
}
