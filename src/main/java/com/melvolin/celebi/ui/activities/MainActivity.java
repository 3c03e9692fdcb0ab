/*
 * Main tabbed screen. onCreate starts background loads of countries and route types, sends the
 * language to the server and re-sends any stored push id. It then shows either the first-install
 * tutorial or the first tab with adverts, and stores new level and badge helpers in App. The
 * bottom TabLayout drives displayPage, which swaps fragments in R.id.container. Back presses and
 * permission results read the name of the top back-stack entry to decide what to do. onNewIntent
 * turns a notification's TYPE extra into a dialog or screen plus a Firebase event, and onCreate
 * also calls it for the launching intent.
 */
package com.melvolin.celebi.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ApplicationListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.AdvertList;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.requests.PushRequest;
import com.melvolin.celebi.ui.dialogs.ActivityDetailDialog;
import com.melvolin.celebi.ui.dialogs.AdvertDialog;
import com.melvolin.celebi.ui.dialogs.NotificationDialog;
import com.melvolin.celebi.ui.dialogs.PhotoDetailDialog;
import com.melvolin.celebi.ui.fragments.ActivityFragment;
import com.melvolin.celebi.ui.fragments.BaseFragment;
import com.melvolin.celebi.ui.fragments.CategoryFragment;
import com.melvolin.celebi.ui.fragments.ProfileFragment;
import com.melvolin.celebi.ui.fragments.RoutesFragment;
import com.melvolin.celebi.ui.fragments.StartTutorialFragment;
import com.melvolin.celebi.ui.fragments.TrophyFragment;
import com.melvolin.celebi.utils.BadgeUtil;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.LevelUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.NotificationUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;
import com.melvolin.celebi.utils.ValidationUtil;

/**
 * This activity will place iniside of main container, fragments
 */

public class MainActivity extends FragmentActivity implements ApplicationListener {
    private static final String TAG = "MainActivity";

    /**
     * Checked for null by toggleNavigation, which changes shadow together with it.
     */
    private TabLayout bottomMenu;
    private View shadow;

    /**
     * Position 0 uses clearHistoryAndAddFragment and returns early. Positions 1 to 4 build their
     * fragment and share the changeFragment call at the end. Any other position does nothing.
     */
    private void displayPage(int position) {
        BaseFragment newFragment;
        String tag_name;
        switch (position) {
            case 0:
                tag_name = "ActivityFragment";
                FragmentUtil.clearHistoryAndAddFragment(MainActivity.this, R.id.container, tag_name, ActivityFragment.newInstance());
                return;

            case 1:
                tag_name = "CategoryFragment";
                newFragment = CategoryFragment.newInstance();
                break;

            case 2:
                tag_name = "RoutesFragment";
                newFragment = RoutesFragment.newInstance();
                break;

            case 3:
                tag_name = "TrophyFragment";
                newFragment = TrophyFragment.newInstance();
                break;

            case 4:
                tag_name = "ProfileFragment";
                newFragment = ProfileFragment.newInstance();
                break;

            default:
                return;
        }
        FragmentUtil.changeFragment(MainActivity.this, R.id.container, tag_name, newFragment);
    }

    /**
     * On success, one AdvertDialog is shown for each advert whose id, as a string, is not in the
     * SharedPrefUtil advert list, so several dialogs can open at once. Nothing in this method adds
     * ids to that list.
     */
    private void getAdvertList() {
        VolleyRequests.getAdvertList(this, new ResponseListener<AdvertList>() {
            @Override
            public void onError(String message) {
                // Only the exact message "100" starts a new request. A null or any other message
                // ends the attempt silently. Each retry is a fresh call with no count kept.
                if (message != null && "100".equals(message)) {
                    getAdvertList();
                }
            }

            @Override
            public void onSuccess(AdvertList advertList) {
                // The response can arrive after the activity is gone, and showing a dialog needs a
                // live activity, so the result is dropped then.
                if (FragmentUtil.isActivityDown(MainActivity.this)) return;

                for (int i = 0; i < advertList.size(); i++) {
                    String id = String.valueOf(advertList.get(i).getId());
                    if (!SharedPrefUtil.containsKeyInAdvertList(id)) {
                        AdvertDialog dialog = new AdvertDialog(MainActivity.this, advertList.get(i));
                        dialog.show();
                    }
                }

            }
        });
    }

