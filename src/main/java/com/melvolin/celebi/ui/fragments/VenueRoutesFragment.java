/*
 * Loads routes page by page into a list with pull-to-refresh and a retryable error row, starting
 * only once the tab is first shown. open sends page 0, from onCreateView when the tab is already
 * visible or from setUserVisibleHint once the adapter exists. Scrolling to the end sends the next
 * page, and a pull restarts from page 0. Each answer stops the spinner or removes the loading row,
 * adds rows, and moves currentPage on while the server reports more. The paging flags are shared
 * by the callbacks, the listeners and the lifecycle methods, and onCreateView resets them for each
 * new view.
 */
package com.melvolin.celebi.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RoutePagingEntity;
import com.melvolin.celebi.ui.adapters.RouteListAdapter;

/**
 * Venue tab: paged list of the routes that hold the venue, built like AnotherUserRoutesFragment.
 * Tapping a route opens its detail through the adapter.
 */
public class VenueRoutesFragment extends Fragment {
    /**
     * Page numbers start at 0 and are sent to the server as text.
     */
    private final int FIRST_PAGE = 0;
    private RecyclerView recyclerView;
    @Nullable
    private RouteListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private String venueId;
    /**
     * Starts true so the scroll listener sends nothing before the first page.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    private boolean isOpen = false;
    /**
     * True while a pull-to-refresh is pending; that path shows the spinner instead of a loading
     * row.
     */
    private boolean isRefreshing = false;
    private int currentPage = FIRST_PAGE;

    @NonNull
    public static VenueRoutesFragment newInstance(String venueId) {
        VenueRoutesFragment fragment = new VenueRoutesFragment();
        Bundle args = new Bundle();
        args.putString("VenueId", venueId);
        fragment.setArguments(args);
        return fragment;
    }

    private void getVenueRoutes(final int page) {
        // The page goes as a string, e.g. page 2 is sent as "2".
        VolleyRequests.getVenueRoutes(getActivity(), venueId, String.valueOf(page), new ResponseListener<RoutePagingEntity>() {
            @Override
            public void onSuccess(@Nullable RoutePagingEntity entity) {
                // A refresh stops its spinner; any other request had added a loading row, which is
                // removed.
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                }
                // Reset first, so a null or empty answer stops paging.
                isMore = false;
                if (entity != null && entity.getResults() != null && entity.getResults().size() != 0) {
                    adapter.addAll(entity.getResults());
                    isMore = entity.isMore();
                    if (isMore) {
                        currentPage++;
                    }
                } else if (currentPage == FIRST_PAGE) {
                    // Only page 0 shows the empty row; an empty later page keeps the routes
                    // already shown.
                    adapter.addEmptyView();
                }
                adapter.notifyDataSetChanged();
                isError = false;
                isLoading = false;
            }

            @Override
            public void onError(@Nullable String code) {
                // "100" means the request should simply be retried.
                if ("100".equals(code)) {
                    getVenueRoutes(page);
                    return;
                }
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                }
                adapter.addErrorView();
                // The retry sends currentPage, which a failed request never advances, so the same
                // page is asked for again.
                adapter.setErrorListener(() -> {
                    adapter.removeErrorView();
                    adapter.addLoadingView();
                    adapter.notifyDataSetChanged();
                    getVenueRoutes(currentPage);
                });
                adapter.notifyDataSetChanged();
                // Blocks scroll paging until a retry succeeds.
                isError = true;
                isLoading = false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_another_user_routes, container, false);
        venueId = getArguments().getString("VenueId");
        // Paging state is reset because the fragment can outlive its view and gets a new, empty
        // adapter below.
        isOpen = false;
        isLoading = true;
        isError = false;
        isMore = false;
        isRefreshing = false;
        currentPage = FIRST_PAGE;

        recyclerView = view.findViewById(R.id.ryc_route_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RouteListAdapter(getActivity(), Glide.with(getContext()), new RouteList());
        // Icon and text for the empty row added when page 0 has no routes.
        adapter.setEmptyIcon(R.drawable.ic_sign_direction_grey600_48dp);
        adapter.setEmptyMessage(R.string.route_list_empty);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Fetches when one past the last visible position reaches the item count, e.g.
                // last visible index 9 of 10 items gives 10.
                if (!isError && !isLoading && isMore
                        && layoutManager.findLastVisibleItemPosition() + 1 >= layoutManager.getItemCount()) {
                    isLoading = true;
                    // Posted to avoid changing the adapter during the scroll callback.
                    rv.post(() -> {
                        adapter.addLoadingView();
                        adapter.notifyDataSetChanged();
                        isLoading = true;
                        getVenueRoutes(currentPage);
                    });
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refresh_layout);
        // A pull clears the rows and reloads page 0 without a loading row, since the spinner shows
        // progress.
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getVenueRoutes(currentPage);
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
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is set only in onCreateView, so a hint arriving before the view exists
        // leaves opening to onCreateView.
        if (isVisibleToUser && adapter != null) {
            open();
        }
    }

    /**
     * Loads the first page once, the first time the tab is shown.
     */
    private void open() {
        // Returning to the tab keeps its rows and sends no request; only a pull reloads.
        if (isOpen) {
            return;
        }
        isOpen = true;
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        getVenueRoutes(currentPage);
    }
}
