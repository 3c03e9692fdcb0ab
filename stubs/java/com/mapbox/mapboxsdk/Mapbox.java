// Stand-in for the Mapbox Maps SDK's Mapbox, which is not served here.
package com.mapbox.mapboxsdk;

import android.content.Context;

/**
 * No map is rendered, so the access token is not used.
 */
public final class Mapbox {

	private static final Mapbox INSTANCE = new Mapbox();

	private Mapbox() {
	}

	public static synchronized Mapbox getInstance(Context context, String accessToken) {
		return INSTANCE;
	}
}
