// Stand-in for the Facebook SDK's CallbackManager (and its CallbackManagerImpl), which is not served here.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands an activity result to the callback registered for its request code, as the SDK does.
 */
public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		public static CallbackManager create() {
			return new Impl();
		}
	}

	/**
	 * The SDK side that LoginManager registers its result handling with.
	 */
	class Impl implements CallbackManager {

		public interface Callback {
			boolean onActivityResult(int resultCode, Intent data);
		}

		private final Map<Integer, Callback> callbacks = new HashMap<>();

		public void registerCallback(int requestCode, Callback callback) {
			callbacks.put(requestCode, callback);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			Callback callback = callbacks.get(requestCode);
			return callback != null && callback.onActivityResult(resultCode, data);
		}
	}
}
