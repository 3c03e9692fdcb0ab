/*
 * Stores app settings in two SharedPreferences stores: a private store named by STORE_NAME for
 * per-user session data (auth and access tokens, the login marker, Gson-serialised lists) and the
 * default preferences for app-wide values (API URL, GCM registration id, first-install and
 * tutorial flags, the seen-advert list). init must run before any other method, because both
 * stores are static fields that stay null until then. Writes go through apply(), so later reads
 * see them at once while the disk write happens in the background.
 */
package com.melvolin.celebi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvolin.celebi.models.AdvertIdList;

import java.util.List;

public class SharedPrefUtil {

    private static final String STORE_NAME = "CelebiUserPref";
    /**
     * Per-user store; clearSettings wipes only this one, so values kept in defaultSettings survive
     * the clear.
     */
    private static SharedPreferences settings;
    private static SharedPreferences defaultSettings;

    public static void init(@NonNull Context ctx) {
        settings = ctx.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        defaultSettings = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void clearSettings() {
        settings.edit().clear().apply();
    }

    /**
     * Passing null to putString removes the key, so isLogin returns false afterwards, while the
     * tokens in the same store stay.
     */
    public static void clearLoginInfo() {
        SharedPrefUtil.setUserString("KEY_FIRST_RUN", null);
    }

    @Nullable
    public static String getApiUrl() {
        return SharedPrefUtil.getString("KEY_API_URL");
    }

    public static void setApiUrl(String apiUrl) {
        SharedPrefUtil.setString("KEY_API_URL", apiUrl);
    }

    @Nullable
    public static boolean getFirstInstall(String key) {
        // Defaults to true, so a key that was never written reads as a first install until
        // setFirstInstall stores false.
        return defaultSettings.getBoolean(key, true);
    }

    public static void setFirstInstall(String key, boolean flag) {
        defaultSettings.edit().putBoolean(key, flag).apply();
    }

    @Nullable
    private static boolean getBoolean(String key) {
        return defaultSettings.getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean flag) {
        defaultSettings.edit().putBoolean(key, flag).apply();
    }

    @Nullable
    public static String getString(String key) {
        return defaultSettings.getString(key, null);
    }

    public static void setString(String key, String str) {
        defaultSettings.edit().putString(key, str).apply();
    }

    @Nullable
    private static String getUserString(String key) {
        return settings.getString(key, null);
    }

    private static void setUserString(String key, String str) {
        settings.edit().putString(key, str).apply();
    }

    @Nullable
    public static boolean getUserBoolean(String key) {
        return settings.getBoolean(key, false);
    }

    public static void setUserBoolean(String key, boolean flag) {
        settings.edit().putBoolean(key, flag).apply();
    }

    @Nullable
    public static String getAuthToken() {
        return getUserString("KEY_AUTH_TOKEN");
    }

    public static void setAuthToken(String token) {
        setUserString("KEY_AUTH_TOKEN", token);
    }

    public static void setLogin() {
        setUserString("KEY_FIRST_RUN", "true");
    }

    public static boolean isLogin() {
        // Any non-blank value counts as logged in; setLogin writes "true" and clearLoginInfo
        // removes it.
        return !ValidationUtil.isEmpty(getUserString("KEY_FIRST_RUN"));
    }

    @Nullable
    public static String getAccessToken() {
        return getUserString("KEY_ACCESS_TOKEN");
    }

    public static void setAccessToken(String token) {
        setUserString("KEY_ACCESS_TOKEN", token);
    }

    /**
     * Returns null when the key was never written. The elements are read back as type, which Gson
     * cannot see from T at runtime.
     */
    @Nullable
    public static <T> List<T> getList(String key, Class<T> type) {
        Gson gson = new Gson();
        String json = SharedPrefUtil.getUserString(key);
        if (json != null) {
            return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        }
        return null;
    }

    /**
     * Serialises the list to JSON in the per-user store; getList must be given the element class
     * to read it back.
     */
    public static <T> void setList(String key, List<T> list) {
        Gson gson = new Gson();
        String json = gson.toJson(list);
        SharedPrefUtil.setUserString(key, json);
    }

    @Nullable
    public static String getGCMRegisterationId() {
        return SharedPrefUtil.getString("KEY_GCM_REGISTRATION_ID");
    }

    public static void setGCMRegisterationId(String token) {
        setString("KEY_GCM_REGISTRATION_ID", token);
    }

    /**
     * Reads and marks in one call. The first call for a page finds no flag, stores true and
     * returns false; every later call for that page returns true. Page 2, for example, uses the
     * key "KEY_TUTORIAL2".
     */
    public static boolean isTutorialShown(int page) {
        String key = "KEY_TUTORIAL" + String.valueOf(page);
        if (!getBoolean(key)) {
            setBoolean(key, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same check-and-record pattern: a key not yet in the JSON-stored AdvertIdList is added and
     * false is returned, so only the second and later calls for that key return true. An empty or
     * blank stored value counts as an empty list.
     */
    public static boolean containsKeyInAdvertList(String key) {
        String advertIdList = SharedPrefUtil.getString("KEY_ADVERT_LIST");
        if (ValidationUtil.isEmpty(advertIdList)) {
            addAdvertList(key);
            return false;
        } else {
            AdvertIdList list = new Gson().fromJson(advertIdList, AdvertIdList.class);
            if (list.containsKey(key)) {
                return true;
            } else {
                addAdvertList(key);
                return false;
            }
        }
    }

    /**
     * Re-reads the stored list, puts the value as both key and entry, and writes the whole list
     * back as JSON over the old value.
     */
    private static void addAdvertList(String value) {
        AdvertIdList advertIdList = getAdvertList();
        advertIdList.put(value, value);
        String json = new Gson().toJson(advertIdList);
        SharedPrefUtil.setString("KEY_ADVERT_LIST", json);
    }

    private static AdvertIdList getAdvertList() {
        String advertIdList = SharedPrefUtil.getString("KEY_ADVERT_LIST");
        if (ValidationUtil.isEmpty(advertIdList)) {
            return new AdvertIdList();
        } else {
            return new Gson().fromJson(advertIdList, AdvertIdList.class);
        }
    }
}
