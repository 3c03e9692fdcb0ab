/*
 * Shows the signed-in user's routes in a vertical list with scroll paging and pull-to-refresh, and
 * tells the parent fragment to hide or show its floating button as the list scrolls. onCreateView
 * loads page 0 directly, and the scroll listener requests later pages when the last row comes into
 * view and no load, error or end of data blocks it. The callbacks of getMyRoute update the shared
 * flags, currentPage and the adapter's placeholder rows. The parent fragment must implement
 * HidingScrollListener, because onAttach casts it to that type.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.HidingScrollListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RoutePagingEntity;
import com.melvolin.celebi.ui.adapters.RouteListAdapter;

public class MyRoutesFragment extends Fragment implements TabScrollListener {
    /**
     * The parent fragment, cast in onAttach. If the parent does not implement
     * HidingScrollListener, the cast throws ClassCastException.
     */
    private HidingScrollListener listener;
    private RecyclerView recyclerView;
    private RouteList routeList;
    private RouteListAdapter adapter;

    /**
     * Starts true so no scroll paging happens before the first response.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    private final int FIRST_PAGE = 0;
    private int currentPage = FIRST_PAGE;

    private SwipeRefreshLayout refreshLayout;
    private boolean isRefreshing = false;

    private int offsetX;
    private int offsetY;

    @NonNull
    private final String TAG = getClass().getSimpleName();

    public MyRoutesFragment() {

    }

    /**
     * Requests one page of routes. Error code "100" retries using currentPage rather than the page
     * argument. Other errors stop the refresh spinner when refreshing, or else swap the loading
     * row for an error row whose listener retries. An error row is added in both cases.
     */
    private void getMyRoute(final String page) {
        VolleyRequests.getMyRoutes(getActivity(), page, new ResponseListener<RoutePagingEntity>() {
            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        getMyRoute(String.valueOf(currentPage));
                        return;
                    }
                }

                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                    adapter.setErrorListener(() -> {
                        getMyRoute(String.valueOf(currentPage));
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                }
                adapter.addErrorView();
                adapter.notifyDataSetChanged();
                isError = true;
                isLoading = false;
            }

            @Override
            public void onSuccess(@Nullable RoutePagingEntity response) {
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }

                // Reset first, so a null or empty result ends paging. The empty row appears only
                // when that happens on page 0.
                isMore = false;
                if (response != null && response.getResults() != null && response.getResults().size() != 0) {
                    routeList = response.getResults();
                    adapter.addAll(routeList);
                    isMore = response.isMore();
                    if (isMore) {
                        currentPage += 1;
                    }
                } else if (currentPage == FIRST_PAGE) {
                    adapter.addEmptyView();
                }
                adapter.notifyDataSetChanged();
                // Cleared on every success, so a successful retry from the error row re-enables
                // scroll paging.
                isError = false;
                isLoading = false;
            }
        });
    }

    @NonNull
    public static MyRoutesFragment newInstance() {
        return new MyRoutesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (HidingScrollListener) getParentFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_routes, container, false);
        recyclerView = view.findViewById(R.id.ryc_route_list);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RouteListAdapter(getActivity(), Glide.with(getContext()), new RouteList());
        adapter.setEmptyMessage(R.string.my_route_list_empty);
        adapter.setEmptyIcon(R.drawable.ic_sign_direction_grey600_48dp);
        recyclerView.setAdapter(adapter);
        // Both callbacks remove the reported position from the adapter's list locally, without
        // reloading from the server.
        adapter.setListener(new RouteListAdapter.ItemClickListener() {
            @Override
            public void onItemDeleted(int deletedItem) {
                adapter.deleteItem(deletedItem);
            }

            @Override
            public void onItemFavouriteDeleted(int deletedItem) {
                adapter.deleteItem(deletedItem);

            }
        });
        // Tapping a route hides the parent's button.
        adapter.setItemListener(item -> listener.onHide());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down hides the button and scrolling up shows it. The isFabShown checks
                // avoid repeating the same call on every scroll event.
                if (dy > 0 && listener.isFabShown()) {
                    listener.onHide();
                } else if (dy < 0 && !listener.isFabShown()) {
                    listener.onShow();
                }
                int totalItemCount = layoutManager.getItemCount();
                // The +1 turns an index into a count. Example: 10 items with last visible index 9
                // gives 10 >= 10, so paging starts.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;
                if (!isError && !isLoading && isMore && lastVisibleItem >= totalItemCount) {
                    Log.d("Scroll Listener", "onScrolled: " + currentPage);
                    // Set before posting, so further scroll events cannot queue a second request
                    // for the same page.
                    isLoading = true;
                    recyclerView.post(() -> {
                        adapter.addLoadingView();
                        adapter.notifyDataSetChanged();
                        getMyRoute(String.valueOf(currentPage));
                        isLoading = true;
                    });
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Refresh clears the list and restarts from page 0. isLoading blocks scroll paging
        // meanwhile, and the callbacks stop the spinner instead of removing a loading row.
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getMyRoute(String.valueOf(currentPage));
        });

        adapter.addLoadingView();
        // The page counter is reset because fields survive view recreation while the adapter is
        // new and empty.
        currentPage = FIRST_PAGE;
        getMyRoute(String.valueOf(currentPage));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter so the destroyed view no longer references it.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void scrollTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
