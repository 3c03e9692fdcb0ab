/*
 * Static wrappers that log an analytics event through the instance App.getFirebaseAnalytics
 * returns, either with no parameters or with one string key and value.
 */
package com.melvolin.celebi.utils;

import android.os.Bundle;

import com.melvolin.celebi.App;

/**
 * Logs analytics events through the app's FirebaseAnalytics instance.
 */
public class FirebaseLogUtil {

	public static void event(String name) {
		App.getFirebaseAnalytics().logEvent(name, null);
	}

	public static void event(String name, String key, String value) {
		Bundle params = new Bundle();
		params.putString(key, value);
		App.getFirebaseAnalytics().logEvent(name, params);
	}
}
