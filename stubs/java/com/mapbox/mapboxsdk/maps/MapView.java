// Stand-in for the Mapbox Maps SDK's MapView, which is not served here.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain view: no map is rendered, so the lifecycle calls have nothing to do. getMapAsync hands
 * over this view's MapboxMap directly.
 */
public class MapView extends FrameLayout {

	private final MapboxMap mapboxMap = new MapboxMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(mapboxMap);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onLowMemory() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
