// Stand-in for the Mapbox Maps SDK's MapboxMap, which is not served here.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing (so no style is loaded), but keeps its markers, camera and UI settings. A camera
 * move takes effect at once and then tells the idle listeners.
 */
public final class MapboxMap {

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);

	MapboxMap() {
	}

	public Marker addMarker(MarkerOptions markerOptions) {
		Marker marker = markerOptions.getMarker();
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void addOnCameraIdleListener(OnCameraIdleListener listener) {
		cameraIdleListeners.add(listener);
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.getCameraPosition(this);
		for (OnCameraIdleListener listener : new ArrayList<>(cameraIdleListeners)) {
			listener.onCameraIdle();
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setStyleUrl(String styleUrl) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
