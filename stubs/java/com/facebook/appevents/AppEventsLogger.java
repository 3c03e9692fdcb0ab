// Stand-in for the Facebook SDK's AppEventsLogger, which is not served here.
package com.facebook.appevents;

import android.app.Application;

/**
 * App events are not sent anywhere.
 */
public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Application application) {
	}
}
