/*
 * Shows a user's activity feed as a vertical list fetched page by page. onCreateView builds the
 * adapter and immediately requests page 0, either the signed-in user's activities (userId 0) or
 * another user's. A scroll listener asks for currentPage once the last item is visible. The
 * listener and the request callbacks share the isLoading, isError, isMore and currentPage flags. A
 * new page is requested only when no request is in flight, no error is pending and the last
 * response reported more results.
 */
package com.melvolin.celebi.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.ActivityList;
import com.melvolin.celebi.models.ActivityPagingEntity;
import com.melvolin.celebi.ui.adapters.ActivityListAdapter;

public class MyLatestFragment extends Fragment implements TabScrollListener {
    private RecyclerView recyclerView;
    private ActivityListAdapter adapter;
    private final int FIRST_PAGE = 0;
    private boolean isLoading = true;
    /**
     * Stays true after a failed page until some later response succeeds, and while true the scroll
     * listener requests no further pages.
     */
    private boolean isError = false;
    /**
     * Copied from the last non-empty response; false after an empty or null one, which stops
     * scroll paging.
     */
    private boolean isMore = false;
    /**
     * The page number to request next; it advances only after a successful page that reports more
     * results.
     */
    private int currentPage = FIRST_PAGE;
    private boolean isRefreshing = false;
    private int pageCount = 1;
    private int userId;
    private ActivityList activityList;

    /**
     * Fetches one page of another user's activities; the retry code reissues the same page, and
     * other failures show a tappable error row.
     */
    private void getAnotherUserActivity(int targetUserId, int page) {
        VolleyRequests.getAnotherUserActivities(getActivity(), String.valueOf(targetUserId),
                String.valueOf(page), new ResponseListener<ActivityPagingEntity>() {
                    @Override
                    public void onError(@Nullable String errorCode) {
                        // "100" means the request should simply be retried
                        if (errorCode != null && "100".equals(errorCode)) {
                            getAnotherUserActivity(targetUserId, page);
                            return;
                        }
                        if (isRefreshing) {
                            isRefreshing = false;
                        } else {
                            adapter.removeLoadingView();
                            adapter.addErrorView();
                            adapter.notifyDataSetChanged();
                            // The retry captures the failed page number, and since currentPage did
                            // not advance, it asks for that same page again.
                            adapter.setErrorListener(() -> {
                                getAnotherUserActivity(targetUserId, page);
                                adapter.removeErrorView();
                                adapter.addLoadingView();
                            });
                        }

                        isError = true;
                        isLoading = false;
                    }

                    @Override
                    public void onSuccess(@Nullable ActivityPagingEntity response) {
                        if (isRefreshing) {
                            isRefreshing = false;
                        } else {
                            adapter.removeLoadingView();
                            adapter.notifyDataSetChanged();
                        }

                        // A null or empty result shows the empty view only on the first page. An
                        // empty later page ends paging.
                        if (response == null || response.getResults() == null || response.getResults().size() == 0) {
                            isMore = false;
                            if (currentPage == FIRST_PAGE) {
                                adapter.addEmptyView();
                            }
                        } else {
                            // With page 0 returning items and isMore true, currentPage becomes 1
                            // and the next scroll to the bottom requests page 1. If page 1 reports
                            // isMore false, currentPage stays 1 and paging stops.
                            activityList = response.getResults();
                            adapter.addAll(activityList);
                            isMore = response.isMore();
                            if (isMore) {
                                currentPage++;
                            }
                        }

                        adapter.notifyDataSetChanged();
                        // Any response, even an empty one, clears the error state.
                        isError = false;
                        isLoading = false;
                    }
                });
    }

    /**
     * Fetches one page of the signed-in user's activities. Unlike getAnotherUserActivity, the
     * error row here is also added on the refreshing path.
     */
    private void getMyActivity(int page) {
        VolleyRequests.getMyActivities(getActivity(), String.valueOf(page), new ResponseListener<ActivityPagingEntity>() {
            @Override
            public void onError(@Nullable String errorCode) {
                // "100" means the request should simply be retried
                if (errorCode != null && "100".equals(errorCode)) {
                    getMyActivity(page);
                    return;
                }
                if (isRefreshing) {
                    isRefreshing = false;
                } else {
                    adapter.removeLoadingView();
                    adapter.setErrorListener(() -> {
                        getMyActivity(page);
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
            public void onSuccess(@Nullable ActivityPagingEntity response) {
                if (isRefreshing) {
                    isRefreshing = false;
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }

                if (response == null || response.getResults() == null || response.getResults().size() == 0) {
                    isMore = false;
                    if (currentPage == FIRST_PAGE) {
                        adapter.addEmptyView();
                    }
                } else {
                    activityList = response.getResults();
                    adapter.addAll(activityList);
                    isMore = response.isMore();
                    if (isMore) {
                        currentPage++;
                    }
                }

                adapter.notifyDataSetChanged();
                isError = false;
                isLoading = false;
            }
        });
    }

    @NonNull
    public static MyLatestFragment newInstance(
            int userId
    ) {
        MyLatestFragment fragment = new MyLatestFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("UserId", userId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_latest, container, false);

        recyclerView = view.findViewById(R.id.ryc_my_activities);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        adapter = new ActivityListAdapter(getActivity(), Glide.with(getContext()), new ActivityList(), false);
        adapter.setEmptyMessage(R.string.another_user_activity_empty);
        adapter.setEmptyIcon(R.drawable.ic_ticket_grey600_48dp);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Without a default, a missing argument also reads as 0, which selects the signed-in
        // user's feed.
        userId = getArguments().getInt("UserId");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 items and the last visible index at 19, lastVisibleItem is 20, which
                // meets the item count and triggers the next page if the flags allow it.
                int totalVisibleItem = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading && isMore && lastVisibleItem >= totalVisibleItem) {
                    isLoading = true;
                    // Defers the adapter changes and request until after this scroll callback,
                    // since RecyclerView does not allow adapter updates during a scroll callback.
                    recyclerView.post(() -> {
                        adapter.addLoadingView();
                        adapter.notifyDataSetChanged();
                        if (userId == 0) {
                            getMyActivity(currentPage);
                        } else {
                            getAnotherUserActivity(userId, currentPage);
                        }
                        // isLoading is already set before the post, so scroll events that arrive
                        // before then do not queue another load.
                        isLoading = true;
                    });
                }
            }
        });

        // Each new view restarts from page 0 with a fresh empty adapter, so a recreated view
        // reloads the feed from the beginning.
        currentPage = FIRST_PAGE;
        isLoading = true;
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        if (userId == 0) {
            getMyActivity(currentPage);
        } else {
            getAnotherUserActivity(userId, currentPage);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter field outlives the view, so it is detached here from the RecyclerView being
        // torn down.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void scrollTop() {
        // The null check covers calls made before onCreateView has run.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
