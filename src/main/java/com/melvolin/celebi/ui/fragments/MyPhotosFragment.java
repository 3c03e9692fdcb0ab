/*
 * Shows a user's photos in a two-column staggered grid, fetching pages through VolleyRequests and
 * appending them to a ProfilePhotoListAdapter that also holds loading, error and empty placeholder
 * rows. The userId argument chooses the source: 0 loads the signed-in user's photos, and any other
 * value loads that user's photos. setUserVisibleHint starts the first load once the adapter
 * exists, and the scroll listener asks for later pages. The flags isLoading, isError and isMore,
 * together with currentPage, are shared between the callbacks and the scroll listener and decide
 * when another page may be requested. onPause cancels requests and records whether a page was in
 * flight, and onResume requests that page again.
 */
package com.melvolin.celebi.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.models.RoutePhotoEntity;
import com.melvolin.celebi.ui.adapters.GridSpacingItemDecoration;
import com.melvolin.celebi.ui.adapters.ProfilePhotoListAdapter;

public class MyPhotosFragment extends Fragment implements TabScrollListener {
    private static final String TAG = "MyPhotosFragment";
    private RecyclerView recyclerView;
    @Nullable
    private ProfilePhotoListAdapter adapter;
    @Nullable
    private RouteImageList userImageList;
    private int userId;

    /**
     * Page numbers start at 0. currentPage holds the next page to request and only advances when
     * the server reports more results.
     */
    private final int FIRST_PAGE = 0;
    /**
     * Starts true so the scroll listener cannot request a page before the first load has answered.
     * Each success callback clears it.
     */
    private boolean isLoading = true;
    /**
     * While set, scroll paging is blocked until a retry from the error row succeeds.
     */
    private boolean isError = false;
    private boolean isMore = false;
    private int currentPage = FIRST_PAGE;

    private StaggeredGridLayoutManager gridLayoutManager;

    /**
     * When set, the callbacks skip removing the loading row and only clear this flag.
     */
    private boolean isRefreshing = false;

    /**
     * Set once the first visible load has started, so later visibility changes do not load again
     * and onPause knows a load is under way.
     */
    private boolean isOpen = false;

    private boolean isReloadPending = false;

    public MyPhotosFragment() {

    }