    private void getCountries() {
        VolleyRequests.getCountries(this, new ResponseListener<CountryList>() {
            @Override
            public void onSuccess(@Nullable CountryList countryList) {
                // A null list leaves whatever App already holds unchanged.
                if (countryList != null) {
                    App.setCountryList(countryList);
                }
            }

            @Override
            public void onError(@Nullable String message) {
                if (message != null && "100".equals(message)) {
                    getCountries();
                }
            }
        });
    }

    /**
     * Follows the same success and retry pattern as getCountries, but stores route types and logs
     * the outcome.
     */
    private void getRouteTypes() {
        VolleyRequests.getRouteTypes(this, new ResponseListener<RouteTypeList>() {
            @Override
            public void onSuccess(@Nullable RouteTypeList routeTypeList) {
                Log.d(TAG, "Route Types is get");
                if (routeTypeList != null) {
                    App.setRouteTypeList(routeTypeList);
                }
            }

            @Override
            public void onError(@Nullable String message) {
                if (message != null && "100".equals(message)) {
                    getRouteTypes();
                } else {
                    Log.d("Error", "Route Types isn't got");
                }
            }
        });
    }

    /**
     * Tags crash reports with the current user's id, email and username. It is skipped when App
     * has no user.
     */
    private void logUser() {
        if (App.getUser_2() != null) {
            Crashlytics.setUserIdentifier(String.valueOf(App.getUser_2().getId()));
            Crashlytics.setUserEmail(App.getUser_2().getEmail());
            Crashlytics.setUserName(App.getUser_2().getUsername());
        }
    }

