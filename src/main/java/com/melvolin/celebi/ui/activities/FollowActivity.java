/*
 * Shows a paged list of users for one of four lists picked by the "Page" extra: following,
 * followers, users who liked a photo, or users who liked an activity. selectPage sets the title
 * and sends the matching request with the offset as a string. Each of these requests hands its
 * result to handleError or handleSuccess, which update the adapter and the shared paging flags.
 * Scrolling to the last row asks for currentPage while isLoading and isError are false and isMore
 * is true, and pull-to-refresh restarts from page 0.
 */
package com.melvolin.celebi.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.models.UserPagingEntity;
import com.melvolin.celebi.requests.ActivityPagingRequest;
import com.melvolin.celebi.requests.PhotoPagingRequest;
import com.melvolin.celebi.ui.adapters.FollowListAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.DividerItemDecoration;

public class FollowActivity extends AppCompatActivity {

    /**
     * Picks the list: selectPage handles 1000, 1001, 1002 and 1003 and sends no request for any
     * other value.
     */
    private int page;
    /**
     * The "Id" extra. For the follow lists, 0 selects the requests that take no id; for the like
     * lists it is the photo or activity id.
     */
    private int id;
    private final int FIRST_PAGE = 0;
    private RecyclerView recyclerView;
    private FollowListAdapter adapter;
    private DividerItemDecoration itemDecoration;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    @Nullable private CustomTextView title;
    private final String TAG = "FollowActivity";

    /**
     * Offset of the next page; handleSuccess advances it only on a non-empty page that reports
     * more.
     */
    private int currentPage = FIRST_PAGE;
    private boolean isLoading = false;
    private boolean isError = false;
    private boolean isEmpty = false;
    private boolean isMore = false;
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        page = getIntent().getIntExtra("Page", 0);
        id = getIntent().getIntExtra("Id", 0);

