/*
 * Shows another user's completed routes as a paged list, fetching each page through
 * VolleyRequests.getAnotherUserFinishedRoutes and appending it to a CompletedTravelListAdapter.
 * The first page is requested the first time the tab becomes visible. After that, the scroll
 * listener asks for the next page when the list end is reached, and a swipe refresh clears the
 * rows and starts again at page 0. The flags isLoading, isError, isMore and isRefreshing, together
 * with currentPage, are shared by these triggers and the response callbacks. They decide whether
 * another request may start and how the rows change when one ends.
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

public class AnotherUserCompletedRoutesFragment extends Fragment implements TabScrollListener
{
    /**
     * Starts true so the scroll listener cannot start a request before the first page has
     * answered.
     */
    private boolean isLoading = true;
    private boolean isError   = false;
    private boolean isMore    = false;
    /**
     * Set once the tab has been shown and its first load started, and stays true for the rest of
     * the fragment's life.
     */
    private boolean isOpen    = false;
    private final int FIRST_PAGE = 0;
    /**
     * Zero-based page index sent with the next request. It is advanced only after a successful
     * page that reports more results.
     */
    private int currentPage   = FIRST_PAGE;
    private int userId;
    private RecyclerView recyclerView;
    private CompletedTravelListAdapter adapter;
    private RouteList routeList;
    private SwipeRefreshLayout refreshLayout;
    private boolean isRefreshing = false;
    @NonNull
    private String TAG = getClass().getSimpleName();

    /**
     * Requests one page and updates the rows when it answers. The callbacks clear isLoading, which
     * the scroll listener checks before starting another request.
     */
    private void getAnotherUserFinishedRoutes(@NonNull String page, @NonNull String userId)
    {
        VolleyRequests.getAnotherUserFinishedRoutes(getActivity(), userId, page, new ResponseListener<RoutePagingEntity>()
        {
            @Override
            public void onSuccess(@Nullable RoutePagingEntity entity)
            {
                // A refresh shows its own spinner instead of a loading row, so only that spinner
                // is cleared.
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

                // A non-empty page is appended, and currentPage advances when isMore is set. For
                // example, a first page answering with isMore true moves currentPage from 0 to 1,
                // so the next scroll asks for "1". A last page leaves currentPage unchanged.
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
                    // An empty or missing result ends paging. The empty view is added only on page
                    // 0, so an empty later page keeps the rows already loaded.
                    isMore = false;
                    if(currentPage == FIRST_PAGE)
                    {
                        adapter.addEmptyView();
                    }
                }

                adapter.notifyDataSetChanged();
                // Clearing both flags here reopens the scroll listener for the next page.
                isError = false;
                isLoading = false;
            }

            @Override
            public void onError(@Nullable String code)
            {
                // "100" means the request should simply be retried
                if(code != null && "100".equals(code))
                {
                    // Retries the same page at once, leaving the loading row and the flags as they
                    // are.
                    getAnotherUserFinishedRoutes(String.valueOf(currentPage), userId);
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
                    // Tapping the error row re-requests currentPage, which a failure never
                    // advances, and swaps the error row back for a loading row. This listener is
                    // installed here only when the failure did not come from a refresh.
                    adapter.setErrorListener(() ->
                    {
                        getAnotherUserFinishedRoutes(String.valueOf(currentPage), userId);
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

    public AnotherUserCompletedRoutesFragment()
    {

    }

    @NonNull
    public static AnotherUserCompletedRoutesFragment newInstance(int userId)
    {
        AnotherUserCompletedRoutesFragment fragment = new AnotherUserCompletedRoutesFragment();
        Bundle args = new Bundle();
        args.putInt("UserId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_completed_route, container, false);

        // Reads the id placed by newInstance; getInt returns 0 if the key is absent.
        userId = getArguments().getInt("UserId");
        recyclerView = (RecyclerView) view.findViewById(R.id.ryc_completed_route_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CompletedTravelListAdapter(getActivity(), new RouteList(), userId, false);
        adapter.setEmptyMessage(R.string.another_user_completed_list_empty);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                final int totalItemCount = layoutManager.getItemCount();
                // Adding one turns the zero-based position into a count. With 20 items and index
                // 19 as the last visible one, 20 >= 20 starts the next page.
                final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading && isMore && lastVisibleItemPosition >= totalItemCount) {

                    Log.d("Scroll Listener", "onScrolled: " + currentPage);
                    // Set before posting so scroll events that arrive before the posted block runs
                    // don't queue a second request.
                    isLoading = true;
                    // Defers the adapter changes until after the current scroll callback, during
                    // which RecyclerView data should not change.
                    rv.post(() -> {
                        adapter.addLoadingView();
                        adapter.notifyDataSetChanged();
                        getAnotherUserFinishedRoutes(String.valueOf(currentPage), String.valueOf(userId));
                        isLoading = true;
                    });

                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() ->
        {
            // isRefreshing makes the callbacks stop the spinner rather than remove a loading row,
            // which is why no loading row is added here.
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getAnotherUserFinishedRoutes(String.valueOf(currentPage), String.valueOf(userId));
        });

        // A view recreated after the first load starts with an empty adapter, so load from the
        // first page again.
        if (isOpen)
        {
            // Resets every paging flag so values left from the previous view cannot block or skew
            // the loads of the fresh adapter.
            isRefreshing = false;
            isError = false;
            isMore = false;
            isLoading = true;
            currentPage = FIRST_PAGE;
            adapter.addLoadingView();
            adapter.notifyDataSetChanged();
            getAnotherUserFinishedRoutes(String.valueOf(currentPage), String.valueOf(userId));
        }

        return view;
    }

    @Override
    public void scrollTop() {}

    @Override
    public void onDestroyView()
    {
        // Detaches the adapter from the RecyclerView before its view is torn down.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // No load starts when FragmentUtil.isActivityDown reports true for the host activity.
        // isOpen stays false in that case, so a later visible hint can still start the load.
        if (FragmentUtil.isActivityDown(getActivity()))
        {
            return;
        }

        // Only the first visible hint starts the initial load, because isOpen remains set
        // afterwards.
        if (isVisibleToUser && !isOpen)
        {
            isOpen = true;
            adapter.addLoadingView();
            adapter.notifyDataSetChanged();
            getAnotherUserFinishedRoutes(String.valueOf(currentPage), String.valueOf(userId));
        }
    }

}
