/*
 * Lists another user's routes in pages, fetched through VolleyRequests.getAnotherUserRoutes and
 * appended to a RouteListAdapter. The adapter is created once per fragment instance and reattached
 * when the view is recreated, so the loaded rows and the paging state outlive the view. The first
 * page is requested the first time the tab is visible. After that, the scroll listener requests
 * the next page at the list end, and a swipe refresh clears the rows and restarts at page 0. The
 * paging flags and currentPage are shared between these triggers and the response callbacks, which
 * clear isLoading to allow the next request.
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
import com.melvolin.celebi.ui.adapters.RouteListAdapter;
import com.melvolin.celebi.utils.FragmentUtil;

public class AnotherUserRoutesFragment extends Fragment implements TabScrollListener
{
    private boolean isOpen = false;
    /**
     * Starts true so no scroll-triggered request runs before the first page has answered.
     */
    private boolean isLoading = true;
    private boolean isError   = false;
    private boolean isMore    = false;
    private final int FIRST_PAGE = 0;
    /**
     * Zero-based page sent next. It moves forward only after a successful page that reports more
     * results.
     */
    private int currentPage   = FIRST_PAGE;
    private int userId;
    private RecyclerView recyclerView;
    private RouteListAdapter adapter;
    private RouteList routeList;
    private SwipeRefreshLayout refreshLayout;
    private boolean isRefreshing = false;
    @NonNull
    private String TAG = getClass().getSimpleName();
    /**
     * Fetches one page for the stored userId. page is final so the error callback can resend the
     * exact same value.
     */
    private void getAnotherUserRoute(@NonNull final String page)
    {
        VolleyRequests.getAnotherUserRoutes(getActivity(), String.valueOf(userId), page, new ResponseListener<RoutePagingEntity>()
        {
            @Override
            public void onSuccess(@Nullable RoutePagingEntity entity)
            {
                // During a refresh the spinner stands in for the loading row, so only the spinner
                // is stopped.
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

                // A non-empty page is appended. With isMore true, currentPage goes from, say, 2 to
                // 3, while a last page leaves it unchanged.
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
                    // An empty answer ends paging. The empty view is shown only on page 0, so an
                    // empty later page keeps the existing rows.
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
                    // Resends the same page string without touching the loading row or the flags.
                    getAnotherUserRoute(page);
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
                    // Tapping the error row asks for currentPage again, which the failure didn't
                    // advance, and replaces the error row with a loading row.
                    adapter.setErrorListener(() ->
                    {
                        getAnotherUserRoute(String.valueOf(currentPage));
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                }

                adapter.addErrorView();
                adapter.notifyDataSetChanged();
                // Remains true until a later success, which stops the scroll listener from
                // requesting more.
                isError = true;
                isLoading = false;
            }
        });
    }

    public AnotherUserRoutesFragment()
    {

    }
    @NonNull
    public static AnotherUserRoutesFragment newInstance(int userId)
    {
        AnotherUserRoutesFragment fragment = new AnotherUserRoutesFragment();
        Bundle args = new Bundle();
        args.putInt("UserId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_another_user_routes, container, false);

        userId = getArguments().getInt("UserId", 0);
        recyclerView = (RecyclerView) view.findViewById(R.id.ryc_route_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps the existing adapter when the view is recreated, so its rows show again without a
        // new request.
        if (adapter == null)
        {
            adapter = new RouteListAdapter(getActivity(), Glide.with(getContext()), new RouteList());
            adapter.setEmptyIcon(R.drawable.ic_sign_direction_grey600_48dp);
            adapter.setEmptyMessage(R.string.another_user_route_list_empty);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy)
            {
                final int totalItemCount = layoutManager.getItemCount();
                // Plus one turns the last visible index into a count. With 10 items and index 9
                // visible, 10 >= 10 triggers the next page.
                final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + 1;
                Log.d("Scroll Listener", "isError: " + isError);
                Log.d("Scroll Listener", "isLoading: " + isLoading);
                Log.d("Scroll Listener", "isMore: " + isMore);
                Log.d("Scroll Listener", "lastVisibleItemPosition: " + lastVisibleItemPosition);
                Log.d("Scroll Listener", "totalItemCount: " + totalItemCount);

                if (!isError && !isLoading && isMore && lastVisibleItemPosition >= totalItemCount) {

                    // Set before posting so repeated scroll events cannot queue a second request.
                    isLoading = true;
                    // Defers the adapter changes until the scroll callback has returned, since
                    // RecyclerView data should not change inside one.
                    rv.post(() -> {
                        adapter.addLoadingView();
                        adapter.notifyDataSetChanged();
                        getAnotherUserRoute(String.valueOf(currentPage));
                        isLoading = true;
                    });

                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() ->
        {
            // isRefreshing tells the callbacks to stop the spinner instead of removing a loading
            // row, so none is added here.
            isRefreshing = true;
            isLoading = true;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            getAnotherUserRoute(String.valueOf(currentPage));
        });

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the reused adapter from the RecyclerView that is being destroyed.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Nothing loads when FragmentUtil.isActivityDown reports true for the host activity.
        // isOpen stays false then, so a later hint can still start the load.
        if (FragmentUtil.isActivityDown(getActivity()))
        {
            return;
        }

        // Only the first visible hint loads, and isOpen then stays true. A recreated view
        // therefore relies on the kept adapter rather than on a new load.
        if (isVisibleToUser  && !isOpen)
        {
            isOpen = true;
            adapter.addLoadingView();
            adapter.notifyDataSetChanged();
            int userId = this.userId;
            getAnotherUserRoute(String.valueOf(currentPage));
        }
    }

    @Override
    public void scrollTop()
    {
        // recyclerView is null until onCreateView runs, so the scroll is skipped before then.
        if(recyclerView != null)
        {
            recyclerView.scrollToPosition(0);
        }
    }
}
