/*
 * Runs the shared paged-search flow for a search tab. Subclasses give the layout, adapter, layout
 * manager, request and response readers, and this class drives the loading, empty, error, retry,
 * refresh and scroll-paging rows on one adapter. A search starts from performSearch, from
 * pull-to-refresh, or when the tab becomes visible with a query it has not searched. Each answer
 * adds rows and advances currentPage while the server reports more. The flags isLoading, isError
 * and isMore gate the scroll listener, and onCreateView must run before performSearch or
 * clearList, since both use the views and adapter it sets.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.IdRes;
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
import com.melvolin.celebi.listeners.FragmentSearchListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.ui.activities.SearchActivity;
import com.melvolin.celebi.ui.adapters.BaseRecyclerViewAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.ValidationUtil;

import java.util.List;

/**
 * A search tab that pages one kind of result for the host activity's query, built like
 * RouteSearchFragment: UserSearchFragment, PhotoSearchFragment and VenueSearchFragment. The
 * attaching context must be a SearchActivity.
 */
public abstract class SearchTabFragment<E> extends Fragment implements FragmentSearchListener {
    /**
     * Inflated in onCreateView; the layout is expected to hold txt_search_info, refresh_layout and
     * the list with listId, all of which are looked up there.
     */
    @LayoutRes
    private final int layout;
    @IdRes
    private final int listId;
    private SearchActivity activity;
    /**
     * Created in onCreateView and shared with subclasses, which read it in their span lookup and
     * their beforeResults hook.
     */
    protected BaseRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CustomTextView searchInfo;
    /**
     * Last query searched; compared with the activity's text to decide whether a newly visible tab
     * must search again.
     */
    @Nullable
    private String query = "";
    /**
     * True once this tab has searched the activity's current text after becoming visible.
     */
    private boolean isVisiblePage = false;
    /**
     * Starts true so the scroll listener asks for no page before the first search.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    private boolean isEmpty = false;
    /**
     * Page numbers start at 0 and are sent as the offset, as in RouteSearchFragment.
     */
    private final int FIRST_PAGE = 0;
    private int currentPage = FIRST_PAGE;
    /**
     * True while a pull-to-refresh is pending, so the answer stops the spinner instead of removing
     * a loading row.
     */
    private boolean isRefreshing = false;

    protected SearchTabFragment(@LayoutRes int layout, @IdRes int listId) {
        this.layout = layout;
        this.listId = listId;
    }

    /**
     * Called once per view in onCreateView, before createLayoutManager.
     */
    protected abstract BaseRecyclerViewAdapter createAdapter();

    /**
     * Subclasses may return a subclass such as GridLayoutManager; it must be a LinearLayoutManager
     * because the scroll listener reads its last visible position.
     */
    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /** Sends the search for one page of results. */
    protected abstract void request(String query, int offset, ResponseListener<E> listener);

    /**
     * Rows of one answer; null or an empty list counts as no rows.
     */
    @Nullable
    protected abstract List<?> results(@NonNull E response);

    /**
     * Whether the server has a further page after this one.
     */
    protected abstract boolean isMore(@NonNull E response);

    /** Runs before each answer's rows are added. */
    protected void beforeResults(String query) {
    }

    /**
     * The query and offset are captured by the listener, so every retry re-sends exactly the same
     * page.
     */
    private void search(String query, int offset) {
        request(query, offset, new ResponseListener<E>() {
            @Override
            public void onError(@Nullable String message) {
                // "100" retries the same query and offset, as in RouteSearchFragment.
                if (message != null && "100".equals(message)) {
                    search(query, offset);
                } else {
                    // A refresh showed only the spinner, so that is stopped; otherwise the loading
                    // row is swapped for an error row whose tap re-sends the same page and shows a
                    // loading row again.
                    if (isRefreshing) {
                        isRefreshing = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        adapter.removeLoadingView();
                        adapter.setErrorListener(() -> {
                            search(query, offset);
                            adapter.removeErrorView();
                            adapter.addLoadingView();
                        });
                    }
                    adapter.addErrorView();
                    adapter.notifyDataSetChanged();
                    // Blocks scroll paging until a later answer succeeds.
                    isError = true;
                    isLoading = false;
                }
            }

            @Override
            public void onSuccess(@Nullable E response) {
                // After a refresh only the spinner needs stopping; if the empty row is showing it
                // is removed; otherwise the loading row added for this page is removed.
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

                beforeResults(query);
                // A null answer is treated like a page with no rows.
                List<?> results = response != null ? results(response) : null;
                if (results != null && results.size() != 0) {
                    adapter.addAll(results);
                    // The counter moves on only while more pages exist, so the next scroll request
                    // asks for the following offset; e.g. page 0 with more set makes the next
                    // request send offset 1.
                    isMore = isMore(response);
                    if (isMore) {
                        currentPage++;
                    }
                } else {
                    // A later page with no rows adds nothing, keeping the rows already shown.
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
        // Empties the list and swaps it for the search-info text; also used for an empty query.
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        refreshLayout.setVisibility(View.GONE);
        searchInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept to read the host's current search text when the tab becomes visible.
        activity = (SearchActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        searchInfo = view.findViewById(R.id.txt_search_info);
        recyclerView = view.findViewById(listId);
        // The adapter must exist before the layout manager, because a subclass span lookup reads
        // it.
        adapter = createAdapter();
        final LinearLayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Restarts from page 0 for the stored query; no loading row is added because the spinner
        // already shows progress.
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;
            currentPage = FIRST_PAGE;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            search(query, currentPage);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                // One past the last visible position, so it reaches the item count once the final
                // row is on screen; e.g. with 20 items, last visible index 19 gives 20 and fetches
                // the next page.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading && isMore && lastVisibleItem >= totalItemCount) {
                    // Set before posting, so more scroll callbacks arriving before the post runs
                    // start no second request.
                    isLoading = true;
                    // Posted, because the adapter must not change during onScrolled.
                    recyclerView.post(() -> {
                        adapter.addLoadingView();
                        search(query, currentPage);
                        isLoading = true;
                    });
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the destroyed list; a new adapter is made when the view is
        // created again.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void performSearch(String query) {
        // An empty query clears the list instead of searching and leaves the stored query as it
        // was.
        if (ValidationUtil.isEmpty(query)) {
            clearList();
            return;
        }

        searchInfo.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // A new search starts from page 0: old rows go and one loading row shows until the answer
        // arrives.
        this.query = query;
        isLoading = true;
        isEmpty = false;
        currentPage = FIRST_PAGE;
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        search(query, currentPage);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Searches when the page becomes visible with a query it has not searched yet.
        if (!isVisibleToUser || activity == null || ValidationUtil.isEmpty(activity.getSearchText())) return;
        // Changed activity text clears isVisiblePage so the tab searches again; text already
        // searched here does nothing.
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
