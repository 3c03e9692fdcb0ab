/*
 * Lists another user's started routes in pages, loaded through
 * VolleyRequests.getAnotherUserStartedRoutes into a TravelListAdapter. Each new view builds a
 * fresh adapter and requests page 0 straight away in onCreateView, without waiting for the tab to
 * become visible. After that, the scroll listener requests the next page when the list end is
 * reached, and a swipe refresh clears the rows and restarts at page 0. The paging flags and
 * currentPage are shared between these triggers and the response callbacks, which clear isLoading
 * so the next request can start.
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

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RoutePagingEntity;
import com.melvolin.celebi.ui.adapters.TravelListAdapter;
import com.melvolin.celebi.utils.FragmentUtil;

public class AnotherUserTravelsFragment extends Fragment implements TabScrollListener
{
    /**
     * Starts true so the scroll listener stays idle until the first page has answered.
     */
    private boolean isLoading = true;
    private boolean isError   = false;
    private boolean isMore    = false;
    private boolean isOpen    = false;
    private final int FIRST_PAGE = 0;
    /**
     * Zero-based page sent next. Only a successful page that reports more results moves it
     * forward.
     */
    private int currentPage   = FIRST_PAGE;
    private int userId;
    private RecyclerView recyclerView;
    private TravelListAdapter adapter;
    private RouteList routeList;
    private SwipeRefreshLayout refreshLayout;
    private boolean isRefreshing = false;
    @NonNull
    private String TAG = getClass().getSimpleName();
    /**
     * Sends one page request; the callbacks below update the rows and the paging flags.
     */
    private void getAnotherUserStartedRoutes(@NonNull String page, @NonNull String userId)
    {
        VolleyRequests.getAnotherUserStartedRoutes(getActivity(), userId, page, new ResponseListener<RoutePagingEntity>()
        {
            @Override
            public void onSuccess(@Nullable RoutePagingEntity entity)
            {
                // A refresh uses the spinner in place of a loading row, so only the spinner is
                // stopped.
                if (isRefreshing)
                {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                }
                else
                {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }

                // Appends a non-empty page. With isMore true, currentPage goes from 0 to 1, so the
                // next scroll asks for "1".
                if(entity != null && entity.getResults() != null && entity.getResults().size() != 0)
                {
                    routeList = entity.getResults();
                    adapter.addAll(routeList);
                    isMore = entity.isMore();
                    if(isMore)
                    {
                        currentPage++;
                    }
                }
                else {
                    // An empty answer ends paging. The empty view is shown only on page 0, which
                    // keeps the rows already loaded from earlier pages.
                    isMore = false;
                    if(currentPage == FIRST_PAGE)
                    {
                        adapter.addEmptyView();
                    }
                }

                adapter.notifyDataSetChanged();
                isError = false;
                isLoading = false;
            }

            @Override
            public void onError(@Nullable String code)
            {
                // "100" means the request should simply be retried
                if(code != null && "100".equals(code))
                {
                    // Requests currentPage again at once, leaving the rows and the flags
                    // untouched.
                    getAnotherUserStartedRoutes(String.valueOf(currentPage), userId);
                    return;
                }

                if (isRefreshing)
                {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                }
                else
                {
                    adapter.removeLoadingView();
                    // Tapping the error row requests the unchanged currentPage again and swaps the
                    // error row for a loading row.
                    adapter.setErrorListener(() ->
                    {
                        getAnotherUserStartedRoutes(String.valueOf(currentPage), userId);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                }

                adapter.addErrorView();
                adapter.notifyDataSetChanged();
                // Stays true until a later success, which blocks scroll-triggered loads.
                isError = true;
                isLoading = false;
            }
        });
    }

    public AnotherUserTravelsFragment()
    {

    }

    @NonNull
    public static AnotherUserTravelsFragment newInstance(int userId)
    {
        AnotherUserTravelsFragment fragment = new AnotherUserTravelsFragment();
        Bundle args = new Bundle();
        args.putInt("UserId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_another_user_travels, container, false);
        // Reads the id set by newInstance, or 0 when the argument is missing.
        userId = getArguments().getInt("UserId", 0);
        recyclerView = (RecyclerView) view.findViewById(R.id.ryc_continuing_route_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is made for each view, so a recreated view starts empty and is filled by
        // the load at the end of this method.
        adapter = new TravelListAdapter(getActivity(), Glide.with(getContext()), new RouteList(), false, userId);
        adapter.setEmptyMessage(R.string.another_user_travel_list_empty);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy)
            {
                final int totalItemCount = layoutManager.getItemCount();
                // Adding one compares a count with a count. With 15 items and index 14 last
                // visible, 15 >= 15 loads the next page.
                final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading && isMore && lastVisibleItemPosition >= totalItemCount) {

                    Log.d("Scroll Listener", "onScrolled: " + currentPage);
                    // Set before posting so scroll events in the meantime cannot queue another
                    // request.
                    isLoading = true;
                    // Defers the adapter changes until the scroll callback returns, since
                    // RecyclerView data should not change inside one.
                    rv.post(() -> {
                        adapter.addLoadingView();
                        adapter.notifyDataSetChanged();
                        getAnotherUserStartedRoutes(String.valueOf(currentPage), String.valueOf(userId));
                        isLoading = true;
                    });

                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() ->
        {
            // isRefreshing makes the callbacks stop the spinner instead of removing a loading row.
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getAnotherUserStartedRoutes(String.valueOf(currentPage), String.valueOf(userId));
        });

        // When FragmentUtil.isActivityDown reports true for the host activity, the view is
        // returned without starting a load.
        if(FragmentUtil.isActivityDown(getActivity()))
        {
            return view;
        }

        // Restarts at page 0 with a loading row, because the new adapter holds no rows.
        currentPage = FIRST_PAGE;
        isLoading = true;
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();

        getAnotherUserStartedRoutes(String.valueOf(currentPage), String.valueOf(userId));
        return view;
    }

    @Override
    public void scrollTop() {}

    @Override
    public void onDestroyView()
    {
        // Detaches the adapter from the RecyclerView before the view goes away.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }
}
