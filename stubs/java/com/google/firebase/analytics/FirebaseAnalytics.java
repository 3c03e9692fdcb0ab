// Stand-in for Firebase Analytics' FirebaseAnalytics, which is not served here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Logged events are kept in memory, in order, while collection is enabled; getLoggedEvents
 * reads them.
 */
public final class FirebaseAnalytics {

	public static final class Event {
		public static final String LOGIN = "login";

		private Event() {
		}
	}

	public static final class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";

		private Param() {
		}
	}

	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
	private static final List<Pair<String, Bundle>> LOGGED_EVENTS = new ArrayList<>();
	private boolean collectionEnabled = true;

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public static List<Pair<String, Bundle>> getLoggedEvents() {
		return LOGGED_EVENTS;
	}

	public void logEvent(String name, Bundle params) {
		if (collectionEnabled) {
			LOGGED_EVENTS.add(Pair.create(name, params));
		}
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}
}
