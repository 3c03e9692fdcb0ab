/*
 * Shows the user's check-ins as clustered markers on a Mapbox map. onCreateView places the toolbar
 * below the status bar and creates the empty lists. onViewCreated creates the MapView and asks for
 * the map; onMapReady then styles it, starts the check-in request and attaches a cluster plugin. A
 * successful response fills both lists, hands the venues to the plugin and moves the camera to fit
 * them. Lifecycle callbacks are forwarded to mapView, and leaving the view restores the activity's
 * navigation and status bar.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.CheckInEntity;
import com.melvolin.celebi.models.CheckInList;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.plugins.cluster.clustering.ClusterManagerPlugin;

import java.util.ArrayList;
import java.util.List;

public class CheckInMapViewFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Created in onViewCreated; every lifecycle override below calls into it, so it must exist
     * before onStart and the other callbacks run.
     */
    private MapView mapView;
    private MapboxMap map;
    private ClusterManagerPlugin clusterManagerPlugin;
    private CheckInList checkInList;
    private VenueList venueList;
    private MainActivity activity;

    @NonNull
    public static CheckInMapViewFragment newInstance() {

        return new CheckInMapViewFragment();
    }

    /**
     * The caller passes a non-empty list. One point only recentres the camera, since bounds built
     * from a single point have no extent to fit. For two or more, e.g. (10,20) and (12,25), the
     * bounds run from (10,20) to (12,25) and are fitted with 250 of padding.
     */
    private void setCameraWithBound(@NonNull List<LatLng> points) {
        if (points.size() == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLng(points.get(0)));
            return;
        }
        // Create boundaries
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : points) {
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 250));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MainActivity or this cast throws; the reference is kept for
        // toggleNavigation in onDestroyView.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_check_in_map_view, container, false);

        LinearLayout toolbar = rootView.findViewById(R.id.toolbar);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.navigation_bar_height));
        // The top margin equals the status bar height because onViewCreated makes the status bar
        // translucent, so content is drawn beneath it.
        params.setMargins(0, SupportUtil.getStatusBarHeight(getContext()), 0, 0);
        toolbar.setLayoutParams(params);

        // With the activity gone, the back button and the two lists are not set up and the bare
        // view is returned.
        if (FragmentUtil.isActivityDown(getActivity())) {
            return rootView;
        }

        rootView.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                getActivity().onBackPressed();
            }
        });

        checkInList = new CheckInList();
        venueList = new VenueList();

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // The map is destroyed with the view, not the fragment, matching onCreate being called in
        // onViewCreated.
        mapView.onDestroy();

        activity.toggleNavigation(View.VISIBLE);

        // Undoes the translucent status flag added in onViewCreated so other screens draw
        // normally.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {

        map = mapboxMap;
        map.setStyleUrl("mapbox://styles/mapbox/light-v9");

        UiSettings settings = mapboxMap.getUiSettings();
        // Compass, attribution and logo overlays are turned off.
        settings.setCompassEnabled(false);
        settings.setAttributionEnabled(false);
        settings.setLogoEnabled(false);

        // Load check-ins and show them on the map
        getCheckInList();
        // Set cluster plugin on the map
        clusterManagerPlugin = new ClusterManagerPlugin<>((Context) getActivity(), map);
        // The plugin is assigned here, after the request has started, and the response path's
        // addItemsToClusterPlugin relies on it being set by the time the response arrives. As a
        // camera-idle listener it gets an event each time the camera stops.
        map.addOnCameraIdleListener(clusterManagerPlugin);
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
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up map
        mapView = view.findViewById(R.id.map);
        // The saved state is passed to the MapView before getMapAsync, which later calls
        // onMapReady on this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    private void getCheckInList() {

        VolleyRequests.getCheckInList(getActivity(), new ResponseListener<CheckInList>() {
            @Override
            public void onSuccess(@Nullable CheckInList checkInListResponse) {

                // Ignores responses that arrive after the activity has gone, since getContext and
                // getString below need it.
                if (FragmentUtil.isActivityDown(getActivity())) {
                    return;
                }

                if (checkInListResponse != null) {
                    // Put new items to the current list
                    checkInList.addAll(checkInListResponse);

                    if (checkInList == null || checkInList.size() == 0) {
                        Toast.makeText(getContext(), getString(R.string.not_found_check_in), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    List<LatLng> coordinateList = new ArrayList<>();
                    // Each check-in adds its venue's coordinate to the camera list and the venue
                    // itself to venueList, so both lists stay in the same order.
                    for (CheckInEntity checkInEntity : checkInList) {
                        LatLng latLng = new LatLng(checkInEntity.getVenueEntity().getLatitude(), checkInEntity
                                .getVenueEntity().getLongitude());
                        coordinateList.add(latLng);
                        venueList.add(checkInEntity.getVenueEntity());
                    }
                    addItemsToClusterPlugin(venueList);
                    // Runs after the markers are added, so the camera fits every check-in in this
                    // response.
                    setCameraWithBound(coordinateList);
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {

                if (errorCode != null) {
                    // Code "100" re-sends the same request with no retry limit; any other code, or
                    // null, is dropped without any message to the user.
                    if ("100".equals(errorCode)) {
                        getCheckInList();
                    }
                }
            }
        });
    }

    private void addItemsToClusterPlugin(VenueList venueList) {
        clusterManagerPlugin.addItems(venueList);
    }
}
