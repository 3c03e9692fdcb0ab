// Stand-in for Fabric's Fabric (io.fabric.sdk.android), which is not served here.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * The kits are not started: nothing is reported anywhere.
 */
public class Fabric {

	private static final Fabric INSTANCE = new Fabric();

	private Fabric() {
	}

	public static Fabric with(Context context, Kit... kits) {
		return INSTANCE;
	}
}
