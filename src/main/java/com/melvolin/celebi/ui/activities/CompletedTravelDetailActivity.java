/*
 * Shows the venues of one completed travel under a collapsing header that holds the route image,
 * venue count, travel time and distance, all read from intent extras. onCreate chooses the
 * request: the travel's own venues when no UserId extra is given, another user's otherwise. A
 * successful reply fills the adapter and sets isLoadingData, which unlocks the map button; that
 * button passes the adapter's items as JSON to TravelMapViewFragment. onOffsetChanged shows the
 * toolbar shadow only when the bar is fully collapsed.
 */
package com.melvolin.celebi.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.ui.adapters.CompletedTravelVenuesAdapter;
import com.melvolin.celebi.ui.fragments.TravelMapViewFragment;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.SupportUtil;

import java.text.DecimalFormat;

public class CompletedTravelDetailActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    private CustomTextView totalVenue;
    private CustomTextView completedVenue;
    private CompletedTravelVenuesAdapter adapter;
    private RecyclerView recyclerView;
    private CircularProgressView progressView;
    private String routeId;
    private String travelId;
    private String travelName;
    private View shadow;
    private boolean isLoadingData;
    private boolean isOwner;
    private int totalDistance;
    private int userId;

    private final String TAG = "CompletedTravelDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_travel_detail);

        String routeImage = getIntent().getStringExtra("RouteImage");
        routeId = getIntent().getStringExtra("RouteId");
        travelId = getIntent().getStringExtra("TravelId");
        // -1 means no UserId extra was given; the branch after the adapter is built uses it to
        // pick which venue request to send.
        userId = getIntent().getIntExtra("UserId", -1);
        String coveredTime = getIntent().getStringExtra("TravelTime");
        isOwner = getIntent().getBooleanExtra("Owner", false);
        // Treated as metres: the display below divides it by 1000 and labels the result km.
        totalDistance = getIntent().getIntExtra("Distance", 0);

        shadow = findViewById(R.id.shadow);

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBar.addOnOffsetChangedListener(this);

        totalVenue = (CustomTextView) findViewById(R.id.txt_total_venues);
        completedVenue = (CustomTextView) findViewById(R.id.txt_visited_venue);
        CustomTextView distanceCovered = (CustomTextView) findViewById(R.id.txt_distance_covered);

        String totalVenueCount = getIntent().getStringExtra("VenueCount");
        totalVenue.setText(totalVenueCount);
        // The completed-venue field shows the travel time extra, not a count of venues.
        completedVenue.setText(coveredTime);

        travelName = getIntent().getStringExtra("RouteName");

        // On API 19 and later, the toolbar row is moved down by the status bar height, the toolbar
        // is made taller by the same amount, and the shadow is placed just below it.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.ly_toolbar);

            Toolbar.LayoutParams toolbarParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            toolbarParams.setMargins(0, SupportUtil.getStatusBarHeight(this), 0, 0);
            relativeLayout.setLayoutParams(toolbarParams);

            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Example: a 56 px toolbar height plus a 24 px status bar gives 80 px, which also
            // becomes the shadow's top margin.
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + SupportUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = toolbarHeight;
            toolbar.setLayoutParams(params);

            CoordinatorLayout.LayoutParams shadowParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.shadow_height));
            shadowParams.setMargins(0, toolbarHeight, 0, 0);
            shadow.setLayoutParams(shadowParams);
        }

        double value = ((double) totalDistance) / 1000;
        // "#.##" keeps at most two decimals and drops trailing zeros: 12340 gives "12.34 km", 5000
        // gives "5 km".
        DecimalFormat df = new DecimalFormat("#.##");
        distanceCovered.setText(df.format(value) + " km");

        progressView = (CircularProgressView) findViewById(R.id.progress_bar);

        CustomTextView toolbarText = (CustomTextView) findViewById(R.id.txt_toolbar_route_name);
        toolbarText.setText(travelName);
        ImageView bgImage = (ImageView) findViewById(R.id.img_route_bg);

        View button = findViewById(R.id.img_location);
        button.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // isLoadingData turns true only after the travel's venues load. Until then the map
                // button does nothing.
                if (!isLoadingData) {
                    return;
                }
                Gson gson = new Gson();
                // The items travel to the fragment as a single JSON string argument.
                String jsonString = gson.toJson(adapter.getItems());
                FragmentUtil.addFragment(CompletedTravelDetailActivity.this, R.id.container, "TravelMapViewFragment", TravelMapViewFragment.newInstance(jsonString));
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.ryc_place_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new CompletedTravelVenuesAdapter(this, Glide.with(this), travelId, isOwner, new VenueList());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (userId == -1) {
            getTravelVenues();
        } else {
            getAnotherUserTravelVenues(String.valueOf(userId));
        }

        Glide.with(this).load(routeImage).into(bgImage);

        View backButton = findViewById(R.id.img_button_back);
        backButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int i) {
        // The shadow shows only when the offset equals the whole scroll range, that is, with the
        // bar fully collapsed.
        if (Math.abs(i) == appBarLayout.getTotalScrollRange()) {
            shadow.setVisibility(View.VISIBLE);
        } else {
            shadow.setVisibility(View.INVISIBLE);
        }
    }

    private void getTravelVenues() {
        VolleyRequests.getTravelVenues(this, routeId, travelId, new ResponseListener<VenueList>() {
            @Override
            public void onError(String errorMessage) {
                // Only an error of exactly "100" re-sends the request; any other error leaves the
                // spinner showing and the list hidden.
                if ("100".equals(errorMessage)) {
                    getTravelVenues();
                }
            }

            @Override
            public void onSuccess(@Nullable VenueList venues) {
                // Here the spinner is hidden only when venues arrive, whereas the other user's
                // request hides it on any success, even a null reply.
                if (venues != null) {
                    progressView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    isLoadingData = true;
                    adapter.addAll(venues);
                }
            }
        });
    }

    private void getAnotherUserTravelVenues(final String userId) {
        VolleyRequests.getAnotherUserTravelVenues(this, userId, routeId, travelId, new ResponseListener<VenueList>() {
            @Override
            public void onError(String errorMessage) {
                if ("100".equals(errorMessage)) {
                    getAnotherUserTravelVenues(userId);
                }
            }

            @Override
            public void onSuccess(@Nullable VenueList venues) {
                progressView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                if (venues != null) {
                    isLoadingData = true;
                    adapter.addAll(venues);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 200 ms the badge utility's waiting display is shown over this activity, when the
        // app has one.
        if (App.getBadgeUtil() != null) {
            new Handler().postDelayed(() -> App.getBadgeUtil().showWaiting(CompletedTravelDetailActivity.this), 200);
        }
    }
}
