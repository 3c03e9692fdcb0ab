// Stand-in for Google Play services' location SettingsApi, which is not served here.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The device's settings always satisfy the request.
 */
public class SettingsApi {

	SettingsApi() {
	}

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
			LocationSettingsRequest request) {
		return new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
	}
}