    /**
     * Requests one page of another user's photos. Error code "100" re-sends the same request at
     * once, with no attempt count. Any other error replaces the loading row with an error row, and
     * that row's listener re-sends the same page and puts the loading row back.
     */
    private void getAnotherUserPhotos(final String anotherUserId, final String page) {
        VolleyRequests.getAnotherUserPhotos(getActivity(), anotherUserId, page, new ResponseListener<RoutePhotoEntity>() {

            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        getAnotherUserPhotos(anotherUserId, page);
                        return;
                    }

                }

                if (isRefreshing) {
                    isRefreshing = false;
                } else {
                    adapter.removeLoadingView();
                    adapter.addErrorView();
                    adapter.notifyDataSetChanged();
                    adapter.setErrorListener(() -> {
                        getAnotherUserPhotos(anotherUserId, page);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                }
            }

            @Override
            public void onSuccess(@Nullable RoutePhotoEntity response) {
                if (isRefreshing) {
                    isRefreshing = false;
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }
                if (response != null && response.getResults() != null) {
                    userImageList = response.getResults();

                    // For a non-empty page, the items are appended and the page only advances when
                    // isMore is true. Example: page 0 returns with more set, so the next scroll
                    // requests page 1.
                    if (userImageList.size() != 0) {
                        adapter.addAll(userImageList);
                        isMore = response.isMore();
                        if (isMore) {
                            currentPage += 1;
                        }
                        isError = false;
                    } else {
                        // An empty result shows the empty row whatever the page, and it stops
                        // paging.
                        isMore = false;
                        adapter.addEmptyView();
                    }
                } else {
                    // A null response or null results shows a retryable error row and blocks
                    // paging through isError.
                    adapter.addErrorView();
                    adapter.setErrorListener(() -> {
                        getAnotherUserPhotos(anotherUserId, page);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                    isError = true;
                }
                adapter.notifyDataSetChanged();
                isLoading = false;
            }
        });
    }

    /**
     * Same flow as getAnotherUserPhotos, for the signed-in user's photos. Here the error path adds
     * the error row in both branches and also clears isLoading.
     */
    private void getPhotos(final String page) {
        VolleyRequests.getMyPhotos(getActivity(), page, new ResponseListener<RoutePhotoEntity>() {
            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        getPhotos(page);
                        return;
                    }
                }

                if (isRefreshing) {
                    isRefreshing = false;
                } else {
                    adapter.removeLoadingView();
                    adapter.setErrorListener(() -> {
                        getPhotos(page);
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
            public void onSuccess(@Nullable RoutePhotoEntity response) {
                if (isRefreshing) {
                    isRefreshing = false;
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }

                if (response != null && response.getResults() != null) {
                    userImageList = response.getResults();

                    // Reset before the size check, so an empty page ends paging. The empty row
                    // appears only when nothing was loaded yet, on page 0.
                    isMore = false;
                    if (userImageList.size() != 0) {
                        adapter.addAll(userImageList);
                        isError = false;
                        isMore = response.isMore();
                        if (isMore) {
                            currentPage++;
                        }
                    } else if (currentPage == FIRST_PAGE) {
                        adapter.addEmptyView();
                    }
                } else {
                    adapter.addErrorView();
                    adapter.setErrorListener(() -> {
                        getPhotos(page);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                    isError = true;
                }
                adapter.notifyDataSetChanged();
                isLoading = false;
            }
        });
    }

    @NonNull
    public static MyPhotosFragment newInstance(int userId) {
        MyPhotosFragment myPhotosFragment = new MyPhotosFragment();
        Bundle args = new Bundle();
        args.putInt("UserId", userId);
        myPhotosFragment.setArguments(args);
        return myPhotosFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_photos, container, false);
        // A missing key yields 0, which falls back to the signed-in user's photos.
        userId = getArguments().getInt("UserId", 0);

        recyclerView = view.findViewById(R.id.ryc_photo_list);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.photo_grid_spacing)));

        // Starts empty. Its being non-null is what lets setUserVisibleHint begin loading.
        adapter = new ProfilePhotoListAdapter(getActivity(), Glide.with(getContext()), new RouteImageList());

        // Two columns with gap handling off. The scroll-state callback below calls
        // invalidateSpanAssignments so spans are reassigned as items move.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).invalidateSpanAssignments();

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = gridLayoutManager.getItemCount();

                // findLastVisibleItemPositions fills one entry per span, so the array length must
                // match the span count of 2.
                int[] spanInfo = new int[2];
                gridLayoutManager.findLastVisibleItemPositions(spanInfo);

                // Uses the larger last visible position of the two columns plus one, so paging
                // starts once either column reaches the end. Example: 20 items, 19 gives 20 >= 20.
                int lastVisibleItem = Math.max(spanInfo[0], spanInfo[1]) + 1;
                if (!isError && !isLoading && isMore && lastVisibleItem >= totalItemCount) {
                    // Set before posting so that scroll events arriving before the Runnable runs
                    // cannot queue duplicate requests.
                    isLoading = true;
                    // Defers the adapter change and the request until after the scroll callback
                    // returns.
                    recyclerView.post(() -> {
                        adapter.addLoadingView();
                        isLoading = true;
                        if (userId == 0) {
                            getPhotos(String.valueOf(currentPage));
                        } else {
                            getAnotherUserPhotos(String.valueOf(userId), String.valueOf(currentPage));
                        }
                    });
                }
            }
        });

        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter when the view is torn down. The adapter field is kept and reused by
        // setUserVisibleHint checks.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        // Cancels pending requests for the activity, so responses do not reach this fragment while
        // it is paused. A page still loading is requested again in onResume.
        isReloadPending = isLoading && isOpen;
        VolleyRequests.cancelAllRequest(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before requesting, so a later resume does not send the same page twice.
        if (isReloadPending) {
            isReloadPending = false;
            if (userId == 0) {
                getPhotos(String.valueOf(currentPage));
            } else {
                getAnotherUserPhotos(String.valueOf(userId), String.valueOf(currentPage));
            }
        }
    }

    @Override
    public void scrollTop() {
        // recyclerView stays null until onCreateView runs.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The first load is deferred until the tab is visible. If the view is not created yet,
     * onCreateView starts the load instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter != null means the view exists. isOpen limits this to one initial load.
        if (isVisibleToUser && !isOpen && adapter != null) {
            isOpen = true;
            adapter.addLoadingView();
            adapter.notifyDataSetChanged();
            if (userId == 0) {
                // The empty message is chosen per source before the request, so an empty result
                // shows the matching text.
                adapter.setEmptyMessage(R.string.user_photo_list_empty);
                getPhotos(String.valueOf(currentPage));
            } else {
                adapter.setEmptyMessage(R.string.photo_list_empty);
                getAnotherUserPhotos(String.valueOf(userId), String.valueOf(currentPage));
            }
        }
    }
}
