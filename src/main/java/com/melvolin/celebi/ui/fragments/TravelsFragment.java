/*
 * Shows the user's started travels as a paged list that loads one page at a time from
 * VolleyRequests.getMyStartedRoutes. The first page loads the first time the tab is visible, from
 * setUserVisibleHint or from onCreateView if the hint came earlier. Later pages load when the last
 * row scrolls into view, and pull-to-refresh starts again from the first page. The flags
 * isLoading, isError and isMore gate the scroll loader. currentPage advances only after a
 * successful page that reports more. A local broadcast named "cancelTravel" removes a travel by
 * id; its receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RoutePagingEntity;
import com.melvolin.celebi.ui.adapters.TravelListAdapter;
import com.melvolin.celebi.utils.FragmentUtil;

public class TravelsFragment extends Fragment implements TabScrollListener {

    private RecyclerView recyclerView;
    private TravelListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private RouteList routeList;

    private final int FIRST_PAGE = 0;

    /**
     * Starts true so the scroll listener cannot request a page before the first load finishes.
     */
    private boolean isLoading = true;
    /**
     * Set after a failed load; it blocks scroll paging until a later load succeeds.
     */
    private boolean isError = false;
    /**
     * Whether the last successful page reported another page; a null or empty response resets it
     * to false.
     */
    private boolean isMore = false;
    /**
     * Becomes true when the first load starts, so becoming visible again does not reload.
     */
    private boolean isOpen = false ;

    /**
     * Page to request next; it rises by one only after a non-empty page whose isMore is true.
     */
    private int currentPage = FIRST_PAGE;

    @NonNull
    private String TAG;
    /**
     * True while a swipe refresh is pending, so the response stops the refresh spinner instead of
     * removing the loading row.
     */
    private boolean isRefreshing = false;

    // removes a cancelled travel from the list
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 when there is no "id" extra.
            int id = bundle.getInt("id");
            adapter.removeItem(id);
            adapter.notifyDataSetChanged();
        }
    };

    public TravelsFragment() {
        TAG = getClass().getSimpleName();
    }

    private void getMyStartedRoutes(final String page) {

        VolleyRequests.getMyStartedRoutes(getActivity(), page, new ResponseListener<RoutePagingEntity>() {

            @Override
            public void onError(@Nullable String message) {

                // error code "100" means the request should be retried
                if (message != null && "100".equals(message)) {
                    // Every caller passes currentPage, so the retry asks for the same page.
                    getMyStartedRoutes(String.valueOf(currentPage));
                } else {

                    if (isRefreshing) {
                        isRefreshing = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        // Outside a refresh, the loading row is replaced by an error row whose
                        // retry action asks for the same page again and shows the loading row.
                        adapter.removeLoadingView();
                        adapter.setErrorListener(() -> {
                            getMyStartedRoutes(String.valueOf(currentPage));
                            adapter.removeErrorView();
                            adapter.addLoadingView();
                        });
                    }

                    adapter.addErrorView();
                    adapter.notifyDataSetChanged();

                    // isError stops the scroll listener from starting another load; isLoading is
                    // cleared so a later load can start.
                    isError = true;
                    isLoading = false;
                }
            }

            @Override
            public void onSuccess(@Nullable RoutePagingEntity data) {

                if(isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }

                // Reset before the checks so that a null or empty response ends paging.
                isMore = false;
                if (data != null && data.getResults() != null && data.getResults().size() != 0) {

                    routeList = data.getResults();
                    adapter.addAll(routeList);

                    isMore = data.isMore();

                    // Example: page 0 returns items with isMore true, so currentPage becomes 1 and
                    // the next scroll to the end requests "1"; with isMore false the page stays
                    // put and scrolling loads nothing more.
                    if (isMore)
                        currentPage++;

                } else if (currentPage == FIRST_PAGE) {
                    // The empty row appears only when the first page is empty; an empty later page
                    // adds nothing.
                    adapter.addEmptyView();
                }

                adapter.notifyDataSetChanged();

                isError = false;
                isLoading = false;
            }
        });
    }

    @NonNull
    public static TravelsFragment newInstance() {
        return new TravelsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_travels, container, false);
        recyclerView = view.findViewById(R.id.ryc_continuing_route_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is created once and kept across view rebuilds, so loaded items survive
        // onDestroyView, which only detaches it.
        if (adapter == null) {
            adapter = new TravelListAdapter(getActivity(), Glide.with(getContext()), new RouteList(), true, -1);
            adapter.setEmptyMessage(R.string.travel_list_empty);
        }
        recyclerView.setAdapter(adapter);
        // If the tab became visible before the view existed, the adapter was still null and
        // setUserVisibleHint skipped the load, so the load is started here.
        if (getUserVisibleHint() && !isOpen)
            setUserVisibleHint(true);
        // loads the next page once the last item becomes visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int totalItem = linearLayoutManager.getItemCount();
                // Adding 1 turns the last visible index into a count; with 10 items and index 9
                // visible, 10 >= 10 starts the next load.
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading && isMore && lastVisible >= totalItem) {

                    Log.d("Scroll Listener", "onScrolled: " + currentPage);

                    // isLoading is set before posting so that more scroll events arriving before
                    // the runnable runs do not queue extra loads.
                    isLoading = true;
                    // Posting moves the adapter changes out of the scroll callback; RecyclerView
                    // rejects change notifications while it is scrolling or laying out.
                    recyclerView.post(() -> {
                        adapter.addLoadingView();
                        adapter.notifyDataSetChanged();

                        getMyStartedRoutes(String.valueOf(currentPage));

                        isLoading = true;
                    });
                }
            }
        });
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // A refresh empties the list and starts again at the first page; isLoading stays true
        // until the response arrives, which keeps the scroll loader off.
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getMyStartedRoutes(String.valueOf(currentPage));
        });

        if (FragmentUtil.isActivityDown(getActivity())) {
            return view;
        }

        // Registration happens with each onCreateView that finds the activity alive; removal
        // happens only in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiver, new IntentFilter("cancelTravel"));

        return view;
    }

    @Override
    public void onDestroy() {

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Detaching the adapter lets the old views go while the adapter and its items stay in the
        // field.
        if (recyclerView != null)
            recyclerView.setAdapter(null);

        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // the first page is loaded the first time the tab becomes visible
        if (isVisibleToUser && isOpen == false && adapter != null) {
            isOpen = true;
            adapter.addLoadingView();
            adapter.notifyDataSetChanged();
            getMyStartedRoutes(String.valueOf(currentPage));
        }
    }

    @Override
    public void scrollTop() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }
}
