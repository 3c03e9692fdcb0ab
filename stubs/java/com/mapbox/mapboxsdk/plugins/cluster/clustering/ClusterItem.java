// Stand-in for the Mapbox cluster plugin's ClusterItem, which is not served here.
package com.mapbox.mapboxsdk.plugins.cluster.clustering;

import com.mapbox.mapboxsdk.geometry.LatLng;

public interface ClusterItem {

	LatLng getPosition();

	String getTitle();

	String getSnippet();
}
