// Stand-in for the Facebook SDK's FacebookSdk (com.facebook:facebook-android-sdk), which is not served here.
package com.facebook;

import android.content.Context;

/**
 * Nothing needs setting up: the stand-in sign-in works without an app id.
 */
public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
