/*
 * Shows paged route search results in a list that refreshes on swipe and loads more pages on
 * scroll. performSearch runs when the host passes search text through the listener interface, or
 * from setUserVisibleHint when the page becomes visible with new text. It resets the page counter
 * and adapter, and then searchRoute sends a request whose callbacks swap loading, empty and error
 * rows in the adapter. The flags isLoading, isError, isMore and isEmpty are shared between those
 * callbacks and the scroll listener. onCreateView must run before any search, because the
 * callbacks use the adapter and refresh layout it creates.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.FragmentSearchListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RouteSearchEntity;
import com.melvolin.celebi.requests.RouteSearchRequest;
import com.melvolin.celebi.ui.activities.SearchActivity;
import com.melvolin.celebi.ui.adapters.RouteListAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.ValidationUtil;

public class RouteSearchFragment extends Fragment implements FragmentSearchListener {
    private SearchActivity activity;
    private RouteListAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    @Nullable
    private RouteList routeList;
    private CustomTextView searchInfo;
    @Nullable
    private String query = "";
    /**
     * True once setUserVisibleHint has searched for the activity's current text; cleared when that
     * text changes, so the next time the page is shown it searches again.
     */
    private boolean isVisiblePage = false;
    private boolean isLoading = true;
    private boolean isError = false;
    /**
     * The server's flag saying more pages exist; the scroll listener loads the next page only
     * while it is true.
     */
    private boolean isMore = false;
    /**
     * Tells onSuccess whether the adapter holds the empty-state row, so that row is removed
     * instead of a loading row.
     */
    private boolean isEmpty = false;
    private final int FIRST_PAGE = 0;
    /**
     * Page index sent as the request offset. For example, the first search sends 0; if that
     * response reports more, it becomes 1 and the next scroll load sends 1.
     */
    private int currentPage = FIRST_PAGE;
    private boolean isRefreshing = false;

    @NonNull
    public static RouteSearchFragment newInstance() {
        return new RouteSearchFragment();
    }

    /**
     * This method executes search when search text was entered.
     *
     * @param query  Search text
     * @param offset Offset parameter to load more items.
     */
    private void searchRoute(String query, int offset) {
        RouteSearchRequest request = new RouteSearchRequest();
        request.setOffSet(offset);
        request.setSearchText(query);
        VolleyRequests.searchRoute(getActivity(), request, new ResponseListener<RouteSearchEntity>() {
            @Override
            public void onError(@Nullable String message) {
                // An error message equal to "100" resends the identical query and offset and
                // leaves the list and flags untouched; any other error ends the load and shows the
                // error row.
                if (message != null && "100".equals(message)) {
                    searchRoute(query, offset);
                } else {
                    // A swipe refresh adds no loading row, so only the spinner stops. Otherwise
                    // the loading row is removed, and the retry handler resends the same query and
                    // offset with a loading row in place of the error row.
                    if (isRefreshing) {
                        isRefreshing = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        adapter.removeLoadingView();
                        adapter.setErrorListener(() -> {
                            searchRoute(query, offset);
                            adapter.removeErrorView();
                            adapter.addLoadingView();
                        });
                    }
                    adapter.addErrorView();
                    adapter.notifyDataSetChanged();
                    isError = true;
                    isLoading = false;
                }
            }

            @Override
            public void onSuccess(@Nullable RouteSearchEntity response) {
                // After a refresh the list was already cleared, so only the spinner stops.
                // Otherwise the placeholder added before the request is removed: the empty row if
                // one is showing, else the loading row.
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    if (isEmpty) {
                        adapter.removeEmptyView();
                        isEmpty = false;
                    } else {
                        adapter.removeLoadingView();
                        adapter.notifyDataSetChanged();
                    }
                }

                // Results are appended rather than replaced, so pages build up. Missing or empty
                // results stop paging, and the empty row appears only at page 0: a first search
                // with no hits shows the empty message, while an empty later page leaves the
                // earlier rows.
                if (response != null && response.getResults() != null && response.getResults().size() != 0) {
                    routeList = response.getResults();
                    adapter.addAll(routeList);
                    isMore = response.isMore();
                    if (isMore) {
                        currentPage++;
                    }
                } else {
                    isMore = false;
                    if (currentPage == FIRST_PAGE) {
                        adapter.addEmptyView();
                        isEmpty = true;
                    }
                }
                adapter.notifyDataSetChanged();
                isError = false;
                isLoading = false;
            }
        });
    }

    @Override
    public void clearList() {
        // Used for empty search text: the adapter is emptied and the list area is swapped for the
        // info text.
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        refreshLayout.setVisibility(View.GONE);
        searchInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be SearchActivity; setUserVisibleHint reads its search
        // text.
        activity = (SearchActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_search, container, false);
        searchInfo = (CustomTextView) view.findViewById(R.id.txt_search_info);
        recyclerView = (RecyclerView) view.findViewById(R.id.ryc_route_list);
        //Define LayoutManager for Recycler View
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty RouteList; rows arrive through addAll in onSuccess.
        adapter = new RouteListAdapter(getActivity(), Glide.with(getContext()), new RouteList(), true);
        adapter.setEmptyMessage(R.string.route_list_empty);
        adapter.setEmptyIcon(R.drawable.ic_sign_direction_grey600_48dp);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Swipe refresh restarts at page 0 with isRefreshing set, which tells the callbacks to
        // stop the spinner instead of removing a loading row.
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;
            currentPage = FIRST_PAGE;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            searchRoute(query, currentPage);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                // Adding 1 turns the last visible index into a count, so a load starts when the
                // last item is on screen. For example, 20 items with index 19 visible gives 20 >=
                // 20.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading && isMore) {
                    if (lastVisibleItem >= totalItemCount) {
                        // Set before posting so that scroll events arriving before the posted
                        // block runs start no second request. The adapter change is posted because
                        // RecyclerView rejects adapter updates made inside a scroll callback.
                        isLoading = true;
                        recyclerView.post(() -> {
                            adapter.addLoadingView();
                            searchRoute(query, currentPage);
                            isLoading = true;
                        });
                    }
                }

            }
        });

        return view;

    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the list before the view is torn down; the next onCreateView
        // builds a new adapter and assigns it to the field.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void performSearch(String query) {
        // Empty text clears the list instead of searching.
        if (ValidationUtil.isEmpty(query)) {
            clearList();
            return;
        }

        searchInfo.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        this.query = query;
        isLoading = true;
        isEmpty = false;
        currentPage = FIRST_PAGE;
        // Old rows are cleared and a loading row is added for onSuccess or onError to remove;
        // isEmpty was reset above so onSuccess removes this loading row and not an empty row.
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        searchRoute(query, currentPage);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the page becomes visible and the activity has search text. It searches
        // when the text differs from the last query or when no search has run on this page yet, so
        // showing the tab twice with the same text searches once.
        if (!isVisibleToUser || ValidationUtil.isEmpty(activity.getSearchText())) return;
        if (!query.equals(activity.getSearchText())) {
            isVisiblePage = false;
        }
        if (!isVisiblePage) {
            searchInfo.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            query = activity.getSearchText();
            performSearch(activity.getSearchText());
            isVisiblePage = true;
        }
    }
}
