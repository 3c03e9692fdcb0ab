/*
 * Application subclass that starts crash reporting, Facebook app events, Mapbox and Firebase
 * Analytics when the process starts, then keeps app-wide state in static fields that any screen
 * reads and replaces through static getters and setters. onCreate has to run first: it initialises
 * SharedPrefUtil, which getApiUrl and setApiUrl read and write, and seeds the three transport icon
 * lists. The API URL lives in two places, the static field and shared preferences. getApiUrl
 * always returns the preference value and uses the field only to decide whether to ask the server
 * for a newer one.
 */
package com.melvolin.celebi;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.BadgeList;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.models.TransportEntity;
import com.melvolin.celebi.models.TransportList;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.models.VersionInfo;
import com.melvolin.celebi.utils.BadgeUtil;
import com.melvolin.celebi.utils.LevelUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;
import com.melvolin.celebi.utils.ValidationUtil;
import com.mapbox.mapboxsdk.Mapbox;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class App extends MultiDexApplication {

	/**
	 * Non-null only after setApiUrl has run in this process; while it is null, every getApiUrl
	 * call sends another version request.
	 */
	private static String ApiUrl;
	/**
	 * Starts as an empty entity but can be set to null through setUser, so callers of getUser_2
	 * must check for null.
	 */
	@Nullable
	private static UserEntity user = new UserEntity();
	private static TransportList transportImageList;
	private static TransportList activeTransportImageList;
	private static TransportList displayTransportImageList;
	/**
	 * Shared across screens; false until setIsLocationDialogOpened(true) is called.
	 */
	private static boolean isLocationDialogOpened;
	/**
	 * badgeUtil, levelUtil, countryList and routeTypeList stay null until their setters are
	 * called, whereas badgeList starts as an empty list.
	 */
	private static BadgeUtil badgeUtil;
	private static LevelUtil levelUtil;
	private static FirebaseAnalytics firebaseAnalytics;
	private static BadgeList badgeList = new BadgeList();
	@Nullable
	private static RouteTypeList routeTypeList;
	private static String language;
	private static CountryList countryList;

	@Override
	public void onCreate() {
		super.onCreate();

		Fabric.with(this,
				new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build(),
				new Crashlytics());
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		Mapbox.getInstance(this, getString(R.string.mapbox_api_key));
		firebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
		firebaseAnalytics.setAnalyticsCollectionEnabled(true);

		// Must run before getApiUrl or setApiUrl is used, since both go through these preferences.
		SharedPrefUtil.init(this);

		// The lists are created before initTransportList, which only adds to them; the setters can
		// later swap in other lists.
		transportImageList = new TransportList();
		activeTransportImageList = new TransportList();
		displayTransportImageList = new TransportList();

		initTransportList();

	}

	public static TransportList getActiveTransportImageList() {
		return activeTransportImageList;
	}

	/**
	 * Returns the stored URL immediately. If no URL has been set in this process, it also starts
	 * an asynchronous version request whose non-empty apiUrl is saved through setApiUrl for later
	 * calls. An empty or failed response leaves the field null, so the next call asks again.
	 */
	public static String getApiUrl(Activity ac) {
		if (ApiUrl == null) {
			// Refresh the stored API URL in the background; the current stored value is returned meanwhile
			VolleyRequests.getLastAndroidVersion(ac, new ResponseListener<VersionInfo>() {
				@Override
				public void onSuccess(VersionInfo response) {
					if (!ValidationUtil.isEmpty(response.getApiUrl())) {
						setApiUrl(response.getApiUrl());
					}
				}

				@Override
				public void onError(String message) {
				}
			});
			return SharedPrefUtil.getApiUrl();
		} else {
			return SharedPrefUtil.getApiUrl();
		}
	}

	public static BadgeList getBadgeList() {
		return badgeList;
	}

	public static BadgeUtil getBadgeUtil() {
		return badgeUtil;
	}

	public static CountryList getCountryList() {
		return countryList;
	}

	public static TransportList getDisplayTransportImageList() {
		return displayTransportImageList;
	}

	public static FirebaseAnalytics getFirebaseAnalytics() {
		return firebaseAnalytics;
	}

	/**
	 * Maps the device locale to one of two codes: a Turkish locale gives "TR", and any other, for
	 * example "de", gives "EN". It is recomputed on every call, so a locale change is picked up.
	 */
	public static String getLanguage() {
		language = Locale.getDefault().getLanguage().equals("tr") ? "TR" : "EN";
		return language;
	}

	public static LevelUtil getLevelUtil() {
		return levelUtil;
	}

	@Nullable
	public static RouteTypeList getRouteTypeList() {
		return routeTypeList;
	}

	public static TransportList getTransportImageList() {
		return transportImageList;
	}

	@Nullable
	public static UserEntity getUser_2() {
		return user;
	}

	/**
	 * Fills the three lists with the same seven ids in the same order (7, 1, 3, 5, 2, 9, 10), each
	 * list with its own icon set: plain, selected and display. Position i therefore holds the same
	 * id in all three lists.
	 */
	private static void initTransportList() {
		transportImageList.add(new TransportEntity(7, R.drawable.ic_foot));
		transportImageList.add(new TransportEntity(1, R.drawable.ic_bus));
		transportImageList.add(new TransportEntity(3, R.drawable.ic_train));
		transportImageList.add(new TransportEntity(5, R.drawable.ic_car));
		transportImageList.add(new TransportEntity(2, R.drawable.ic_bicycle));
		transportImageList.add(new TransportEntity(9, R.drawable.ic_plane));
		transportImageList.add(new TransportEntity(10, R.drawable.ic_ship));

		activeTransportImageList.add(new TransportEntity(7, R.drawable.ic_selected_foot));
		activeTransportImageList.add(new TransportEntity(1, R.drawable.ic_selected_bus));
		activeTransportImageList.add(new TransportEntity(3, R.drawable.ic_selected_train));
		activeTransportImageList.add(new TransportEntity(5, R.drawable.ic_selected_car));
		activeTransportImageList.add(new TransportEntity(2, R.drawable.ic_selected_bicycle));
		activeTransportImageList.add(new TransportEntity(9, R.drawable.ic_selected_plane));
		activeTransportImageList.add(new TransportEntity(10, R.drawable.ic_selected_ship));

		displayTransportImageList.add(new TransportEntity(7, R.drawable.ic_display_foot));
		displayTransportImageList.add(new TransportEntity(1, R.drawable.ic_display_bus));
		displayTransportImageList.add(new TransportEntity(3, R.drawable.ic_display_train));
		displayTransportImageList.add(new TransportEntity(5, R.drawable.ic_display_car));
		displayTransportImageList.add(new TransportEntity(2, R.drawable.ic_display_bicycle));
		displayTransportImageList.add(new TransportEntity(9, R.drawable.ic_display_plane));
		displayTransportImageList.add(new TransportEntity(10, R.drawable.ic_display_ship));
	}

	public static boolean isIsLocationDialogOpened() {
		return isLocationDialogOpened;
	}

	/**
	 * Replaces the list seeded in onCreate by plain assignment, so the caller's list object itself
	 * becomes the shared one.
	 */
	public static void setActiveTransportImageList(TransportList activeTransportImageList) {
		App.activeTransportImageList = activeTransportImageList;
	}

	/**
	 * Updates both the in-memory field and the copy in preferences that getApiUrl returns; the
	 * non-null field stops further refresh requests in this process.
	 */
	public static void setApiUrl(String apiUrl) {
		App.ApiUrl = apiUrl;
		SharedPrefUtil.setApiUrl(apiUrl);
	}

	public static void setBadgeList(BadgeList badgeList) {
		App.badgeList = badgeList;
	}

	public static void setBadgeUtil(BadgeUtil badgeUtil) {
		App.badgeUtil = badgeUtil;
	}

	public static void setCountryList(CountryList countryList) {
		App.countryList = countryList;
	}

	public static void setDisplayTransportImageList(TransportList displayTransportImageList) {
		App.displayTransportImageList = displayTransportImageList;
	}

	public static void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
		App.firebaseAnalytics = firebaseAnalytics;
	}

	public static void setIsLocationDialogOpened(boolean isLocationDialogOpened) {
		App.isLocationDialogOpened = isLocationDialogOpened;
	}

	public static void setLevelUtil(LevelUtil levelUtil) {
		App.levelUtil = levelUtil;
	}

	public static void setRouteTypeList(@Nullable RouteTypeList routeTypeList) {
		App.routeTypeList = routeTypeList;
	}

	public static void setTransportImageList(TransportList transportImageList) {
		App.transportImageList = transportImageList;
	}

	/**
	 * Null is accepted, and getUser_2 then returns null.
	 */
	public static void setUser(@Nullable UserEntity user) {
		App.user = user;
	}

}