        title = findViewById(R.id.txt_title);
        recyclerView = findViewById(R.id.ryc_follow_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FollowListAdapter(this, Glide.with(this), new UserList(), page);
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refresh_layout);
        // Refresh is skipped while a page is loading; otherwise it sets the page back to 0 and
        // resets isMore, isError and isLoading.
        refreshLayout.setOnRefreshListener(() -> {
            if (isLoading) {
                refreshLayout.setRefreshing(false);
                return;
            }
            isRefreshing = true;
            isLoading = true;
            isMore = false;
            isError = false;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            currentPage = FIRST_PAGE;
            selectPage(String.valueOf(FIRST_PAGE));
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Turns the position into a count. With 15 rows and the last visible position at
                // 14 this gives 15, which is at least 15, so the next page is requested as soon as
                // the final row appears.
                lastVisibleItem++;
                if (!isError && !isLoading && isMore) {
                    if (lastVisibleItem >= totalItemCount) {
                        adapter.addLoadingView();
                        selectPage(String.valueOf(currentPage));
                        isLoading = true;
                    }
                }
            }
        });
        // isLoading is set for this first request, so neither a scroll event nor a refresh asks
        // for a page while it is loading.
        isLoading = true;
        adapter.addLoadingView();
        selectPage(String.valueOf(FIRST_PAGE));

        ((ImageView) findViewById(R.id.img_button_back)).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets the title and sends the request for the current list. It runs again on every page,
     * retry and refresh, so the title is set each time.
     */
    private void selectPage(String offset) {
        if (page == 1000) {
            title.setText(R.string.following_screen_title);
            if (id != 0) {
                getAnotherFollowingList(String.valueOf(offset));
            } else {
                getFollowingList(String.valueOf(offset));
            }
        } else if (page == 1001) {
            title.setText(R.string.follower_screen_title);
            if (id != 0) {
                getAnotherFollowerList(String.valueOf(offset));
            } else {
                getFollowerList(String.valueOf(offset));
            }
        } else if (page == 1002) {
            title.setText(R.string.liked_user_screen_title);
            getLikedUserList(String.valueOf(id), offset);
        } else if (page == 1003) {
            title.setText(R.string.liked_user_screen_title);
            getActivityLikedUserList(String.valueOf(id), offset);
        }
    }

    private void getFollowingList(final String offset) {
        VolleyRequests.getFollowingList(this, offset, new ResponseListener<UserPagingEntity>() {
            @Override
            public void onError(@Nullable String error) {
                handleError(error, offset);
            }

            @Override
            public void onSuccess(@Nullable UserPagingEntity response) {
                handleSuccess(response, offset, R.string.following_list_empty, R.drawable.ic_account_multiple_plus_grey600_48dp);
            }
        });
    }

    private void getFollowerList(final String offset) {
        VolleyRequests.getFollowerList(this, offset, new ResponseListener<UserPagingEntity>() {
            @Override
            public void onError(@Nullable String error) {
                handleError(error, offset);
            }

            @Override
            public void onSuccess(@Nullable UserPagingEntity response) {
                handleSuccess(response, offset, R.string.follower_list_empty, R.drawable.ic_emoticon_sad_grey600_48dp);
            }
        });
    }

    private void getAnotherFollowingList(final String offset) {
        VolleyRequests.getAnotherFollowingList(this, String.valueOf(id), offset, new ResponseListener<UserPagingEntity>() {
            @Override
            public void onError(@Nullable String error) {
                handleError(error, offset);
            }

            @Override
            public void onSuccess(@Nullable UserPagingEntity response) {
                handleSuccess(response, offset, R.string.another_following_list_empty, R.drawable.ic_account_multiple_grey600_48dp);
            }
        });
    }

    private void getAnotherFollowerList(final String offset) {
        VolleyRequests.getAnotherFollowerList(this, String.valueOf(id), offset, new ResponseListener<UserPagingEntity>() {
            @Override
            public void onError(@Nullable String error) {
                handleError(error, offset);
            }

            @Override
            public void onSuccess(@Nullable UserPagingEntity userPagingEntity) {
                handleSuccess(userPagingEntity, offset, R.string.follower_list_empty, R.drawable.ic_account_multiple_grey600_48dp);
            }
        });
    }

    private void getLikedUserList(String photoId, final String offset) {
        PhotoPagingRequest request = new PhotoPagingRequest();
        // The offset string here always comes from String.valueOf of an int, so converting it back
        // keeps the same number.
        request.setOffset(Integer.valueOf(offset));
        request.setPhotoId(photoId);
        VolleyRequests.getPhotoLikedUsers(this, request, new ResponseListener<UserPagingEntity>() {
            @Override
            public void onError(String error) {
                handleError(error, offset);
            }

            @Override
            public void onSuccess(UserPagingEntity userPagingEntity) {
                handleSuccess(userPagingEntity, offset, R.string.liked_user_list_empty, R.drawable.ic_account_multiple_grey600_48dp);
            }
        });
    }

    private void getActivityLikedUserList(String photoId, final String offset) {
        ActivityPagingRequest request = new ActivityPagingRequest();
        request.setOffset(Integer.valueOf(offset));
        request.setActivityId(photoId);
        VolleyRequests.getActivityLikedUsers(this, request, new ResponseListener<UserPagingEntity>() {
            @Override
            public void onError(String error) {
                handleError(error, offset);
            }

            @Override
            public void onSuccess(UserPagingEntity userPagingEntity) {
                handleSuccess(userPagingEntity, offset, R.string.liked_user_list_empty, R.drawable.ic_account_multiple_grey600_48dp);
            }
        });
    }

    /**
     * Error "100" repeats selectPage with the same offset with no limit and leaves isLoading true.
     * Otherwise a failed refresh just stops the spinner and leaves the cleared list, while a
     * failed page swaps its loading row for a retry row. Tapping the retry row sets isLoading
     * before requesting again. isError blocks scroll paging until a success clears it.
     */
    private void handleError(@Nullable String error, final String offset) {
        if (error != null && "100".equals(error)) {
            selectPage(offset);
        } else {
            if (isRefreshing) {
                isRefreshing = false;
                refreshLayout.setRefreshing(false);
            } else {
                adapter.setErrorListener(() -> {
                    isLoading = true;
                    selectPage(offset);
                    adapter.removeErrorView();
                    adapter.addLoadingView();
                });
                adapter.removeLoadingView();
                adapter.addErrorView();
                adapter.notifyDataSetChanged();
            }
            isError = true;
            isLoading = false;
        }
    }

    /**
     * The empty message and icon are set for the current list before any empty view can be added.
     * A refresh response stops the spinner; any other response removes the loading row first.
     */
    private void handleSuccess(@Nullable UserPagingEntity response, final String offset, int emptyLabel, int drawableId) {
        adapter.setEmptyMessage(emptyLabel);
        adapter.setEmptyIcon(drawableId);
        if (isRefreshing) {
            isRefreshing = false;
            refreshLayout.setRefreshing(false);
        } else {
            adapter.removeLoadingView();
            adapter.notifyDataSetChanged();
        }
        if (response != null && response.getResults() != null) {
            final UserList list = response.getResults();
            if (list.size() != 0) {
                // The previous divider is removed before a new one is added, so only one is
                // attached.
                if (itemDecoration != null) recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = new DividerItemDecoration(this, R.drawable.item_comment_divider);
                recyclerView.addItemDecoration(itemDecoration);
                adapter.addAll(list);
                isMore = response.isMore();
                if (isMore) {
                    currentPage++;
                }
                isError = false;
            } else {
                // An empty page stops paging, and only an empty first page shows the empty view,
                // so an empty later page leaves the loaded rows in place.
                isMore = false;
                if (currentPage == FIRST_PAGE) {
                    adapter.addEmptyView();
                }
            }
        } else {
            // A null response or null results is treated as an error with a retry row, and isError
            // blocks scroll paging.
            adapter.addErrorView();
            adapter.setErrorListener(() -> {
                isLoading = true;
                selectPage(offset);
                adapter.removeErrorView();
                adapter.addLoadingView();
            });
            isError = true;
        }
        adapter.notifyDataSetChanged();
        isLoading = false;
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached before the activity is torn down, so the RecyclerView no longer
        // holds it.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }
}
