/*
 * Shows a paged list of routes for one category, chosen by intent extras, under a collapsing
 * header whose title fades into the toolbar as it collapses. onCreate reads the extras, wires the
 * views and starts the first load. getRoutes picks one of four request methods from categoryType,
 * and their callbacks end in handlePagingSuccess, handleSuccess or handleError. These handlers
 * share the flags isLoading, isError, isMore, isRefreshing and currentPage with the scroll
 * listener and the pull-to-refresh listener. The scroll listener asks for another page only when
 * no load or error is pending and the last paged reply said more pages exist.
 */
package com.melvolin.celebi.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RoutePagingEntity;
import com.melvolin.celebi.requests.NearbyRouteRequest;
import com.melvolin.celebi.ui.adapters.RouteListAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;

public class CategoryDetailActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Fraction of the app bar's total scroll range at which the header title is swapped for the
     * toolbar title: 0.9 means the swap happens once the bar is 90% collapsed.
     */
    private static final float PERCENTAGE_HIDE_TITLE_AT_TOOLBAR = 0.9f;
    private static final int INFO_ALPHA_ANIMATIONS_DURATION = 100;

    private final int FIRST_PAGE = 0;
    private RequestManager glide;
    private double lat;
    private double lng;
    private RouteListAdapter adapter;
    private CustomTextView toolbarRouteName;
    private CustomTextView routeCount;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private String categoryType;
    private String categoryId;
    /**
     * Starts true because onCreate sends the first request at once, so the scroll listener cannot
     * start a second one before the first reply arrives.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    /**
     * Stays false until a paged reply reports more pages, so the scroll listener never pages past
     * what the server announced.
     */
    private boolean isMore = false;

    /**
     * Remembers which title is showing, so each fade runs once when the threshold is crossed
     * rather than on every offset change.
     */
    private boolean isTitleVisible = true;
    /**
     * Page sent with the next request; it advances only after a non-empty paged reply with isMore
     * set, so after a failure it still names the page that failed.
     */
    private int currentPage = FIRST_PAGE;
    /**
     * True while a pull-to-refresh load runs; the handlers then stop the refresh spinner instead
     * of removing the adapter's loading row.
     */
    private boolean isRefreshing = false;

    @NonNull
    private String TAG = "CategoryDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);

        categoryType = getIntent().getStringExtra("CategoryType");
        categoryId = getIntent().getStringExtra("CategoryId");
        String categoryName = getIntent().getStringExtra("CategoryName");
        int count = getIntent().getIntExtra("RouteCount", 0);
        String bgUri = getIntent().getStringExtra("CategoryImage");

        // Used only by the nearby category; both default to 0 when the extra is absent.
        lat = getIntent().getDoubleExtra("CategoryLat", 0);
        lng = getIntent().getDoubleExtra("CategoryLong", 0);

        toolbarRouteName = findViewById(R.id.txt_toolbar_category_name);
        CustomTextView countryName = findViewById(R.id.txt_category_name);
        countryName.setText(categoryName);
        toolbarRouteName.setText(categoryName);
        AppBarLayout appBar = findViewById(R.id.appbar_layout);
        appBar.addOnOffsetChangedListener(this);
        routeCount = findViewById(R.id.txt_category_route_count);
        // This count comes from the intent; for the genre category it is replaced by the server's
        // total once a reply arrives.
        routeCount.setText(String.format(getString(R.string.country_list_routes_count), count));

        ImageView bgImage = findViewById(R.id.img_category_bg);
        View backButton = findViewById(R.id.img_button_back);
        backButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });

        // The same request manager is handed to the adapter, so the header image and the row
        // images load through it alike.
        glide = Glide.with(this);
        glide.load(bgUri).into(bgImage);

        recyclerView = findViewById(R.id.ryc_route_list);
        adapter = new RouteListAdapter(this, glide, new RouteList());
        adapter.setEmptyIcon(R.drawable.ic_sign_direction_grey600_48dp);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
                // Counting up to the last visible row: last visible position 19 of 20 items gives
                // 20 >= 20, so the next page is requested when the final row comes into view.
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading && isMore) {
                    if (visibleItemCount >= totalItemCount) {
                        Log.d("Scroll Listener", "onScrolled: " + currentPage);
                        // Set before posting, so scroll events that arrive before the runnable
                        // runs cannot queue duplicate page requests.
                        isLoading = true;
                        // The adapter is changed on a later pass of the message loop rather than
                        // inside the scroll callback, where RecyclerView rejects change
                        // notifications.
                        recyclerView.post(new Runnable() {
                            public void run() {
                                adapter.addLoadingView();
                                adapter.notifyDataSetChanged();
                                getRoutes(String.valueOf(currentPage));
                                isLoading = true;
                            }
                        });
                    }
                }
            }
        });
        refreshLayout = findViewById(R.id.refresh_layout);

        // Refresh sets isLoading to block the scroll listener, empties the list and starts again
        // at page 0; no loading row is added because the refresh spinner shows progress.
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getRoutes(String.valueOf(currentPage));
        });
        // The first load shows a loading row in the list; isLoading is already true from its
        // initial value.
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        getRoutes(String.valueOf(currentPage));

        AdView mAdView = findViewById(R.id.adView);
        mAdView.bringToFront();
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLoaded() {
                // Once the ad has a height, bottom padding of the same size lets the last rows
                // scroll clear of the ad.
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), mAdView.getHeight());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter unregisters the list from it and recycles its rows before the
        // activity goes away.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int offset) {
        final int maxScroll = appBarLayout.getTotalScrollRange();
        // How far the bar has collapsed: an offset of -180 with a scroll range of 200 gives 0.9,
        // which reaches the threshold.
        final float percentage = (float) Math.abs(offset) / (float) maxScroll;

        LinearLayout headerLayout = findViewById(R.id.ly_title);

        // Past the threshold with the header showing, the toolbar title fades in and the header
        // out; back below it with the toolbar title showing, the fades are reversed.
        if (percentage >= PERCENTAGE_HIDE_TITLE_AT_TOOLBAR) {
            if (isTitleVisible) {
                startAlphaAnimation(toolbarRouteName, INFO_ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(headerLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                isTitleVisible = false;
            }

        } else if (!isTitleVisible) {
            startAlphaAnimation(toolbarRouteName, INFO_ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
            startAlphaAnimation(headerLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
            isTitleVisible = true;
        }
    }

    /**
     * categoryType must be non-null here; a type matching none of the four strings leaves index 0,
     * so no case runs and no request is sent.
     */
    private void getRoutes(final String page) {
        int index = 0;

        if (categoryType.equals("genre")) {
            index = 1;
        } else if (categoryType.equals("country")) {
            index = 2;
        } else if (categoryType.equals("news")) {
            index = 3;
        } else if (categoryType.equals("nearby")) {
            index = 4;
        }
        switch (index) {
            case 1:
                // Each case sets its empty message before requesting, so an empty first page shows
                // text for this category.
                adapter.setEmptyMessage(R.string.genre_route_list_empty);
                getRoutesByRouteType(page);
                break;

            case 2:
                adapter.setEmptyMessage(R.string.country_route_list_empty);
                getCountryRoutes(page);
                break;
            case 3:
                adapter.setEmptyMessage(R.string.route_list_empty);
                // The news list is not paged: the page argument is ignored and its reply goes to
                // handleSuccess.
                getNewsRoutes();

                break;
            case 4:
                adapter.setEmptyMessage(R.string.nearby_route_list_empty);
                // Nearby asks for the current page within 10 km.
                getNearbyRoutes(lat, lng, 10);

                break;
        }
    }

    private void getRoutesByRouteType(final String page) {
        VolleyRequests.getRoutesByRouteType(this, categoryId, page, new ResponseListener<RoutePagingEntity>() {
            @Override
            public void onError(@Nullable String errorMessage) {
                // An error message of exactly "100" re-sends the same page at once without
                // touching any flags; any other error arms the adapter's retry action and shows
                // the error state.
                if (errorMessage != null && "100".equals(errorMessage)) {
                    getRoutesByRouteType(page);
                } else {
                    // The retry reads currentPage when tapped, which still names the failed page
                    // because currentPage only moves on success; it then swaps the error row for a
                    // loading row.
                    adapter.setErrorListener(() -> {
                        getRoutesByRouteType(String.valueOf(currentPage));
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                    handleError();
                }
            }

            @Override
            public void onSuccess(@Nullable RoutePagingEntity response) {
                if (response != null) {
                    // Only the genre request refreshes the header count, using the server's total
                    // rather than the intent value.
                    routeCount.setText(String.format(getString(R.string.country_list_routes_count), response.getTotalCount()));
                }
                handlePagingSuccess(response);
            }
        });
    }

    private void getCountryRoutes(final String page) {
        VolleyRequests.getCountryRoutes(this, categoryId, page, new ResponseListener<RoutePagingEntity>() {
            @Override
            public void onError(@Nullable String errorMessage) {
                if (errorMessage != null && "100".equals(errorMessage)) {
                    getCountryRoutes(page);
                } else {
                    adapter.setErrorListener(() -> {
                        getCountryRoutes(String.valueOf(currentPage));
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                    handleError();
                }
            }

            @Override
            public void onSuccess(@Nullable RoutePagingEntity response) {
                handlePagingSuccess(response);
            }
        });
    }

    private void getNearbyRoutes(final double lat, final double lng, final int maxKm) {
        NearbyRouteRequest nearbyRouteRequest = new NearbyRouteRequest();
        nearbyRouteRequest.setLatitude(lat);
        nearbyRouteRequest.setLongitude(lng);
        nearbyRouteRequest.setMaxKm(maxKm);

        // The page is read from currentPage, so a retry through this method asks for whatever page
        // is current at that moment.
        VolleyRequests.getNearbyRoutes(this, String.valueOf(currentPage), nearbyRouteRequest, new ResponseListener<RoutePagingEntity>() {
            @Override
            public void onError(@Nullable String errorMessage) {
                if (errorMessage != null && "100".equals(errorMessage)) {
                    getNearbyRoutes(lat, lng, maxKm);
                } else {
                    adapter.addErrorView();
                    adapter.setErrorListener(() -> {
                        getNearbyRoutes(lat, lng, maxKm);
                        adapter.removeErrorView();
                    });
                    handleError();
                }
            }

            @Override
            public void onSuccess(RoutePagingEntity routePagingEntity) {
                handlePagingSuccess(routePagingEntity);
            }
        });
    }


    private void getNewsRoutes() {
        VolleyRequests.getNewsRoutes(this, categoryId, new ResponseListener<RouteList>() {
            @Override
            public void onError(@Nullable String errorMessage) {
                if (errorMessage != null && "100".equals(errorMessage)) {
                    getNewsRoutes();
                } else {
                    adapter.setErrorListener(() -> {
                        getNewsRoutes();
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                    handleError();
                }
            }

            @Override
            public void onSuccess(@Nullable RouteList list) {
                handleSuccess(list);
            }
        });
    }

    /**
     * During a refresh this only stops the spinner, leaving the list cleared; otherwise the
     * loading row becomes an error row. isError stays set, blocking scroll paging, until a later
     * success clears it.
     */
    private void handleError() {
        if (isRefreshing) {
            isRefreshing = false;
            refreshLayout.setRefreshing(false);
        } else {
            adapter.removeLoadingView();
            adapter.addErrorView();
            adapter.notifyDataSetChanged();
        }
        isError = true;
        isLoading = false;
    }

    private void handlePagingSuccess(@Nullable RoutePagingEntity response) {
        if (isRefreshing) {
            isRefreshing = false;
            refreshLayout.setRefreshing(false);
        } else {
            adapter.removeLoadingView();
            adapter.notifyDataSetChanged();
        }
        // An empty or null page ends paging. The empty view appears only when nothing
        // came back for the first page.
        if (response != null && response.getResults() != null && response.getResults().size() != 0) {
            RouteList list = response.getResults();
            adapter.addAll(list);
            // Example: page 0 returns 20 results with isMore true, so currentPage becomes 1 and
            // the next scroll to the end asks for "1".
            isMore = response.isMore();
            if (isMore) {
                currentPage++;
            }
        } else {
            isMore = false;
            // An empty reply on a later page only ends paging, so the rows already shown stay
            // without an empty view under them.
            if (currentPage == FIRST_PAGE) {
                adapter.addEmptyView();
            }
        }
        adapter.notifyDataSetChanged();
        isError = false;
        isLoading = false;
    }

    /**
     * Handles the single unpaged news list: null or empty always shows the empty view, and isMore
     * is left false, so scrolling never asks for more.
     */
    private void handleSuccess(@Nullable RouteList list) {
        if (isRefreshing) {
            isRefreshing = false;
            refreshLayout.setRefreshing(false);
        } else {
            adapter.removeLoadingView();
            adapter.notifyDataSetChanged();
        }
        if (list != null && list.size() != 0) {
            adapter.addAll(list);
        } else {
            adapter.addEmptyView();
        }
        adapter.notifyDataSetChanged();
        isError = false;
        isLoading = false;
    }

    private void startAlphaAnimation(@NonNull View v, long duration, int visibility) {
        // VISIBLE fades alpha from 0 to 1, anything else from 1 to 0; fillAfter keeps the final
        // alpha, since the views' own visibility is never changed.
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
}
