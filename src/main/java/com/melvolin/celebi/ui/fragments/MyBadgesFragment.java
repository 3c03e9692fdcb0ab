/*
 * Shows a user's badges in a four-column grid, loaded once when the tab is both visible and has a
 * view. setUserVisibleHint and onResume both call loadOnce, which needs the adapter built in
 * onCreateView and then fetches either the signed-in user's badges (userId 0) or another user's.
 * The request callbacks swap loading and error rows in the shared adapter and update the isLoading
 * flag. onPause cancels pending requests and, if the load had not finished, rearms loadOnce so the
 * next resume or visibility change starts it again.
 */
package com.melvolin.celebi.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.BadgeList;
import com.melvolin.celebi.ui.adapters.BadgeListAdapter;

public class MyBadgesFragment extends Fragment implements TabScrollListener {
    private static final String TAG = "MyBadgesFragment";
    private RecyclerView recyclerView;
    private BadgeListAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Read only by onPause, which uses it to tell whether the load was still in flight when
     * paused; it starts true and is cleared by each final callback.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isRefreshing = false;
    /**
     * Set when loadOnce starts a load and cleared only by onPause for an unfinished load, so a
     * completed load is never repeated by this instance.
     */
    private boolean isOpen = false;
    private int userId;
    @Nullable
    private BadgeList badgeList;

    /**
     * Requests another user's badge list by id; a retry code reissues the same request at once,
     * and other failures show a tappable error row.
     */
    private void getAnotherUserBadges(String targetUserId) {
        VolleyRequests.getAnotherUserBadgeList(getActivity(), targetUserId, new ResponseListener<BadgeList>() {
            @Override
            public void onError(@Nullable String errorCode) {
                // "100" means the request should simply be retried
                if (errorCode != null && "100".equals(errorCode)) {
                    getAnotherUserBadges(targetUserId);
                    return;
                }
                // On the refresh path the existing rows are left as they are and no error row is
                // added.
                if (isRefreshing) {
                    isRefreshing = false;
                    return;
                }
                adapter.removeLoadingView();
                adapter.addErrorView();
                adapter.notifyDataSetChanged();
                isLoading = false;
                // Tapping the error row reissues the request and swaps the error row back to a
                // loading row.
                adapter.setErrorListener(() -> {
                    isLoading = true;
                    getAnotherUserBadges(targetUserId);
                    adapter.removeErrorView();
                    adapter.addLoadingView();
                });
            }

            @Override
            public void onSuccess(@Nullable BadgeList response) {
                if (isRefreshing) {
                    isRefreshing = false;
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }
                // A null or empty list adds no rows and no empty view, so the grid simply ends up
                // blank.
                if (response != null) {
                    badgeList = response;
                    if (badgeList.size() != 0) {
                        adapter.addAll(badgeList);
                        isError = false;
                    }
                }
                adapter.notifyDataSetChanged();
                isLoading = false;
            }
        });
    }

    private void getBadges() {
        VolleyRequests.getMyBadgeList(getActivity(), new ResponseListener<BadgeList>() {
            @Override
            public void onError(@Nullable String errorCode) {
                // "100" means the request should simply be retried
                if (errorCode != null && "100".equals(errorCode)) {
                    getBadges();
                    return;
                }
                if (isRefreshing) {
                    isRefreshing = false;
                } else {
                    adapter.removeLoadingView();
                    adapter.setErrorListener(() -> {
                        isLoading = true;
                        getBadges();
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
            public void onSuccess(@Nullable BadgeList response) {
                if (isRefreshing) {
                    isRefreshing = false;
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }
                if (response != null) {
                    badgeList = response;
                    if (badgeList.size() != 0) {
                        adapter.addAll(badgeList);
                        isError = false;
                    }
                }
                adapter.notifyDataSetChanged();
                isLoading = false;
            }
        });
    }

    @NonNull
    public static MyBadgesFragment newInstance(
            int userId
    ) {
        MyBadgesFragment fragment = new MyBadgesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("UserId", userId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_badges, container, false);
        // A missing argument falls back to 0, which loadOnce treats as the signed-in user.
        userId = getArguments().getInt("UserId", 0);
        recyclerView = view.findViewById(R.id.ryc_badge_list);
        adapter = new BadgeListAdapter(getActivity(), new BadgeList());
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        // Badge items (view type 0) take one of the four columns, while types 1 to 3 take the full
        // span. For example, five badges fill one row of four plus one cell, and a loading row
        // below them spans all 4 columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                    case 2:
                    case 3:
                        return gridLayoutManager.getSpanCount();
                    default:
                        return -1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    @Override
    public void onDestroyView() {
        // The adapter field outlives the view, so it is detached here from the RecyclerView being
        // torn down.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        // Any request still pending is cancelled on pause; an unfinished load is started again on
        // resume.
        VolleyRequests.cancelAllRequest(getActivity());
        // Removing the loading row keeps the grid from showing two spinners when loadOnce adds a
        // new one on the next start.
        if (isOpen && isLoading && adapter != null) {
            isOpen = false;
            adapter.removeLoadingView();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a tab the user currently sees loads on resume; hidden tabs wait for
        // setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            loadOnce();
        }
    }

    @Override
    public void scrollTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            loadOnce();
        }
    }

    private void loadOnce() {
        // isOpen makes the load run only once per fragment instance. Without an adapter yet, the
        // load waits for onResume.
        if (!isOpen && adapter != null) {
            isOpen = true;
            adapter.addLoadingView();
            adapter.notifyDataSetChanged();

            // userId 0 selects the signed-in user's own badges; any other id is sent as a string
            // to the other-user request.
            if (userId == 0) {
                getBadges();
            } else {
                getAnotherUserBadges(String.valueOf(userId));
            }
        }
    }
}
