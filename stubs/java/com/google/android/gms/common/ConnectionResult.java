// Stand-in for Google Play services' ConnectionResult, which is not served here.
package com.google.android.gms.common;

/**
 * Never made here: the stand-in client's connection does not fail.
 */
public class ConnectionResult {

	private ConnectionResult() {
	}
}