    /**
     * Sends the id with platform type 0. The id is saved through setGCMRegisterationId only after
     * the server reports success. pushId is final so the callbacks can reuse it for both saving
     * and retrying.
     */
    private void pushRegister(final String pushId) {
        PushRequest pushRequest = new PushRequest();
        pushRequest.setPushId(pushId);
        pushRequest.setPlatformType(0);
        VolleyRequests.registerPushService(this, pushRequest, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isRegistered) {
                SharedPrefUtil.setGCMRegisterationId(pushId);
                Log.d(TAG, "onSuccess: Registered push service");
            }

            @Override
            public void onError(String message) {
                if (message != null && "100".equals(message)) {
                    pushRegister(pushId);
                }
            }
        });
    }

    /**
     * Reports App.getLanguage() to the server. Success needs no action, and only the "100" error
     * retries.
     */
    private void setLanguageCode() {
        VolleyRequests.setServerLanguage(MainActivity.this, App.getLanguage(), new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
            }

            @Override
            public void onError(String message) {
                if (message != null && "100".equals(message)) {
                    setLanguageCode();
                }
            }
        });
    }

    @Override
    public void logout() {
    }

    @Override
    public void onBackPressed() {
        // The entry name is read before super.onBackPressed(), because popping changes which entry
        // is on top.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count <= 1) {
            finish();
        } else {
            String name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            super.onBackPressed();

            // ilk iconu seçili hale getirsin
            if (!(name.equals("EditRouteFragment") || name.equals("CheckInMapViewFragment") || name.equals("TravelMapViewFragment"))) {
                TabLayout.Tab tab = bottomMenu.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The network requests start here and finish later on their own, so the rest of onCreate
        // does not wait for them.
        setContentView(R.layout.activity_main);
        logUser();
        getCountries();
        getRouteTypes();
        setLanguageCode();

        // Both views must be found before the toggleNavigation calls below, which do nothing while
        // bottomMenu is null.
        shadow = findViewById(R.id.dropShadow);
        bottomMenu = (TabLayout) findViewById(R.id.bottom_menu);
        SharedPrefUtil.setUserBoolean("KEY_READ_NOTIFICATION", true);

        // Only a stored, non-empty id is sent again, and this happens on every creation of the
        // activity.
        if (!ValidationUtil.isEmpty(SharedPrefUtil.getGCMRegisterationId())) {
            pushRegister(SharedPrefUtil.getGCMRegisterationId());
        }

        Log.d(TAG, "GCM: " + SharedPrefUtil.getGCMRegisterationId());

        // On first install the tutorial replaces the container with navigation hidden, and no
        // advert request is made. Otherwise the navigation is shown, tab 0 is displayed and
        // adverts are requested.
        if (SharedPrefUtil.getFirstInstall("Tutorial")) {
            toggleNavigation(View.GONE);
            new StartTutorialFragment();
            FragmentUtil.clearHistoryAndAddFragment(MainActivity.this, R.id.container, "StartTutorialFragment", StartTutorialFragment.newInstance());
        } else {
            toggleNavigation(View.VISIBLE);
            displayPage(0);
            getAdvertList();
        }

        // onResume calls App.getBadgeUtil() without a null check, so it relies on this assignment.
        App.setLevelUtil(new LevelUtil());
        BadgeUtil badgeUtil = new BadgeUtil(this);
        badgeUtil.pullBadgeList();
        App.setBadgeUtil(badgeUtil);

        bottomMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                int position = tab.getPosition();
                displayPage(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // With a non-empty back stack, the fragment in container is cast to TabScrollListener.
            // Every fragment that can be shown there when a tab is reselected must therefore
            // implement it.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    TabScrollListener fragment = (TabScrollListener) getSupportFragmentManager().findFragmentById(R.id.container);
                    fragment.scrollTop();
                }
            }
        });

        // The launching intent goes through the same notification handling as intents delivered
        // later.
        onNewIntent(getIntent());
    }

    /**
     * Intents without a TYPE extra are ignored. The notification with id NOTIFY_ID is cleared
     * before TYPE itself is read. Each known type needs a non-empty ID extra. Without one, or for
     * an unknown type, the method returns before logging, so FirebaseLogUtil.event only ever
     * receives a value set in a handled case.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent == null) return;
        final Bundle extra = intent.getExtras();

        if (extra == null || !extra.containsKey("TYPE")) return;

        NotificationUtil.clearNotifications(MainActivity.this, extra.getInt("NOTIFY_ID"));

        String type = extra.getString("TYPE");
        if (type == null) return;

        String event = "";
        switch (type) {
            case "LIKE_PHOTO":
                if (extra.containsKey("ID") && !ValidationUtil.isEmpty(extra.getString("ID"))) {
                    new PhotoDetailDialog(MainActivity.this, extra.getString("ID")).show();
                    event = "notification_photo_like_click";
                } else {
                    return;
                }
                break;

            case "LIKE_ACTIVITY":
                if (extra.containsKey("ID") && !ValidationUtil.isEmpty(extra.getString("ID"))) {
                    new ActivityDetailDialog(MainActivity.this, Glide.with(this), extra.getString("ID")).show();
                    event = "notification_activity_like_click";
                } else {
                    return;
                }
                break;

            case "MY_ROUTE_ADDED":
                if (extra.containsKey("ID") && !ValidationUtil.isEmpty(extra.getString("ID"))) {
                    // MY_ROUTE_ADDED and FOLLOW_REQUEST open the same dialog with arguments 0 and
                    // 1. ID is checked in both cases but not passed to the dialog.
                    new NotificationDialog(this, 0).show();
                    event = "notification_favourite_click";
                } else {
                    return;
                }
                break;

            case "FOLLOW":
                if (extra.containsKey("ID") && !ValidationUtil.isEmpty(extra.getString("ID"))) {
                    // ID must be a numeric string here, because Integer.parseInt throws
                    // NumberFormatException otherwise.
                    NavigationUtil.goAnotherUserNotification(MainActivity.this, Integer.parseInt(extra.getString("ID")));
                    event = "notification_follow_click";
                } else {
                    return;
                }
                break;

            case "FOLLOW_REQUEST":
                if (extra.containsKey("ID") && !ValidationUtil.isEmpty(extra.getString("ID"))) {
                    new NotificationDialog(this, 1).show();
                    event = "notification_request_click";
                } else {
                    return;
                }
                break;

            default:
                return;
        }
        FirebaseLogUtil.event(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The top entry is read at count - 1, so at least one back-stack entry is expected. The
        // result is forwarded to the fragment in container only when that entry is named
        // "CategoryFragment".
        int count = getSupportFragmentManager().getBackStackEntryCount();
        String tag = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
        if (tag.equals("CategoryFragment")) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge helper is called at once. The level helper is called 200 ms later through a
        // Handler on the thread running onResume, the main thread.
        App.getBadgeUtil().showWaiting(this);
        if (App.getLevelUtil() != null) {
            new Handler().postDelayed(() -> App.getLevelUtil().showWaiting(MainActivity.this), 200);
        }
    }

    /**
     * visibility takes a View constant such as View.GONE or View.VISIBLE. The menu and its shadow
     * always change together.
     */
    @Override
    public void toggleNavigation(int visibility) {
        if (bottomMenu != null) {
            bottomMenu.setVisibility(visibility);
            shadow.setVisibility(visibility);
        }
    }
}
