// Stand-in for Google Play services' Status, which is not served here.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class Status {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * No status here carries a resolution, so there is nothing to start.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}
