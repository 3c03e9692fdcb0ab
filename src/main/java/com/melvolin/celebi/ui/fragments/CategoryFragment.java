/*
 * Fills a browse screen from four sources: three content lists loaded over Volley, and a
 * nearby-routes section driven by device location through Google Play services. onCreateView binds
 * the views and builds the location request and API client. onActivityCreated then either starts
 * loading right away or first shows the tutorial dialog created with 4. Location moves from the
 * permission and settings checks, through checkLocationSettings and onResult or the system
 * settings screen, to startLocationUpdates, onLocationChanged and getNearbyRoutes. The lifecycle
 * methods share the flags startedLocationUpdate, isNearbyRouteFound and contentRequestsCancelled,
 * so work cancelled or stopped in onPause is picked up again in onResume.
 */
package com.melvolin.celebi.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.models.NewsCategoryList;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RoutePagingEntity;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.requests.NearbyRouteRequest;
import com.melvolin.celebi.ui.adapters.CategoryPagerAdapter;
import com.melvolin.celebi.ui.adapters.CategoryTypeListAdapter;
import com.melvolin.celebi.ui.adapters.CountryGridListAdapter;
import com.melvolin.celebi.ui.adapters.RouteListAdapter;
import com.melvolin.celebi.ui.dialogs.TutorialDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.PermissionUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;

/**
 * The fragment itself is the connection callback, failure listener, settings-result callback and
 * location listener. The client built in buildGoogleApiClient and the fused update requests
 * therefore report back to this instance, and TabScrollListener lets a host call scrollTop.
 */
