// Stand-in for the Mapbox Maps SDK's OnMapReadyCallback, which is not served here.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {

	void onMapReady(MapboxMap mapboxMap);
}
