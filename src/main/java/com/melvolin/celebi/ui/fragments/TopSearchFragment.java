/*
 * Shows the combined search tab of a search screen: a short list of matching users and a short
 * list of matching routes, each with a total count and a link that opens the full tab in the host
 * SearchActivity. A search starts either when the tab becomes visible with a new query
 * (setUserVisibleHint) or when the host calls performSearch through FragmentSearchListener. It
 * then goes through searchText to VolleyRequests.search, and the callback swaps the progress view
 * for the result panel and refills both adapters. The query and isVisiblePage fields stop the same
 * query from being searched again each time the tab is shown.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.FragmentSearchListener;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.TopSearchEntity;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.requests.SearchRequest;
import com.melvolin.celebi.ui.activities.SearchActivity;
import com.melvolin.celebi.ui.adapters.RouteListAdapter;
import com.melvolin.celebi.ui.adapters.UserSearchListAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class TopSearchFragment extends Fragment implements FragmentSearchListener {

    private RecyclerView userListView;
    private RouteListAdapter routeListAdapter;
    private CircularProgressView progressBar;
    private CustomTextView searchInfo;
    private NestedScrollView searchLayout;
    private CustomTextView userSearchCount;
    private CustomTextView routeSearchCount;
    private RecyclerView routeListView;
    /**
     * Stays null until onActivityCreated builds it, so clearList checks it before use.
     */
    @Nullable
    private UserSearchListAdapter userSearchListAdapter;
    private CustomTextView moreUser;
    private CustomTextView moreRoute;
    /**
     * Host activity set in onAttach; it supplies the current search text and switches tabs for the
     * two more-links.
     */
    private SearchActivity activity;
    private RouteList routeList;
    private UserList userList;
    /**
     * Text of the last search started from setUserVisibleHint; starts empty and is compared with
     * the activity's current text.
     */
    private String query = "";
    /**
     * True once the current query has been searched; reset to false when the activity's text no
     * longer equals query.
     */
    private boolean isVisiblePage = false;


    @NonNull
    public static TopSearchFragment newInstance() {
        return new TopSearchFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the activity is gone, neither adapter is created, and clearList then returns
        // without touching the views.
        if (FragmentUtil.isActivityDown(getActivity())) {
            return;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        userListView.setLayoutManager(linearLayoutManager);

        // Starts with an empty UserList; results are added later through addAll in onSuccess.
        userSearchListAdapter = new UserSearchListAdapter(getActivity(), Glide.with(getContext()), new UserList());
        userListView.setAdapter(userSearchListAdapter);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());
        routeListView.setLayoutManager(linearLayoutManager1);

        routeListAdapter = new RouteListAdapter(getActivity(), Glide.with(getContext()), new RouteList(), true);
        // The empty icon and message are shown only after addEmptyView is called, which happens
        // when a search returns no routes.
        routeListAdapter.setEmptyIcon(R.drawable.ic_sign_direction_grey600_48dp);
        routeListAdapter.setEmptyMessage(R.string.route_list_empty);
        routeListView.setAdapter(routeListAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a SearchActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (SearchActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_top_search, container, false);

        searchInfo = view.findViewById(R.id.txt_search_info);
        userSearchCount = view.findViewById(R.id.txt_user_search);
        routeSearchCount = view.findViewById(R.id.txt_route_search);
        searchLayout = view.findViewById(R.id.search_layout);
        progressBar = view.findViewById(R.id.progress_bar);
        userListView = view.findViewById(R.id.ryc_user_list);
        routeListView = view.findViewById(R.id.ryc_route_list);

        moreUser = view.findViewById(R.id.txt_more_user);
        moreUser.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Asks the host to switch to its search tab at index 1; the route link below uses
                // index 2.
                activity.changeSearchTab(1);
            }
        });

        moreRoute = view.findViewById(R.id.txt_more_route);
        moreRoute.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                activity.changeSearchTab(2);
            }
        });

        return view;
    }

    /**
     * The text parameter is final so the callback can resend the same text on retry and pass it to
     * the user adapter.
     */
    private void searchText(final String text) {

        SearchRequest request = new SearchRequest();
        request.setSearchText(text);

        VolleyRequests.search(getActivity(), request, new ResponseListener<TopSearchEntity>() {

            @Override
            public void onError(@Nullable String message) {

                // error code "100" means the request should be retried
                if (message != null && "100".equals(message)) {
                    // The retry keeps the progress view as it is, so the user keeps seeing the
                    // loading state.
                    searchText(text);
                } else if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    searchInfo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(@Nullable TopSearchEntity topSearchEntity) {

                // A response that arrives after the fragment is detached is dropped, so no view or
                // adapter is changed.
                if (!isAdded()) return;

                searchInfo.setVisibility(View.INVISIBLE);
                searchLayout.setVisibility(View.VISIBLE);

                // The result panel is shown even when the entity is null, in which case it keeps
                // the previous lists and counts.
                progressBar.setVisibility(View.GONE);

                if (topSearchEntity != null) {

                    routeList = topSearchEntity.getRoutes();
                    userList = topSearchEntity.getUsers();

                    // The counts come from the entity's totals, not from the sizes of the returned
                    // lists.
                    routeSearchCount.setText(String.format(getString(R.string.route_search_count), topSearchEntity.getTotalRouteCount()));
                    userSearchCount.setText(String.format(getString(R.string.user_search_count), topSearchEntity.getTotalUserCount()));

                    // Both adapters are cleared first, so a new search replaces the old results
                    // instead of appending to them.
                    routeListAdapter.clearItems();
                    userSearchListAdapter.clearItems();

                    // A null or empty route list hides the more-link and shows the empty row; this
                    // branch calls notifyDataSetChanged itself, while the other branch relies on
                    // addAll alone.
                    if (routeList == null || routeList.size() == 0) {
                        moreRoute.setVisibility(View.GONE);
                        routeListAdapter.addEmptyView();
                        routeListAdapter.notifyDataSetChanged();
                    } else {
                        moreRoute.setVisibility(View.VISIBLE);
                        routeListAdapter.addAll(routeList);
                    }

                    // The query is handed to the user adapter before its items are added.
                    userSearchListAdapter.setQuery(text);

                    if (userList == null || userList.size() == 0) {
                        moreUser.setVisibility(View.GONE);
                        userSearchListAdapter.addEmptyView();
                        userSearchListAdapter.notifyDataSetChanged();
                    } else {
                        moreUser.setVisibility(View.VISIBLE);
                        userSearchListAdapter.addAll(userList);
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager can call this before onAttach, when activity is still null; nothing happens
        // then.
        if (isVisibleToUser && activity != null) {

            if (!ValidationUtil.isEmpty(activity.getSearchText())) {

                // search again only when the query changed since the last visit
                if (!query.equals(activity.getSearchText()))
                    isVisiblePage = false;

                if (!isVisiblePage) {
                    searchInfo.setVisibility(View.GONE);
                    query = activity.getSearchText();
                    performSearch(activity.getSearchText());
                    isVisiblePage = true;
                }
            }
        }
    }

    /**
     * Calls made through the listener do not update query or isVisiblePage, so the next visit
     * compares against the last query started from setUserVisibleHint.
     */
    @Override
    public void performSearch(String text) {
        if (ValidationUtil.isEmpty(text)) {
            clearList();
        } else {
            searchInfo.setVisibility(View.INVISIBLE);
            searchLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            searchText(text);
        }
    }

    @Override
    public void clearList() {

        // Before onActivityCreated the adapters do not exist, and the views are left untouched.
        if (userSearchListAdapter == null || routeListAdapter == null)
            return;

        userSearchListAdapter.clearItems();
        routeListAdapter.clearItems();
        userSearchListAdapter.notifyDataSetChanged();
        routeListAdapter.notifyDataSetChanged();

        // After clearing, only the info text stays visible.
        searchLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        searchInfo.setVisibility(View.VISIBLE);
    }
}
