/*
 * Loads a venue's photos page by page, starting only once the tab is first shown. open sends page
 * 0, either from onCreateView when the tab is already visible or from setUserVisibleHint once the
 * view exists. Each answer adds rows, moves currentPage on while the server reports more, and
 * clears isLoading so the scroll listener may ask for the next page. The flags isOpen, isLoading,
 * isError and isMore are shared by the network callbacks, the scroll listener and the lifecycle
 * methods, and onDestroyView resets them for the next view.
 */
package com.melvolin.celebi.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.PhotoSearchEntity;
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.requests.VenuePhotoRequest;
import com.melvolin.celebi.ui.adapters.GridSpacingItemDecoration;
import com.melvolin.celebi.ui.adapters.ProfilePhotoListAdapter;

/**
 * Venue tab: a two-column staggered grid of the venue's photos, paged from the server as in
 * MyPhotosFragment. Tapping a photo opens it through the adapter.
 */
public class VenuePhotosFragment extends Fragment {
    /**
     * Page numbers start at 0 and are sent as the request offset.
     */
    private final int FIRST_PAGE = 0;
    private RecyclerView recyclerView;
    @Nullable
    private ProfilePhotoListAdapter adapter;
    private String venueId;
    /**
     * Starts true so the scroll listener cannot ask for a page before the first load.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    /**
     * True once the first page has been asked for on the current view.
     */
    private boolean isOpen = false;
    private int currentPage = FIRST_PAGE;

    @NonNull
    public static VenuePhotosFragment newInstance(String venueId) {
        VenuePhotosFragment fragment = new VenuePhotosFragment();
        Bundle args = new Bundle();
        args.putString("VenueId", venueId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches one page (sent as the offset) and replaces the loading row with photos, the empty
     * row or an error row that retries the same page.
     */
    private void getVenuePhotos(final int page) {
        VenuePhotoRequest request = new VenuePhotoRequest();
        request.setVenueId(venueId);
        request.setOffset(page);
        VolleyRequests.getVenuePhotos(getActivity(), request, new ResponseListener<PhotoSearchEntity>() {
            @Override
            public void onSuccess(@Nullable PhotoSearchEntity response) {
                // Each path here adds a loading row before sending (open, the scroll listener and
                // the error retry), so one is removed first.
                adapter.removeLoadingView();
                // Reset first, so a null or empty answer stops further paging.
                isMore = false;
                if (response != null && response.getResults() != null && response.getResults().size() != 0) {
                    adapter.addAll(response.getResults());
                    isMore = response.isMore();
                    if (isMore) {
                        currentPage++;
                    }
                } else if (currentPage == FIRST_PAGE) {
                    adapter.addEmptyView();
                }
                adapter.notifyDataSetChanged();
                isError = false;
                isLoading = false;
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // "100" re-sends the same request, as in MyPhotosFragment.
                if ("100".equals(errorCode)) {
                    getVenuePhotos(page);
                    return;
                }
                adapter.removeLoadingView();
                adapter.addErrorView();
                // A tap on the error row swaps it for a loading row and re-sends the same page
                // number.
                adapter.setErrorListener(() -> {
                    adapter.removeErrorView();
                    adapter.addLoadingView();
                    adapter.notifyDataSetChanged();
                    getVenuePhotos(page);
                });
                adapter.notifyDataSetChanged();
                isError = true;
                isLoading = false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_photos, container, false);
        venueId = getArguments().getString("VenueId");

        recyclerView = view.findViewById(R.id.ryc_photo_list);
        // Without an item animator, rows appear without animation when the whole data set is
        // refreshed.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.photo_grid_spacing)));
        adapter = new ProfilePhotoListAdapter(getActivity(), Glide.with(getContext()), new RouteImageList());
        // Shown by the empty row that page 0 adds when it has no photos.
        adapter.setEmptyMessage(R.string.photo_list_empty);

        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With no gap handling, items are not moved between columns on their own; the scroll-state
        // listener below re-checks the spans instead.
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Clears the span assignments whenever the scroll state changes, so the next
                // layout places items across both columns again.
                gridLayoutManager.invalidateSpanAssignments();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] spanInfo = new int[2];
                // Fills one last-visible position per column; the larger one plus one reaches the
                // item count once the last item shows, e.g. positions 17 and 18 with 19 items give
                // 19 and fetch the next page.
                gridLayoutManager.findLastVisibleItemPositions(spanInfo);
                if (!isError && !isLoading && isMore && Math.max(spanInfo[0], spanInfo[1]) + 1 >= gridLayoutManager.getItemCount()) {
                    // Set before posting, so more scroll callbacks arriving before the post runs
                    // send no second request.
                    isLoading = true;
                    // Posted, because the adapter must not change during onScrolled.
                    recyclerView.post(() -> {
                        adapter.addLoadingView();
                        isLoading = true;
                        getVenuePhotos(currentPage);
                    });
                }
            }
        });

        // When this is the page shown first, the visible hint came before the view existed.
        if (getUserVisibleHint()) {
            open();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the destroyed list.
        recyclerView.setAdapter(null);
        // The next view gets a new, empty adapter, so the first page is loaded again.
        isOpen = false;
        currentPage = FIRST_PAGE;
        isMore = false;
        isError = false;
        isLoading = true;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is built in onCreateView, so a hint arriving before the view exists waits
        // for onCreateView to open the tab.
        if (isVisibleToUser && getView() != null) {
            open();
        }
    }

    /**
     * Loads the first page once, the first time the tab is shown.
     */
    private void open() {
        // When the tab is shown again, it keeps its rows and sends no request.
        if (isOpen) {
            return;
        }
        isOpen = true;
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        getVenuePhotos(currentPage);
    }
}
