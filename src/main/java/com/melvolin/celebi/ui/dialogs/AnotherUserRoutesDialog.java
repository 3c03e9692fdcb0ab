/*
 * Shows a full-screen, swipe-refreshable list of another user's routes, loaded page by page
 * through VolleyRequests into a RouteListAdapter. init sets up the list and its scroll and refresh
 * listeners, then requests the first page right away, before show is called. The scroll listener,
 * the refresh listener and the request callbacks share the flags isLoading, isError, isMore and
 * isRefreshing. These flags decide whether the next page may be requested and which placeholder
 * row (loading, error or empty) the adapter shows.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RoutePagingEntity;
import com.melvolin.celebi.ui.adapters.RouteListAdapter;
import com.melvolin.celebi.utils.FragmentUtil;

public class AnotherUserRoutesDialog {

    private final int FIRST_PAGE = 0;
    private RouteListAdapter adapter;
    private FragmentActivity activity;
    /**
     * Index of the next page to request; it starts at FIRST_PAGE and advances only after a
     * successful, non-empty page that reports more data.
     */
    private int currentPage = FIRST_PAGE;
    private Dialog dialog;
    private boolean isError = false;
    /**
     * Starts true because init issues the first request immediately.
     */
    private boolean isLoading = true;
    private boolean isMore = false;
    private boolean isOpen = false;
    private boolean isRefreshing = false;
    private SwipeRefreshLayout refreshLayout;
    private RouteList routeList;
    private String userId;


    public AnotherUserRoutesDialog(FragmentActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
        init();
    }

    /**
     * Requests one page, passing the page number as a string; the callbacks update the adapter and
     * the paging flags.
     */
    private void getAnotherUserRoute(final String page) {
        VolleyRequests.getAnotherUserRoutes(activity, String.valueOf(userId), page, new ResponseListener<RoutePagingEntity>() {

            @Override
            public void onError(@Nullable String code) {
                // Error code 100 sends the same page again immediately.
                if (code != null && "100".equals(code)) {
                    getAnotherUserRoute(page);
                } else {
                    // During a pull-to-refresh, only the spinner is stopped. Otherwise the loading
                    // row is removed and a retry handler is installed; it reloads currentPage and
                    // swaps the error row back for a loading row.
                    if (isRefreshing) {
                        isRefreshing = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        adapter.removeLoadingView();
                        adapter.setErrorListener(() -> {
                            getAnotherUserRoute(String.valueOf(currentPage));
                            adapter.removeErrorView();
                            adapter.addLoadingView();
                        });
                    }
                    adapter.addErrorView();
                    adapter.notifyDataSetChanged();
                    // isError stays true until a later success and blocks scroll-triggered paging,
                    // so no new request follows the error row.
                    isError = true;
                    isLoading = false;
                }
            }

            @Override
            public void onSuccess(@Nullable RoutePagingEntity routeEntity) {
                //Remove loading item
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }
                // Only non-empty results are appended. Example: page 0 returns routes with more
                // set, so currentPage becomes 1 and the next scroll to the end asks for page 1.
                if (routeEntity != null && routeEntity.getResults() != null &&
                        routeEntity.getResults().size() != 0) {
                    routeList = routeEntity.getResults();
                    adapter.addAll(routeList);
                    isMore = routeEntity.isMore();
                    if (isMore) {
                        currentPage++;
                    }
                } else {
                    // An empty page ends paging.
                    isMore = false;
                    // The empty row appears only when the first page has nothing; an empty later
                    // page just stops paging.
                    if (currentPage == FIRST_PAGE) {
                        adapter.addEmptyView();
                    }
                }

                adapter.notifyDataSetChanged();
                isError = false;
                isLoading = false;
            }
        });
    }

    private void init() {
        dialog = new Dialog(activity, R.style.AppTheme_Dialog);
        dialog.setContentView(R.layout.dialog_another_user_routes);
        dialog.setCancelable(true);

        //init recyclerview
        RecyclerView recyclerView = dialog.findViewById(R.id.ryc_route_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RouteListAdapter(activity, Glide.with(activity), new RouteList());
        adapter.setEmptyMessage(R.string.another_user_route_list_empty);
        adapter.setEmptyIcon(R.drawable.ic_sign_direction_grey600_48dp);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
                int totalItemCount = layoutManager.getItemCount();
                // Adding 1 turns the last visible index into a count: with 20 items, a load fires
                // once index 19 is visible, since 20 >= 20.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + 1;
                Log.d("Scroll Listener", "isError: " + isError);
                Log.d("Scroll Listener", "isLoading: " + isLoading);
                Log.d("Scroll Listener", "isMore: " + isMore);
                Log.d("Scroll Listener", "lastVisibleItemPosition: " + lastVisibleItemPosition);
                Log.d("Scroll Listener", "totalItemCount: " + totalItemCount);
                if (!isError && !isLoading && isMore && lastVisibleItemPosition >= totalItemCount) {
                    // Set before posting, so more onScrolled calls that arrive before the runnable
                    // runs cannot queue duplicate loads; the runnable moves the adapter changes
                    // out of the scroll callback.
                    isLoading = true;
                    recyclerView.post(() -> {
                        adapter.addLoadingView();
                        adapter.notifyDataSetChanged();
                        getAnotherUserRoute(String.valueOf(currentPage));
                        isLoading = true;
                    });
                }
            }
        });


        dialog.findViewById(R.id.img_button_back).setOnClickListener(
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        dialog.dismiss();
                    }
                });


        refreshLayout = (SwipeRefreshLayout) dialog.findViewById(R.id.refresh_layout);
        // Refresh clears the items and resets to page 0. isRefreshing makes the callbacks stop the
        // spinner instead of removing a loading row, because none was added.
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getAnotherUserRoute(String.valueOf(currentPage));
        });

        // The first load shows a loading row, which onSuccess or onError removes.
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        getAnotherUserRoute(String.valueOf(currentPage));
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Does nothing if the activity is gone; otherwise the window is stretched to full screen after
     * show.
     */
    public void show() {
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }
}