public class CategoryFragment extends BaseFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>,
        LocationListener, TabScrollListener {

    /**
     * Request code for the system location source settings screen opened by btn_open_location. It
     * is kept apart from the code 1 that onResult uses for the settings resolution dialog, so
     * onActivityResult can tell the two results apart.
     */
    private final int GPS_REQUEST = 100;

    private final String TAG = CategoryFragment.class.toString();
    /**
     * Both intervals are 60000 ms, so fused fixes arrive about once a minute. The first fix
     * already triggers a nearby search, and after a successful response isNearbyRouteFound makes
     * later fixes do nothing.
     */
    private final static long INTERVAL = 1000 * 60;
    private final static long FASTEST_INTERVAL = 1000 * 60;

    /**
     * Built once from mLocationRequest in buildLocationSettingsRequest, so the settings check asks
     * for the same high-accuracy, one-minute request that the updates use.
     */
    protected LocationSettingsRequest locationSettingsRequest;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;


    private View view;
    private CoordinatorLayout coordinatorLayout;
    private PermissionUtil permissionUtil;

    /**
     * Set only in the success callback of getNearbyRoutes, whether or not routes were found. Once
     * it is true, onLocationChanged ignores new fixes and onResume no longer restarts updates.
     */
    private boolean isNearbyRouteFound;
    /**
     * Makes the forcePermission explanation after a denied location permission appear at most once
     * for this fragment instance.
     */
    private boolean showRationale;
    private CustomTextView showMore, showMoreNearby;
    private CircularProgressView progressBar, progressBar1, progressBar2, progressBar3;

    /**
     * One indicator dot per carousel page, built in getNewsCategory. pageLastRoutes holds the page
     * count that onPageSelected loops over.
     */
    private ImageView[] dotsLastRoutes;
    private int pageLastRoutes = 0;
    private Drawable nonSelectedItem;
    private Drawable selectedItem;
    private NestedScrollView scrollView;
    private AppBarLayout appBarLayout;

    private LinearLayout nearbyList, disableLocation, permissionLayout;
    /**
     * Guard for startLocationUpdates, true once requestLocationUpdates has been called. Paths that
     * must be able to request again reset it first: the settings-screen result, a granted
     * permission and the restart in onResume.
     */
    private boolean startedLocationUpdate;
    /**
     * Set in onPause right after all Volley requests are cancelled. onResume then reloads only the
     * sections whose progress bar is not GONE, meaning their success callback never ran.
     */
    private boolean contentRequestsCancelled;
    /**
     * Both are replaced on every getNearbyRoutes call. They are kept as fields so the error-retry
     * listener and onDestroyView can reach the current instances.
     */
    private RouteListAdapter adapter;
    private RecyclerView recyclerView;

    @NonNull
    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    /**
     * Loads route types into a vertical list in ryc_type_list. When the error string is "100", the
     * same request is sent again. Any other error, or a null response, leaves progressBar2
     * visible, and onResume uses that to reload after a pause.
     */
    private void getCategoryByRouteType() {
        Log.d(TAG, "getCategoryByRouteType: İstek gönderildi");
        VolleyRequests.getCategoryByRouteType(getActivity(), new ResponseListener<RouteTypeList>() {
            @Override
            public void onSuccess(@Nullable RouteTypeList response) {
                if (response != null) {
                    Log.d(TAG, "onSuccess: Kategoriler alındı");
                    progressBar2.setVisibility(View.GONE);
                    CategoryTypeListAdapter adapter = new CategoryTypeListAdapter(getActivity(),
                            Glide.with(getContext()),
                            "genre", response);
                    RecyclerView recyclerView = (RecyclerView)
                            view.findViewById(R.id.ryc_type_list);
                    recyclerView.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    // With nested scrolling off, the list scrolls together with the outer
                    // NestedScrollView instead of on its own.
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                    Log.d(TAG, "onSuccess: Kategoriler yüklendi");
                }
            }

            @Override
            public void onError(@Nullable String error) {
                if (error != null) {
                    if ("100".equals(error)) {
                        getCategoryByRouteType();
                    }
                }
            }

        });
    }

    /**
     * Loads countries into a two-column grid, with the same success and "100" retry pattern as
     * getCategoryByRouteType. progressBar1 is hidden only on a non-null response.
     */
    private void getCountryList() {
        VolleyRequests.getMostCountries(getActivity(), new ResponseListener<CountryList>() {
            @Override
            public void onSuccess(@Nullable CountryList response) {
                if (response != null) {
                    progressBar1.setVisibility(View.GONE);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.ryc_country_list);
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    CountryGridListAdapter adapter = new CountryGridListAdapter(getActivity(),
                            Glide.with(getContext()),
                            response);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onError(String error) {
                if (error != null) {
                    if ("100".equals(error)) {
                        getCountryList();
                    }
                }

            }
        });
    }

    /**
     * Switches the section to its loading state, installs a fresh empty adapter, then asks for
     * page "0" of routes within maxKm of the point. It is called from onLocationChanged with 10,
     * and again with the same arguments by the "100" retry and the error row's retry listener.
     */
    private void getNearbyRoutes(final double latitude, final double longitude, final int maxKm) {
        visibleLoadingLayout();
        recyclerView = (RecyclerView) view.findViewById(R.id.ryc_nearby_route_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RouteListAdapter(getActivity(),
                Glide.with(getContext()),
                new RouteList());
        adapter.setEmptyMessage(R.string.nearby_route_list_empty);
        adapter.setEmptyIcon(R.drawable.ic_sign_direction_grey600_48dp);
        // Stable ids are set before the adapter is attached to the RecyclerView, which is the only
        // time the flag may change.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        NearbyRouteRequest nearbyRouteRequest = new NearbyRouteRequest();
        nearbyRouteRequest.setLatitude(latitude);
        nearbyRouteRequest.setLongitude(longitude);
        nearbyRouteRequest.setMaxKm(maxKm);
        VolleyRequests.getNearbyRoutes(getActivity(), "0", nearbyRouteRequest, new ResponseListener<RoutePagingEntity>() {
            @Override
            public void onSuccess(@Nullable RoutePagingEntity response) {
                // A null response, null results or an empty list all go to the else branch. That
                // branch shows the adapter's empty view with the message and icon set above.
                if (response != null && response.getResults() != null
                        && response.getResults().size() != 0) {
                    RouteList routeList = new RouteList();
                    // Takes the first two results when two or more arrive, otherwise the only one.
                    // With five, two are shown, and the full count of five goes to the detail
                    // screen.
                    int max = response.getResults().size() >= 2 ? 2 : 1;
                    for (int i = 0; i < max; i++) {
                        routeList.add(response.getResults().get(i));
                    }
                    adapter.addAll(routeList);
                    showMoreNearby.setVisibility(View.VISIBLE);
                    // The detail screen gets the coordinates, the first shown route's image URL
                    // and the full result count, not just the rows listed here.
                    showMoreNearby.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            NavigationUtil.goNearbyDetail(getActivity(), "nearby",
                                    getString(R.string.category_nearby_routes), latitude, longitude,
                                    routeList.get(0).getImage().getImageUrl(), response.getResults().size());
                        }
                    });
                } else {
                    showMoreNearby.setVisibility(View.GONE);
                    adapter.addEmptyView();
                }
                // One notify covers both branches. isNearbyRouteFound is set even for an empty
                // result, so an empty area also stops further location-triggered searches.
                adapter.notifyDataSetChanged();
                progressBar3.setVisibility(View.GONE);
                isNearbyRouteFound = true;
            }

            @Override
            public void onError(@Nullable String error) {
                // An error of "100" repeats the whole call, which rebuilds the adapter. Any other
                // error, or a null error, hides the spinner and link and shows an error row that
                // can retry.
                if (error != null && "100".equals(error)) {
                    getNearbyRoutes(latitude, longitude, maxKm);
                } else {
                    showMoreNearby.setVisibility(View.GONE);
                    progressBar3.setVisibility(View.GONE);
                    adapter.addErrorView();
                    // Retrying calls getNearbyRoutes, which shows the loading layout and sends a
                    // new request with the original coordinates and radius.
                    adapter.setErrorListener(() -> {
                        getNearbyRoutes(latitude, longitude, maxKm);
                        adapter.removeErrorView();
                        adapter.notifyDataSetChanged();
                    });
                }
            }
        });
    }

    /**
     * Loads news categories into a paged carousel with dot indicators, and turns on the "more"
     * link to the country grid. The "100" retry works as in the other loaders.
     */
    private void getNewsCategory() {
        VolleyRequests.getNewsCategory(getActivity(), new ResponseListener<NewsCategoryList>() {
            @Override
            public void onSuccess(@Nullable NewsCategoryList response) {
                if (response != null) {
                    // The response can arrive after the host is gone. Returning here, when
                    // FragmentUtil.isActivityDown reports so, happens before getDrawable and
                    // getResources, which need a live activity.
                    if (FragmentUtil.isActivityDown(getActivity())) return;

                    progressBar.setVisibility(View.GONE);
                    // Both drawables must be loaded before setIndicatorUI, which reads these
                    // fields for every dot.
                    nonSelectedItem = ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_nonselected_dot_item);
                    selectedItem = ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_selected_dot_item);
                    showMore.setVisibility(View.VISIBLE);
                    showMore.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            NavigationUtil.goCountryGrid(getActivity());
                        }
                    });

                    ViewPager lastRoutesViewPager = (ViewPager) view.findViewById(R.id.vp_last_routes);
                    lastRoutesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int pos, float arg1, int arg2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int pos) {
                        }

                        @Override
                        public void onPageSelected(int pos) {
                            // Resets every dot and then marks the selected one. With 3 pages and
                            // pos 2, dots 0 and 1 show nonSelectedItem and dot 2 shows
                            // selectedItem.
                            for (int i = 0; i < pageLastRoutes; i++) {
                                dotsLastRoutes[i].setImageDrawable(nonSelectedItem);
                            }
                            dotsLastRoutes[pos].setImageDrawable(selectedItem);
                        }

                    });
                    CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getActivity(), response);

                    pageLastRoutes = response.size();

                    lastRoutesViewPager.setAdapter(pagerAdapter);
                    // An offscreen limit equal to the page count keeps every page alive, so
                    // swiping back and forth does not recreate pages.
                    lastRoutesViewPager.setOffscreenPageLimit(pageLastRoutes);
                    lastRoutesViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.country_grid_margin));
                    lastRoutesViewPager.setCurrentItem(0);

                    LinearLayout dotsLayout = (LinearLayout) view.findViewById(R.id.lastPagerCountDots);
                    // Builds the dots after the adapter is set, and assigns the array that
                    // onPageSelected indexes by page position.
                    dotsLastRoutes = setIndicatorUI(dotsLayout, pageLastRoutes);
                }
            }

            @Override
            public void onError(@Nullable String error) {
                if (error != null) {
                    if ("100".equals(error)) {
                        getNewsCategory();
                    }
                }
            }
        });

    }

    /**
     * Appends pageCount dots to linearLayout, each wrap-content with 10 px left and right margins
     * and the unselected drawable. When there is at least one page, the first dot is then switched
     * to selected. For 0 pages it returns an empty array and adds no views.
     */
    @NonNull
    private ImageView[] setIndicatorUI(@NonNull LinearLayout linearLayout, int pageCount) {
        ImageView[] dots = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            dots[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            dots[i].setImageDrawable(nonSelectedItem);
            linearLayout.addView(dots[i], params);
        }
        if (pageCount != 0)
            dots[0].setImageDrawable(selectedItem);
        return dots;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TutorialDialog dialog = new TutorialDialog(getActivity(), 4);

        // If the tutorial has already been shown, all three content loads start at once, followed
        // by the location chain. Otherwise the tutorial is shown, content loads after a 200 ms
        // delay, and the nearby section is not started from here.
        if (SharedPrefUtil.isTutorialShown(4)) {
            getCategoryByRouteType();
            getCountryList();
            getNewsCategory();

            if (isLocationEnabled(getContext())) { //Location provider is enabled
                // Without location permission, the permission layout replaces the nearby section
                // and the method stops. A later grant continues in onRequestPermissionsResult.
                if (!permissionUtil.checkLocationPermission(getContext(), coordinatorLayout)) {
                    permissionLayout.setVisibility(View.VISIBLE);
                    progressBar3.setVisibility(View.INVISIBLE);
                    disableLocation.setVisibility(View.GONE);
                    return;
                }

                // Below API 21, the settings check is skipped and updates start when the client
                // next connects, through the extra callback registered here.
                if (Build.VERSION.SDK_INT < 21) {
                    if (!mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                                startLocationUpdates();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {

                            }
                        });
                    }
                } else {
                    // The one-second delay and the isAdded check keep the settings dialog from
                    // opening on a detached fragment. The app-wide flag lets the dialog open only
                    // once per process; every later call starts location updates directly.
                    new Handler().postDelayed(() -> {
                        if (!App.isIsLocationDialogOpened() && isAdded()) {
                            checkLocationSettings();
                            App.setIsLocationDialogOpened(true);
                        } else if (isAdded()) {
                            visibleLoadingLayout();
                            startLocationUpdatesWhenConnected();
                        } else {
                            visibleDisableLayout();
                        }
                    }, 1000);
                }

            } else { //Location provider is disable
                visibleDisableLayout();
            }
        } else {
            // On the first run, the location permission check waits until the user dismisses the
            // tutorial.
            dialog.setDismissListener(() -> permissionUtil.checkLocationPermission(getContext(), coordinatorLayout));
            dialog.show();
            new Handler().postDelayed(() -> {
                    getCategoryByRouteType();
                    getCountryList();
                    getNewsCategory();
            }, 200);
        }
    }

    /**
     * From KitKat on, reads LOCATION_MODE, and a missing setting counts as disabled. On older
     * versions it reads the allowed-providers string: "gps,network" maps to high accuracy and
     * returns true, while an empty string, a null string or one naming neither provider returns
     * false.
     */
    public static boolean isLocationEnabled(@NonNull Context context) {
        int locationMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                if (locationProviders.contains((LocationManager.GPS_PROVIDER)) &&
                        locationProviders.contains((LocationManager.NETWORK_PROVIDER))) {
                    locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                } else if (locationProviders.contains((LocationManager.GPS_PROVIDER))) {
                    locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                } else if (locationProviders.contains((LocationManager.NETWORK_PROVIDER))) {
                    locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                } else {
                    return false;
                }
            } else {
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * The GPS_REQUEST branch ignores resultCode and instead checks location again with
     * isLocationEnabled, because the settings screen returns no meaningful result. Code 1 comes
     * from the resolution dialog started in onResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handle the location settings screen and the settings resolution dialog.
        switch (requestCode) {
            case GPS_REQUEST: {
                if (!isLocationEnabled(getContext())) break;
                visibleLoadingLayout();
                // Clearing the guard lets startLocationUpdates register again even if updates were
                // requested earlier.
                startedLocationUpdate = false;
                if (!mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            startLocationUpdates();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    });
                } else {
                    startLocationUpdates();
                }
                break;
            }
            case 1: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
            }
        }
    }

    /**
     * Left empty. Updates are started by the extra callbacks added with
     * registerConnectionCallbacks, or directly when the client is already connected.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "Connection failed: " + connectionResult.toString());
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /*
         * Called when the fragment becomes visible.
         */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart fired ..............");
        // connect is asynchronous and is paired with disconnect in onStop. Code that needs a
        // connection either checks isConnected or waits for onConnected.
        mGoogleApiClient.connect();
    }

    /*
     * Called when the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop fired ..............");
        mGoogleApiClient.disconnect();
        Log.d(TAG, "isConnected ...............: " + mGoogleApiClient.isConnected());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        applyStatusBarColor(false);
        // Every later findViewById call in the loaders goes through this root view, so it must be
        // inflated before any request callback runs.
        view = inflater.inflate(R.layout.fragment_category, container, false);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.root);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        showMore = view.findViewById(R.id.txt_more);
        showMoreNearby = view.findViewById(R.id.txt_show_nearby);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar1 = view.findViewById(R.id.progress_bar1);
        progressBar2 = view.findViewById(R.id.progress_bar2);
        progressBar3 = view.findViewById(R.id.progress_bar3);
        nearbyList = view.findViewById(R.id.ly_nearby_list);
        disableLocation = view.findViewById(R.id.ly_disable_location);
        permissionLayout = view.findViewById(R.id.ly_permission_location);

        permissionUtil = new PermissionUtil();

        view.findViewById(R.id.btn_open_location).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if(!permissionUtil.checkLocationPermission(getContext(), coordinatorLayout)) return;
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, GPS_REQUEST);
            }
        });

        view.findViewById(R.id.search_bar)
                .setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        NavigationUtil.goSearch(getActivity());
                    }
                });

        CustomTextView txtTitle = (CustomTextView) view.findViewById(R.id.txt_title);
        txtTitle.setText(R.string.category_screen_title);

        // mLocationRequest has to exist before buildLocationSettingsRequest, which adds it to the
        // settings request. The client is built in the same pass, before onStart connects it.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        buildGoogleApiClient();
        buildLocationSettingsRequest();
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels any outstanding Volley requests tied to the activity, so no callback runs
        // against a destroyed fragment.
        VolleyRequests.cancelAllRequest(getActivity());
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads each content section that was still loading when onPause cancelled it. Then, if
        // updates had been started but no nearby result arrived, it clears the guard and requests
        // updates again.
        super.onResume();
        if (contentRequestsCancelled) {
            contentRequestsCancelled = false;
            if (progressBar.getVisibility() != View.GONE) getNewsCategory();
            if (progressBar1.getVisibility() != View.GONE) getCountryList();
            if (progressBar2.getVisibility() != View.GONE) getCategoryByRouteType();
        }
        if (startedLocationUpdate && !isNearbyRouteFound) {
            startedLocationUpdate = false;
            startLocationUpdatesWhenConnected();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter releases the RecyclerView's hold on it. Updates are removed only
        // when the client is connected, because the fused API needs a connected client.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        Log.d(TAG, "onLocationChanged: " + location.getLatitude());
        Log.d(TAG, "isNearbyRouteFound: " + isNearbyRouteFound);
        // Each fix triggers a search within maxKm 10 of the new position until a successful
        // response sets isNearbyRouteFound.
        if (!isNearbyRouteFound) {
            getNearbyRoutes(location.getLatitude(), location.getLongitude(), 10);
        }
    }

    @Override
    public void onPause() {
        // Cancels all Volley requests and records that fact for onResume. Fused updates are also
        // removed when the client is connected.
        VolleyRequests.cancelAllRequest(getActivity());
        contentRequestsCancelled = true;
        super.onPause();
        // Updates are removed here, but startedLocationUpdate stays true, so onResume knows to
        // start them again while nearby routes are still missing.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 112 is handled here. On a grant, the guard is cleared and the settings
            // check runs. On a denial, the permission layout appears, and the explanation offering
            // a new request is shown only the first time. Empty grantResults, as from a cancelled
            // request, does nothing.
            case 112: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startedLocationUpdate = false;
                    checkLocationSettings();
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    visiblePermissionLayout();
                    if (!showRationale) {
                        permissionUtil.forcePermission(getContext(),
                                getString(R.string.location_permission_denied),
                                getString(R.string.location_permission_question), () -> {
                                    permissionUtil.requestLocationPermission(getContext());
                                });
                        showRationale = true;
                    }
                }
            }
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // SUCCESS starts updates at once. RESOLUTION_REQUIRED opens the system dialog with request
        // code 1. SETTINGS_CHANGE_UNAVAILABLE leaves the section as it is.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                // The disabled layout stays visible while the dialog is open. A RESULT_OK for code
                // 1 in onActivityResult then starts updates.
                visibleDisableLayout();
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(getActivity(), 1);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }

    @Override
    public void scrollTop() {
        // Scrolls the content to the top and expands the app bar. Before onCreateView has run,
        // scrollView is null and nothing happens.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
            appBarLayout.setExpanded(true);
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        // Registers this fragment as both connection callback and failure listener, with only the
        // LocationServices API added.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void buildLocationSettingsRequest() {
        // Wraps the single location request, so the settings check asks for exactly what
        // requestLocationUpdates will use.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        locationSettingsRequest = builder.build();
    }

    protected void checkLocationSettings() {
        // The check runs asynchronously, and its outcome arrives in onResult on this fragment.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        locationSettingsRequest);
        result.setResultCallback(this);
    }

    private void startLocationUpdates() {
        // The guard allows at most one requestLocationUpdates call between resets of
        // startedLocationUpdate. The client must already be connected when this runs.
        if (startedLocationUpdate) return;
        startedLocationUpdate = true;
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.d(TAG, "Location update started ..............: ");

    }

    private void stopLocationUpdates() {
        // Leaves startedLocationUpdate untouched, which is what lets onResume detect that updates
        // were running.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        Log.d(TAG, "Location update stopped .......................");
    }

    private void startLocationUpdatesWhenConnected() {
        // When the client is not yet connected, updates start from the next onConnected. A second
        // trigger stops at the guard in startLocationUpdates.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        } else {
            mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    startLocationUpdates();
                }

                @Override
                public void onConnectionSuspended(int i) {
                }
            });
        }
    }

    /**
     * The nearby section has three states, one per method below, and each shows exactly one of the
     * disabled, loading and permission containers. progressBar3 is VISIBLE only in the loading
     * state; INVISIBLE still keeps its space in the layout.
     */
    private void visibleDisableLayout() {
        progressBar3.setVisibility(View.INVISIBLE);
        nearbyList.setVisibility(View.GONE);
        disableLocation.setVisibility(View.VISIBLE);
        permissionLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the list container with its spinner and hides both the disabled and permission
     * messages.
     */
    private void visibleLoadingLayout() {
        progressBar3.setVisibility(View.VISIBLE);
        nearbyList.setVisibility(View.VISIBLE);
        disableLocation.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the permission prompt, hiding the list and the disabled message.
     */
    private void visiblePermissionLayout() {
        progressBar3.setVisibility(View.INVISIBLE);
        nearbyList.setVisibility(View.GONE);
        disableLocation.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.VISIBLE);
    }
}
