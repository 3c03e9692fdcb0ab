/*
 * Shows one venue's details: a collapsing header with the name, address and city loaded from the
 * server, a tab strip kept in step with a pager of venue pages, and a location button that opens a
 * map fragment. onCreate reads the venue id, wires the listeners and the pager, then requests the
 * details, or finishes if the id is empty. The success callback of getVenueDetail stores the
 * VenueEntity and sets isLoadingData, and the location button checks both before it opens the map.
 * onOffsetChanged fades the toolbar title in or out as the app bar passes 90% of its scroll range.
 */
package com.melvolin.celebi.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.ui.adapters.VenuePagerAdapter;
import com.melvolin.celebi.ui.fragments.VenueMapViewFragment;
import com.melvolin.celebi.ui.views.CustomTabLayout;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.ValidationUtil;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class VenueDetailActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    private final String TAG = "VenueDetailActivity";
    /**
     * Becomes true only after a non-null venue has been received and shown, and the location
     * button does nothing until then.
     */
    private boolean isLoadingData;
    private VenueEntity venueEntity;

    private ViewPager viewPager;
    private CustomTextView toolbarVenueName;
    private CustomTabLayout tabLayout;
    private String venueId;

    /**
     * Call venue detail data from server with given venueId
     *
     * @param venueId id of the venue
     */
    private void getVenueDetail(String venueId) {
        VolleyRequests.getVenueDetail(this, venueId, new ResponseListener<VenueEntity>() {
            @Override
            public void onSuccess(VenueEntity venueEntity) {
                // A null reply leaves the fields and header views unchanged, so the location
                // button stays inactive.
                if (venueEntity != null) {
                    VenueDetailActivity.this.venueEntity = venueEntity;
                    CustomTextView txt_venue_name = (CustomTextView) findViewById(R.id.txt_venue_name);
                    CustomTextView txt_venue_address = (CustomTextView) findViewById(R.id.txt_venue_address);
                    CustomTextView txt_venue_city = (CustomTextView) findViewById(R.id.txt_venue_city);

                    isLoadingData = true;

                    txt_venue_city.setText(VenueDetailActivity.this.venueEntity.getCity());
                    txt_venue_address.setText(VenueDetailActivity.this.venueEntity.getAddress());
                    toolbarVenueName.setText(VenueDetailActivity.this.venueEntity.getTitle());
                    txt_venue_name.setText(VenueDetailActivity.this.venueEntity.getTitle());
                }
            }

            @Override
            public void onError(String errorCode) {
                // Failures are only logged, so the header stays blank and the activity stays open.
                Log.e(TAG, errorCode);
                Log.e(TAG, "Place not found");
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue);

        venueId = getIntent().getStringExtra("VenueId");

        toolbarVenueName = (CustomTextView) findViewById(R.id.txt_toolbar_venue_name);

        ((AppBarLayout) findViewById(R.id.appbar_layout)).addOnOffsetChangedListener(this);

        /**
         * view pager
         */
        viewPager = (ViewPager) findViewById(R.id.vp_venue);
        viewPager.setVisibility(View.VISIBLE);
        // Keeps two pages on each side of the current one alive, so nearby pages are not rebuilt
        // on each swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Syncs pager to tabs; the tab listener below then calls setCurrentItem with the
                // page already showing.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        /** tab layout */
        tabLayout = (CustomTabLayout) findViewById(R.id.tab_venue);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                int selectedTabPosition = tab.getPosition();
                // Syncs tabs to pager, with a smooth scroll to the chosen page.
                viewPager.setCurrentItem(selectedTabPosition, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        findViewById(R.id.img_location).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The map fragment needs the title and coordinates, so it is added to the
                // container only once a venue has loaded.
                if (venueEntity != null) {
                    if (!isLoadingData) {
                        return;
                    } else {
                        FragmentUtil.addFragment(
                                VenueDetailActivity.this,
                                R.id.container,
                                "VenueMapViewFragment",
                                VenueMapViewFragment.newInstance(
                                        venueEntity.getTitle(),
                                        new LatLng(venueEntity.getLatitude(), venueEntity.getLongitude())));
                    }

                }
            }
        });

        /** pagerAdapter */
        VenuePagerAdapter pagerAdapter = new VenuePagerAdapter(getSupportFragmentManager(), venueId);
        // The adapter receives venueId, so its pages are set up even when the id is empty and the
        // activity is about to finish.
        viewPager.setAdapter(pagerAdapter);

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                finish();
            }
        });

        /** venue Id */
        if (!ValidationUtil.isEmpty(venueId)) {
            getVenueDetail(venueId);
        } else {
            /** finish activity if there is no venue id. */
            finish();
        }

    }

    /**
     * The fraction of the app bar's total scroll range at which the toolbar title is faded in.
     */
    private static final float PERCENTAGE_HIDE_TITLE_AT_TOOLBAR = 0.9f;
    private static final int INFO_ALPHA_ANIMATIONS_DURATION = 100;
    /**
     * While true, passing the threshold runs the fade-in once and clears it; dropping below runs
     * the fade-out once and sets it again, so each crossing animates only once.
     */
    private boolean isTitleVisible = true;

    @Override
    public void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int offset) {

        final int maxScroll = appBarLayout.getTotalScrollRange();
        // For example, a range of 200 and an offset of -180 gives 0.9, which reaches the threshold
        // and fades the title in.
        final float percentageTitleBar = (float) Math.abs(offset) / (float) maxScroll;

        if (percentageTitleBar >= PERCENTAGE_HIDE_TITLE_AT_TOOLBAR) {
            if (isTitleVisible) {
                startAlphaAnimation(toolbarVenueName, INFO_ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                isTitleVisible = false;
            }
        } else {
            if (!isTitleVisible) {
                startAlphaAnimation(toolbarVenueName, INFO_ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                isTitleVisible = true;
            }
        }
    }

    private void startAlphaAnimation(@NonNull View view, long duration, int visibility) {
        // Only the direction of the fade is chosen from the visibility argument; the view's own
        // visibility property is never changed.
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        // Keeps the final alpha after the animation ends; otherwise the title would snap back to
        // full opacity.
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

}
