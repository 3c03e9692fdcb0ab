package com.melvolin.celebi.api;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.melvolin.celebi.R;

/**
 * Turns Volley errors into text the user can be shown.
 */
public class VolleyErrorHelper {

	/**
	 * A timeout or a missing connection gives the connection message. Any other error gives its
	 * own message, which is the server's answer text when the request put it there, or null.
	 */
	@Nullable
	public static String getMessage(VolleyError error, Activity activity) {
		if (error instanceof TimeoutError || error instanceof NetworkError) {
			return activity.getString(R.string.connection_error);
		}
		// Can be null, so callers need their own fallback text.
		return error.getMessage();
	}
}
