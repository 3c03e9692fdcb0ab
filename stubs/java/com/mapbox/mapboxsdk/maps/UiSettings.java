// Stand-in for the Mapbox Maps SDK's UiSettings, which is not served here.
package com.mapbox.mapboxsdk.maps;

/**
 * Flags are only stored; the SDK's setters also show or hide map views.
 */
public final class UiSettings {

	private boolean compassEnabled = true;
	private boolean attributionEnabled = true;
	private boolean logoEnabled = true;

	UiSettings() {
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public void setCompassEnabled(boolean compassEnabled) {
		this.compassEnabled = compassEnabled;
	}

	public boolean isAttributionEnabled() {
		return attributionEnabled;
	}

	public void setAttributionEnabled(boolean attributionEnabled) {
		this.attributionEnabled = attributionEnabled;
	}

	public boolean isLogoEnabled() {
		return logoEnabled;
	}

	public void setLogoEnabled(boolean logoEnabled) {
		this.logoEnabled = logoEnabled;
	}
}
