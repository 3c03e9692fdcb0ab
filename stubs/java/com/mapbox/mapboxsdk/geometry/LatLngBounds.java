// Stand-in for the Mapbox Maps SDK's LatLngBounds, which is not served here.
package com.mapbox.mapboxsdk.geometry;

import java.util.HashSet;
import java.util.Set;

public class LatLngBounds {

	private final double latNorth, lonEast, latSouth, lonWest;

	private LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
		this.latNorth = latNorth;
		this.lonEast = lonEast;
		this.latSouth = latSouth;
		this.lonWest = lonWest;
	}

	public LatLng getCenter() {
		return new LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2);
	}

	public static final class Builder {

		private double latNorth = -90, lonEast = -180, latSouth = 90, lonWest = 180;
		private final Set<LatLng> points = new HashSet<>();

		public Builder include(LatLng latLng) {
			points.add(latLng);
			latNorth = Math.max(latNorth, latLng.getLatitude());
			latSouth = Math.min(latSouth, latLng.getLatitude());
			lonEast = Math.max(lonEast, latLng.getLongitude());
			lonWest = Math.min(lonWest, latLng.getLongitude());
			return this;
		}

		/**
		 * Bounds need at least two distinct points, as in the SDK.
		 */
		public LatLngBounds build() {
			// Fewer than two points throw IllegalStateException here, whereas the SDK throws its
			// own InvalidLatLngBoundsException with this same message.
			if (points.size() < 2) {
				throw new IllegalStateException("Cannot create a LatLngBounds from " + points.size() + " items");
			}
			return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
		}
	}
}
