/*
 * Data flows from newInstance, which stores the venue JSON in the arguments, to onMapReady, which
 * parses it once the map is ready. onViewCreated creates the MapView and requests the map, and the
 * other lifecycle methods hand each event on to that MapView, so it must be set before any of them
 * run. The toolbar is placed below the status bar and its back button defers to the activity's
 * back handling.
 */
package com.melvolin.celebi.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.utils.SupportUtil;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;

/**
 * Shows the venues of a travel as map markers, with the camera fitted around them. The venues come
 * as the Gson JSON of a VenueList, as the travel detail screens pass them. Built like
 * MapViewFragment, with every MapView lifecycle call forwarded.
 */
public class TravelMapViewFragment extends Fragment implements OnMapReadyCallback {

    private MapView mapView;

    @NonNull
    public static TravelMapViewFragment newInstance(String venueList) {
        TravelMapViewFragment fragment = new TravelMapViewFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onMapReady.
        args.putString("VenueList", venueList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travel_map_view, container, false);

        LinearLayout toolbarView = view.findViewById(R.id.toolbar);
        // The toolbar gets the navigation bar height and a top margin equal to the status bar
        // height, so it sits just below the status bar over the map.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.navigation_bar_height));
        params.setMargins(0, SupportUtil.getStatusBarHeight(getContext()), 0, 0);
        toolbarView.setLayoutParams(params);

        view.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The toolbar back button acts as the system back key.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onMapReady(MapboxMap map) {
        map.setStyleUrl("mapbox://styles/mapbox/light-v9");
        // Starts at zoom 4, so the map shows a wide area until the animated move below; with no
        // venues it stays there.
        map.moveCamera(CameraUpdateFactory.zoomTo(4));
        UiSettings uis = map.getUiSettings();
        uis.setCompassEnabled(false);
        uis.setAttributionEnabled(false);
        uis.setLogoEnabled(false);

        // Parsed when the map is ready; a missing argument makes Gson return null, and the map is
        // then left without markers.
        VenueList venueList = new Gson().fromJson(getArguments().getString("VenueList"), VenueList.class);
        if (venueList == null || venueList.size() == 0) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Each venue adds a marker titled with its name and widens the bounds.
        for (VenueEntity venue : venueList) {
            LatLng latLng = new LatLng(venue.getLatitude(), venue.getLongitude());
            map.addMarker(new MarkerOptions().position(latLng).title(venue.getTitle()));
            builder.include(latLng);
        }
        // One venue is centred on, because bounds need two points. The 250 px padding keeps the
        // edge markers clear of the screen border.
        if (venueList.size() == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(venueList.get(0).getLatitude(), venueList.get(0).getLongitude())));
            return;
        }
        // E.g. venues in two distant cities give bounds spanning both, and the camera fits that
        // box with 250 px on every side.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 250));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is torn down with the view, so a recreated view gets a new MapView in
        // onViewCreated.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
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
        // Lets the MapView store its own state, which its onCreate receives again in
        // onViewCreated.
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
        mapView = rootView.findViewById(R.id.map);
        // onCreate must reach the MapView before getMapAsync and before the forwarded lifecycle
        // calls.
        mapView.onCreate(savedInstanceState);
        // onMapReady runs later, once the map has loaded.
        mapView.getMapAsync(this);
    }
}
