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

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.FragmentSearchListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.models.VenuePagingEntity;
import com.melvolin.celebi.requests.VenueSearchRequest;
import com.melvolin.celebi.ui.activities.SearchActivity;
import com.melvolin.celebi.ui.adapters.VenueListAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.ValidationUtil;

/**
 * Search tab fragment that pages venue results for the host activity's query, built like
 * RouteSearchFragment. The attaching context must be a SearchActivity.
 */
public class VenueSearchFragment extends Fragment implements FragmentSearchListener {
    private SearchActivity activity;
    private VenueListAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CustomTextView searchInfo;
    @Nullable
    private String query = "";
    private boolean isVisiblePage = false;
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    private boolean isEmpty = false;
    /**
     * Page numbers start at 0 and are sent as the offset, as in RouteSearchFragment.
     */
    private final int FIRST_PAGE = 0;
    private int currentPage = FIRST_PAGE;
    private boolean isRefreshing = false;

    @NonNull
    public static VenueSearchFragment newInstance() {
        return new VenueSearchFragment();
    }

    private void searchVenues(String query, int offset) {
        VenueSearchRequest request = new VenueSearchRequest();
        request.setOffSet(offset);
        request.setSearchText(query);
        VolleyRequests.searchVenues(getActivity(), request, new ResponseListener<VenuePagingEntity>() {
            @Override
            public void onError(@Nullable String message) {
                // "100" retries the same query and offset, as in RouteSearchFragment.
                if (message != null && "100".equals(message)) {
                    searchVenues(query, offset);
                } else {
                    if (isRefreshing) {
                        isRefreshing = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        adapter.removeLoadingView();
                        adapter.setErrorListener(() -> {
                            searchVenues(query, offset);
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
            public void onSuccess(@Nullable VenuePagingEntity response) {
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

                if (response != null && response.getResults() != null && response.getResults().size() != 0) {
                    adapter.addAll(response.getResults());
                    isMore = response.isMore();
                    if (isMore) {
                        currentPage++;
                    }
                } else {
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
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        refreshLayout.setVisibility(View.GONE);
        searchInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SearchActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_venue_search, container, false);
        searchInfo = view.findViewById(R.id.txt_search_info);
        recyclerView = view.findViewById(R.id.ryc_venue_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VenueListAdapter(getActivity(), new VenueList(), false, true);
        adapter.setEmptyMessage(R.string.venue_list_empty);
        adapter.setEmptyIcon(R.drawable.ic_map_grey600_48dp);
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;
            currentPage = FIRST_PAGE;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            searchVenues(query, currentPage);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading && isMore && lastVisibleItem >= totalItemCount) {
                    // Posted, because the adapter must not change during onScrolled.
                    recyclerView.post(() -> {
                        adapter.addLoadingView();
                        searchVenues(query, currentPage);
                        isLoading = true;
                    });
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void performSearch(String query) {
        // An empty query shows the info text instead of running a search.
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
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        searchVenues(query, currentPage);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Searches when the page becomes visible with a query it has not searched yet.
        if (!isVisibleToUser || activity == null || ValidationUtil.isEmpty(activity.getSearchText())) return;
        if (!query.equals(activity.getSearchText())) {
            isVisiblePage = false;
        }
        if (!isVisiblePage) {
            query = activity.getSearchText();
            performSearch(activity.getSearchText());
            isVisiblePage = true;
        }
    }
}
