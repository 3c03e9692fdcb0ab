/*
 * Builds the two pages of a ViewPager: page 0 is a paged notification list with pull-to-refresh
 * and loading on scroll, and any other position is a list of follow requests with approve and
 * reject actions. On the notification page, the scroll listener, refresh listener and network
 * callbacks share flags. isLoading blocks new loads while one runs, isError stops scroll loading
 * after a failure, and isMore with the currentPage/previousPage pair decides whether another page
 * is due. The request page fills only when getRequestList is called, which needs getRequestView to
 * have set adapter, recyclerView and itemDecoration first. Error code "100" retries every request
 * at once.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.NotificationList;
import com.melvolin.celebi.models.NotificationPagingEntity;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.ui.views.DividerItemDecoration;

public class NotificationPagerAdapter extends PagerAdapter {

    private Activity activity;
    private NotificationListAdapter notificationListAdapter;
    private NotificationList notificationList;

    private SwipeRefreshLayout refreshLayout;
    private boolean isRefreshing;

    /**
     * Page numbers are sent to the server as strings, counting up from this value.
     */
    private final int FIRST_PAGE = 0;
    /**
     * Starts true, so scrolling and pull-to-refresh do nothing until the first page load started
     * in getNotificationView has finished.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    /**
     * Next page to request; it moves forward only when a response says more results exist, and a
     * refresh resets it.
     */
    private int currentPage = FIRST_PAGE;
    /**
     * Last page a scroll load was started for; comparing it with currentPage keeps repeated scroll
     * events from requesting the same page twice.
     */
    private int previousPage;

    private DividerItemDecoration itemDecoration;
    private RecyclerView recyclerView;
    private FriendRequestListAdapter adapter;

    @Nullable
    private boolean refreshing;
    public NotificationPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Fixed at two pages: notifications and follow requests.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the inflated page view itself as the key object.
        return view == object;
    }

    @Nullable
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        if (position == 0) {
           return getNotificationView(container);
        } else {
            return getRequestView(container);
        }
    }

    private View getNotificationView(@NonNull ViewGroup container) {
        View view = activity.getLayoutInflater().inflate(R.layout.tab_notifications, container, false);
        // PagerAdapter requires instantiateItem to add its page to the container itself.
        container.addView(view);

        RecyclerView recyclerView = view.findViewById(R.id.ryc_notification_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

        notificationListAdapter = new NotificationListAdapter(activity, Glide.with(activity), new NotificationList());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(notificationListAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Turns the last visible index into a count: with 20 rows, index 19 gives 20, so
                // the end is reached and a load is queued if there is no error, no load running
                // and more pages exist.
                int total = notificationListAdapter.getItemCount();
                int current = linearLayoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading &&  isMore && current >= total) {
                    Log.d("Scroll Listener", "onScrolled: " + currentPage);

                    // Several scroll events can queue posts before any of them runs, but the first
                    // raises previousPage to currentPage, so the rest fail the check. For example,
                    // after page 0 reported more, currentPage 1 > previousPage 0 loads "1", then
                    // previousPage becomes 1.
                    recyclerView.post(() -> {
                        if (currentPage > previousPage) {
                            notificationListAdapter.addLoadingView();
                            notificationListAdapter.notifyDataSetChanged();

                            getNotificationList(String.valueOf(currentPage));

                            isLoading = true;
                            previousPage = currentPage;
                        }
                    });
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {

            // A pull during a running load is dropped and its spinner stopped, so a refresh cannot
            // start while another page request is in flight.
            if (isLoading) {
                refreshLayout.setRefreshing(false);
                return;
            }

            isRefreshing = true;
            isLoading = true;
            // The list is emptied and no loading row is added because the refresh spinner shows
            // progress; the callbacks check isRefreshing to stop the right indicator.
            notificationListAdapter.clearItems();
            notificationListAdapter.notifyDataSetChanged();

            currentPage = FIRST_PAGE;
            previousPage = FIRST_PAGE;

            getNotificationList(String.valueOf(currentPage));
    });

        // First load of page 0; the loading row stays until the response arrives.
        notificationListAdapter.addLoadingView();
        notificationListAdapter.notifyDataSetChanged();

        getNotificationList(String.valueOf(currentPage));

        return view;
    }

    /**
     * The parameter shadows the currentPage field, so the callbacks reach the field through
     * NotificationPagerAdapter.this, and a retry resends the same page string.
     */
    private void getNotificationList(String currentPage) {
        VolleyRequests.getNotificationList(activity, currentPage, new ResponseListener<NotificationPagingEntity>() {
            @Override
            public void onSuccess(@Nullable NotificationPagingEntity notificationPagingEntity) {
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(false);
                } else {
                    notificationListAdapter.removeLoadingView();
                    notificationListAdapter.notifyDataSetChanged();
                }

                // Null, missing or empty results add nothing: on the first page the empty row is
                // shown instead, and on a later page the list stays as it is.
                if (notificationPagingEntity != null && notificationPagingEntity.getResults() != null && notificationPagingEntity.getResults().size() != 0 ) {
                    notificationList = notificationPagingEntity.getResults();
                    notificationListAdapter.addAll(notificationList);

                    // The server's flag replaces isMore, so after a final page currentPage is not
                    // advanced and scroll loading stops.
                    isMore = notificationPagingEntity.isMore();

                    if (isMore) {
                        NotificationPagerAdapter.this.currentPage++;
                    }

                } else if (NotificationPagerAdapter.this.currentPage == FIRST_PAGE) {
                    notificationListAdapter.addEmptyView();
                }
                notificationListAdapter.notifyDataSetChanged();

                // Any success clears an earlier error, which lets scroll loading resume.
                isError = false;
                isLoading = false;
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // Only error code "100" retries, immediately and without a limit; any other
                // error ends the load, and scrolling stops loading until a refresh succeeds.
                if ("100".equals(errorCode)) {
                    getNotificationList(currentPage);
                } else {
                    if (isRefreshing) {
                        isRefreshing = false;
                        refreshLayout.setRefreshing(false);
                    } else {
                        notificationListAdapter.removeLoadingView();
                        notificationListAdapter.notifyDataSetChanged();
                    }
                    isError = true;
                    isLoading = false;
                }
            }
        });
    }

    private View getRequestView(@NonNull ViewGroup container) {
        View view = activity.getLayoutInflater().inflate(R.layout.tab_not_request, container, false);
        container.addView(view);

        // itemDecoration is only created here; getRequestList attaches it when rows arrive.
        adapter = new FriendRequestListAdapter(activity, new UserList());

        itemDecoration = new DividerItemDecoration(activity, R.drawable.item_comment_divider);

        recyclerView = view.findViewById(R.id.ryc_request_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setNotificationListener(new FriendRequestListAdapter.NotificationRequestListener() {
            @Override
            public void onApprove(String requestId, int position) {
                // Removed from the list before the server call returns; a failed approval reloads
                // the list, so a request still pending shows again.
                adapter.remove(position);
                approveRequest(requestId);

                // When the last request is removed, the divider is dropped and the empty row takes
                // its place.
                if (adapter.getItemCount() == 0) {
                    adapter.clearItems();
                    recyclerView.removeItemDecoration(itemDecoration);
                    adapter.addEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReject(String requestId, int position) {
                adapter.remove(position);
                rejectRequest(requestId);

                if (adapter.getItemCount() == 0) {
                    adapter.clearItems();
                    recyclerView.removeItemDecoration(itemDecoration);
                    adapter.addEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // This method starts no request; the loading row stays until getRequestList answers.
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();

        return view;
    }

    public void getRequestList() {
        VolleyRequests.getFollowRequestList(activity, new ResponseListener<UserList>() {
            @Override
            public void onSuccess(@Nullable UserList userList) {
                adapter.removeLoadingView();

                // A null result stops after the loading row is removed and leaves the rest
                // untouched.
                if (userList != null) {
                    adapter.clearItems();
                    recyclerView.removeItemDecoration(itemDecoration);
                    if (userList.size() != 0) {
                        // The divider is added only with real rows; any earlier one is removed
                        // first.
                        recyclerView.addItemDecoration(itemDecoration);
                        adapter.addAll(userList);
                    } else {
                        // An empty result shows only the empty row, with no divider.
                        adapter.addEmptyView();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // Code "100" retries with no limit; any other error drops the loading row.
                if ("100".equals(errorCode)) {
                    getRequestList();
                } else if (adapter.isLoadingAdded()) {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void approveRequest(String requestId) {
        VolleyRequests.approveFollowRequest(activity, requestId, new ResponseListener<Boolean>() {
            // The Boolean result is not inspected; any successful response counts as approved.
            @Override
            public void onSuccess(Boolean flag) {
                // on approve success
                Toast.makeText(activity, R.string.friend_request_approved, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if ("100".equals(errorCode)) {
                    // Retries only on code "100"; other failures reload the list.
                    approveRequest(requestId);
                } else {
                    getRequestList();
                }
            }
        });
    }

    private void rejectRequest(String requestId) {
        VolleyRequests.rejectFollowRequest(activity, requestId, new ResponseListener<Boolean>() {
            // As with approval, the Boolean is ignored, and a failure other than "100" reloads the
            // list so the removed row can return.
            @Override
            public void onSuccess(Boolean flag) {
                // on reject success
                Toast.makeText(activity, R.string.friend_request_rejected, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if ("100".equals(errorCode)) {
                    rejectRequest(requestId);
                } else {
                    getRequestList();
                }
            }
        });
    }
}
