/*
 * Title and position arrive through the arguments from newInstance. onCreateView puts the title in
 * the toolbar, onViewCreated creates the MapView and asks for the map, and onMapReady places the
 * marker and sets the camera. The other lifecycle methods hand each event to that MapView, which
 * must exist before any of them run.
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

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.SupportUtil;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;

/**
 * Shows one venue as a map marker, with its title in the toolbar. Built like MapViewFragment, with
 * every MapView lifecycle call forwarded.
 */
public class VenueMapViewFragment extends Fragment implements OnMapReadyCallback {

    private MapView mapView;

    @NonNull
    public static VenueMapViewFragment newInstance(String title, LatLng latLng) {
        VenueMapViewFragment fragment = new VenueMapViewFragment();
        Bundle args = new Bundle();
        args.putString("Title", title);
        // LatLng is Parcelable, so it is stored as is and read back with getParcelable in
        // onMapReady.
        args.putParcelable("LatLng", latLng);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_venue_map_view, container, false);

        LinearLayout toolbarView = view.findViewById(R.id.toolbar);
        // The toolbar gets the navigation bar height and a top margin of the status bar height, so
        // it sits just below the status bar.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.navigation_bar_height));
        params.setMargins(0, SupportUtil.getStatusBarHeight(getContext()), 0, 0);
        toolbarView.setLayoutParams(params);
        CustomTextView title = view.findViewById(R.id.txt_title);
        // The same title is used again as the marker title in onMapReady.
        title.setText(getArguments().getString("Title"));

        view.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onMapReady(MapboxMap map) {
        map.setStyleUrl("mapbox://styles/mapbox/light-v9");
        UiSettings uis = map.getUiSettings();
        uis.setCompassEnabled(false);
        uis.setAttributionEnabled(false);
        uis.setLogoEnabled(false);

        // Read from the arguments at callback time, since the map becomes ready after the view is
        // built.
        LatLng latLng = getArguments().getParcelable("LatLng");
        map.addMarker(new MarkerOptions().position(latLng).title(getArguments().getString("Title")));
        // Centres on the venue, then zooms in to street level.
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        map.moveCamera(CameraUpdateFactory.zoomTo(14));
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
