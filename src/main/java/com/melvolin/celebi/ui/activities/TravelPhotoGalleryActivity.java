/*
 * Shows a travel's photos, optionally narrowed to one venue, in a three-column grid that loads
 * further pages as the user scrolls and supports pull-to-refresh and tap-to-retry. onCreate reads
 * the two ids from the intent, wires the grid, the scroll listener and the refresh listener, adds
 * a loading row and requests page zero. getPhotos sends one page request, and its callbacks update
 * the adapter and the shared flags isLoading, isError, isMore and currentPage. The scroll listener
 * reads those flags to decide when to ask for the next page. Each refresh bumps requestGeneration
 * so that replies to earlier requests are dropped.
 */
package com.melvolin.celebi.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.models.RoutePhotoEntity;
import com.melvolin.celebi.requests.TravelPagingRequest;
import com.melvolin.celebi.ui.adapters.PhotoGalleryAdapter;

public class TravelPhotoGalleryActivity extends AppCompatActivity {

    private String travelId;
    private String venueId;
    @Nullable
    private RouteImageList routeImageList;
    private boolean showRationale;

    private PhotoGalleryAdapter adapter;

    /**
     * Starts true because onCreate issues the first request at once; no scroll-triggered request
     * starts until a callback clears it.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    /**
     * Only a non-empty page sets this, copying the server's more flag, so paging stays off until
     * such a page arrives.
     */
    private boolean isMore = false;
    private final int FIRST_PAGE = 0;
    private int currentPage = FIRST_PAGE;



    private SwipeRefreshLayout refreshLayout;
    private boolean isRefreshing = false;
    /**
     * Each request captures this value and its callbacks return early if a refresh has bumped it
     * since, so a page fetched before a refresh is never appended to the cleared list.
     */
    private int requestGeneration = 0;

    /**
     * Call photos of travel from server
     */
    private void getPhotos(String travelId, String venueId, final int page) {
        final int generation = requestGeneration;
        TravelPagingRequest photoGalleryRequest = new TravelPagingRequest();
        // The page index is sent as the offset; currentPage grows by one per page, not by the
        // number of photos received.
        photoGalleryRequest.setOffset(page);
        photoGalleryRequest.setTravelId(travelId);
        photoGalleryRequest.setVenueId(venueId);

        VolleyRequests.getTravelImages(this, photoGalleryRequest, new ResponseListener<RoutePhotoEntity>() {
            @Override
            public void onSuccess(@Nullable RoutePhotoEntity response) {
                if (generation != requestGeneration) {
                    return;
                }
                // A refresh shows only the swipe spinner and no loading row, so just the spinner
                // is stopped; any other request had a loading row added before it, which is
                // removed here.
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }

                if (response != null && response.getResults() != null) {
                    routeImageList = response.getResults();
                    // Cleared first so that an empty page stops further paging.
                    isMore = false;
                    if (routeImageList.size() != 0) {
                        adapter.addAll(routeImageList);
                        isError = false;
                        isMore = response.isMore();
                        if (isMore) {
                            // Advances only when the server reports more, e.g. after page 0
                            // arrives with more set, the next scroll asks for page 1.
                            currentPage++;
                        }
                    } else if (currentPage == FIRST_PAGE) {
                        adapter.addEmptyView();
                    }
                } else {
                    adapter.addErrorView();
                    // The retry handler re-requests the page captured in this closure rather than
                    // currentPage, and swaps the error row for a loading row.
                    adapter.setErrorListener(() -> {
                        getPhotos(travelId, venueId, page);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                    isError = true;
                }
                adapter.notifyDataSetChanged();
                // Clearing isLoading re-enables scroll paging, unless isError is set, which blocks
                // it until a successful page clears it.
                isLoading = false;

            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (generation != requestGeneration) {
                    return;
                }
                // An error code of "100" re-requests the same page at once with no view change,
                // and isLoading stays true meanwhile.
                if (errorCode != null && "100".equals(errorCode)) {
                    getPhotos(travelId, venueId, page);
                    return;
                }
                if (isRefreshing) {//if comes from refresh we don't add error/empty view
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                    adapter.addErrorView();
                    adapter.notifyDataSetChanged();
                    adapter.setErrorListener(() -> {
                        getPhotos(travelId, venueId, page);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                }
                // Set after a failed refresh as well, so scrolling fetches nothing until a later
                // success clears it.
                isError = true;
                isLoading = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_photo_gallery);

        travelId = getIntent().getStringExtra("TravelId");
        venueId= getIntent().getStringExtra("VenueId");

        final RecyclerView ryc_photoGallery = (RecyclerView) findViewById(R.id.ryc_photo_list);
        adapter = new PhotoGalleryAdapter(this, "", new RouteImageList());
        ryc_photoGallery.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Item view type 0 fills one of the three columns, and types 1 to 3 take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                    case 2:
                    case 3:
                        return layoutManager.getSpanCount();
                    default:
                        return -1;
                }
            }
        });

        ryc_photoGallery.setHasFixedSize(true);
        ryc_photoGallery.setLayoutManager(layoutManager);
        ryc_photoGallery.setItemAnimator(new DefaultItemAnimator());

        ryc_photoGallery.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Fetches more data while scrolling
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                // The last visible position plus one counts items shown up to the end, e.g. 30
                // items with position 29 visible gives 30 >= 30, which triggers the next page.
                int visibleItemCount = layoutManager.findLastVisibleItemPosition() + 1;
                if (!isError && !isLoading && isMore && visibleItemCount >= totalItemCount) {
                    adapter.addLoadingView();
                    getPhotos(travelId, venueId, currentPage);
                    // Set at once because onScrolled fires many times per gesture, and this stops
                    // duplicate requests for the same page.
                    isLoading = true;
                }
            }
        });

        /** Refresh layout on swiping down*/
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            // Bumping the generation before the new request invalidates any reply still in flight,
            // and isLoading blocks scroll paging until the refresh answers.
            requestGeneration++;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getPhotos(travelId, venueId, currentPage);
        });

        // This loading row is removed by the first callback, since it is not a refresh.
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        getPhotos(travelId, venueId, currentPage);

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                finish();
            }
        });
    }
}
