// Stand-in for the Mapbox Maps SDK's CameraUpdateFactory, which is not served here.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomTo(double zoom) {
		return map -> new CameraPosition(map.getCameraPosition().target, zoom);
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return map -> new CameraPosition(latLng, map.getCameraPosition().zoom);
	}

	/**
	 * Centres on the bounds; with no view size to fit, the zoom stays as it is.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return map -> new CameraPosition(bounds.getCenter(), map.getCameraPosition().zoom);
	}
}
