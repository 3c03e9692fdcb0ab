/*
 * Lists the user's completed routes in a tab, with paging on scroll and pull to refresh. The first
 * page is requested the first time the tab becomes visible. Scrolling to the last row requests
 * currentPage when the last response reported more. A swipe clears the list and starts again from
 * page zero. The flags isLoading, isError, isMore and isRefreshing decide whether a new request
 * may start and which footer (loading, empty or error) the adapter shows after each response.
 */
package com.melvolin.celebi.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RoutePagingEntity;
import com.melvolin.celebi.ui.adapters.CompletedTravelListAdapter;
import com.melvolin.celebi.utils.FragmentUtil;

public class CompletedRouteFragment extends Fragment implements TabScrollListener {

    private RecyclerView recyclerView;

    private CompletedTravelListAdapter adapter;
    private RouteList routeList;
    /**
     * Starts true so scrolling cannot start a load before setUserVisibleHint makes the first
     * request.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    /**
     * Set on the first visible call of setUserVisibleHint so the initial load happens only once.
     */
    private boolean isOpen = false;
    private final int FIRST_PAGE = 0;
    /**
     * Index of the next page to request; it rises only after a successful response that reports
     * more, e.g. page 0 with more gives 1.
     */
    private int currentPage = FIRST_PAGE;
    private SwipeRefreshLayout refreshLayout;
    private boolean isRefreshing = false;
    @NonNull private String TAG = getClass().getSimpleName();

    @NonNull
    public static CompletedRouteFragment newInstance() {
        return new CompletedRouteFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_completed_route, container, false);

        // Set up ryc_completed_route_list
        recyclerView = rootView.findViewById(R.id.ryc_completed_route_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CompletedTravelListAdapter(getActivity(), new RouteList(), -1, true);
        adapter.setEmptyMessage(R.string.completed_route_list_empty);

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = layoutManager.getItemCount();
                // When the last row is visible this equals the item count, e.g. 20 items with row
                // 19 visible gives 20, which meets the test below.
                int nextPageStart = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading) {
                    if (isMore && nextPageStart >= totalItemCount) {

                        Log.d("Scroll Listener", "onScrolled: " + currentPage);

                        isLoading = true;
                        // The adapter changes are posted rather than made inside the scroll
                        // callback, where RecyclerView does not allow its data to change.
                        recyclerView.post(() -> {
                            adapter.addLoadingView();
                            adapter.notifyDataSetChanged();
                            getMyFinishedRoutes(String.valueOf(currentPage));
                            // isLoading is already set before the post, so scroll events that
                            // arrive before then do not queue another load.
                            isLoading = true;
                        });

                    }
                }
            }
        });

        // Set up swipe to refresh
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {
            // isRefreshing makes the response stop the spinner instead of removing a loading
            // footer, which a refresh never adds.
            isRefreshing = true;
            isLoading = true;

            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;

            getMyFinishedRoutes(String.valueOf(currentPage));
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter unregisters the RecyclerView from it before the view is torn down.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    private void getMyFinishedRoutes(String page) {
        VolleyRequests.getMyFinishedRoutes(getActivity(), page, new ResponseListener<RoutePagingEntity>() {
            @Override
            public void onSuccess(@Nullable RoutePagingEntity travelEntityList) {

                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }

                // Reset first so that a null or empty page stops further scroll loads.
                isMore = false;
                if (travelEntityList != null && travelEntityList.getResults() != null &&
                        travelEntityList.getResults().size() != 0) {

                    routeList = travelEntityList.getResults();
                    adapter.addAll(routeList);

                    isMore = travelEntityList.isMore();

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
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        // Code "100" retries the same page at once, with isLoading still true, so
                        // scrolling cannot start a second request.
                        getMyFinishedRoutes(String.valueOf(currentPage));
                        return;
                    }
                }

                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();

                    // Add error view
                    adapter.setErrorListener(() -> {
                        getMyFinishedRoutes(String.valueOf(currentPage));
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                }
                adapter.addErrorView();
                adapter.notifyDataSetChanged();

                // isError blocks scroll loads until a later success clears it.
                isError = true;
                isLoading = false;
            }
        });
    }

    @Override
    public void scrollTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called while the fragment is not attached, so it returns before touching the
        // adapter or making a request.
        if (FragmentUtil.isActivityDown(getActivity())) {
            return;
        }

        // Get data when open tab once
        if (isVisibleToUser && !isOpen) {
            isOpen = true;
            // Add loading view
            adapter.addLoadingView();
            adapter.notifyDataSetChanged();
            // Get data
            getMyFinishedRoutes(String.valueOf(currentPage));
        }
    }
}
