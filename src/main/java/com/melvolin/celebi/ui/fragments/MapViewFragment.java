/*
 * Shows a route's venues as markers on a Mapbox map. newInstance stores the route id in the
 * arguments; onCreateView reads it and offsets the toolbar below the status bar. onViewCreated
 * creates the MapView and requests the map asynchronously, and onMapReady styles the map and
 * starts paging venues from offset 0. getRouteVenues fetches pages one after another, adding
 * markers and collecting positions until the last page, then fits the camera around them. The
 * lifecycle callbacks forward to mapView, which onViewCreated assigns.
 */
package com.melvolin.celebi.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenuePagingEntity;
import com.melvolin.celebi.requests.RoutePagingRequest;
import com.melvolin.celebi.utils.FragmentUtil;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;

import java.util.ArrayList;
import java.util.List;

public class MapViewFragment extends Fragment implements OnMapReadyCallback {

    private MapView mapView;
    private MapboxMap map;
    @Nullable
    private String routeId;
    /**
     * Positions gathered across all pages of the current load, used to fit the camera once the
     * last page arrives.
     */
    private final List<LatLng> routeVenues = new ArrayList<>();

    public MapViewFragment() {

    }

    @NonNull
    public static MapViewFragment newInstance(String routeId) {
        MapViewFragment fragment = new MapViewFragment();
        Bundle args = new Bundle();
        args.putString("RouteId", routeId);
        fragment.setArguments(args);
        return fragment;
    }

    private void addMarker(LatLng latLng, String title) {
        map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(title));
    }

    /**
     * Pages through a route's venues. Every page's results get markers and are collected, and after
     * the last page the camera bounds are set around all of them. Error "100" retries the
     * same offset with no limit.
     */
    private void getRouteVenues(String routeId, int offset) {
        RoutePagingRequest routePagingRequest = new RoutePagingRequest();
        routePagingRequest.setOffset(offset);
        routePagingRequest.setRouteId(routeId);
        VolleyRequests.getRouteVenues(getActivity(), routePagingRequest, new ResponseListener<VenuePagingEntity>() {
            @Override
            public void onSuccess(@Nullable VenuePagingEntity response) {
                if (response != null && response.getResults() != null) {
                    // A page at offset 0 starts a new load, so earlier positions are dropped
                    // rather than doubled.
                    if (offset == 0) {
                        routeVenues.clear();
                    }
                    for (VenueEntity venueEntity : response.getResults()) {
                        routeVenues.add(new LatLng(venueEntity.getLatitude(), venueEntity.getLongitude()));
                        addMarker(new LatLng(venueEntity.getLatitude(), venueEntity.getLongitude()), venueEntity.getTitle());
                    }
                    if (response.isMore()) {
                        // The offset counts pages, not venues: a route of three pages is requested
                        // at offsets 0, 1 and 2, each only after the previous page arrives.
                        getRouteVenues(routeId, offset + 1);
                    } else {

                        // The camera is fitted only once, after the final page, with a copy of
                        // every position collected.
                        setCameraWithBound(new ArrayList<>(routeVenues));
                    }
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // Errors other than "100", and null, stop the paging. Markers already placed stay,
                // and the camera is not fitted.
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        getRouteVenues(routeId, offset);
                    }
                }
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when that resource
     * is missing.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setCameraWithBound(@NonNull List<LatLng> venueList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // An empty list leaves the camera where it is, and a single venue is centred on, because
        // bounds need two points.
        if (venueList.size() == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLng(venueList.get(0)));
        } else if (venueList.size() != 0) {

            for (LatLng place : venueList) {
                builder.include(place);
            }

            LatLngBounds bounds = builder.build();
            // The 250 is padding in pixels kept between the bounds and the map edges.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 250));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_view, container, false);

        LinearLayout toolbarView = (LinearLayout) view.findViewById(R.id.toolbar);
        // The toolbar gets the navigation_bar_height dimension as its height and a top margin
        // equal to the status bar height, so it sits just below the status bar.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.navigation_bar_height));
        params.setMargins(0, getStatusBarHeight(), 0, 0); //substitute parameters for left, top, right, bottom
        toolbarView.setLayoutParams(params);

        view.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The route id is read here, before the map can be ready, because onMapReady passes it to
        // getRouteVenues.
        routeId = getArguments().getString("RouteId");
        if (FragmentUtil.isActivityDown(getActivity())) return view;

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        getRouteVenues(routeId, 0);
        map = mapboxMap;
        map.setStyleUrl("mapbox://styles/mapbox/light-v9");
        // Starts at zoom 4 until the venues arrive and setCameraWithBound moves the camera.
        map.moveCamera(CameraUpdateFactory.zoomTo(4));
        UiSettings uis = map.getUiSettings();
        // Hides the compass, attribution and logo overlays.
        uis.setCompassEnabled(false);
        uis.setAttributionEnabled(false);
        uis.setLogoEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mapView = (MapView) rootView.findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMapAsync. The map is
        // delivered later to onMapReady on this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }
}
