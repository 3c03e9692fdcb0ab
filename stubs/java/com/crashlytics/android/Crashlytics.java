// Stand-in for Crashlytics' Crashlytics kit, which is not served here.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Nothing is reported, so the user details are not kept.
 */
public class Crashlytics extends Kit {

	public static class Builder {

		/**
		 * The core kit is dropped, unlike the library's builder.
		 */
		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics();
		}
	}

	public static void setUserIdentifier(String identifier) {
	}

	public static void setUserEmail(String email) {
	}

	public static void setUserName(String name) {
	}
}
