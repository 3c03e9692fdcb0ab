// Stand-in for Google Play services' PendingResult, which is not served here.
package com.google.android.gms.common.api;

/**
 * The result is known when this is made, so a callback gets it at once.
 */
public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
