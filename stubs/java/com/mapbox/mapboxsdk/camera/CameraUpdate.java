// Stand-in for the Mapbox Maps SDK's CameraUpdate, which is not served here.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {

	CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
