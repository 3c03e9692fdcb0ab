// Stand-in for Crashlytics' CrashlyticsCore, which is not served here.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

	public static class Builder {

		/**
		 * The flag is ignored, since nothing is reported either way.
		 */
		public Builder disabled(boolean isDisabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}
