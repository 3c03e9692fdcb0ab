// Stand-in for the Mapbox cluster plugin's ClusterManagerPlugin, which is not served here.
package com.mapbox.mapboxsdk.plugins.cluster.clustering;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.Collection;

/**
 * Draws no clusters, so the items are not kept.
 */
public class ClusterManagerPlugin<T extends ClusterItem> implements MapboxMap.OnCameraIdleListener {

	public ClusterManagerPlugin(Context context, MapboxMap map) {
	}

	public void addItems(Collection<T> items) {
	}

	@Override
	public void onCameraIdle() {
	}
}
