/*
 * Home tab that shows a paged feed of activities with pull-to-refresh, a floating post button that
 * hides while scrolling down, a search button and a notification bell. getHomeActivity requests
 * one page through VolleyRequests; on success it appends the results and moves currentPage forward
 * when the server reports more, and on failure it shows an error row with a retry. The flags
 * isLoading, isError, isMore and isRefreshing, together with currentPage and previousPage, control
 * when the scroll listener may ask for the next page, so each page is requested once. onCreateView
 * builds the adapter that onActivityCreated then uses for the first request. A local
 * "pushNotification" broadcast switches the bell icon between its active and plain forms.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.ActivityList;
import com.melvolin.celebi.models.ActivityPagingEntity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.adapters.ActivityListAdapter;
import com.melvolin.celebi.ui.dialogs.NotificationDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;

public class ActivityFragment extends BaseFragment implements TabScrollListener {
    private static final String TAG = "ActivityFragment";
    /**
     * Page indexes start at 0 and are sent to the request as strings.
     */
    private final int FIRST_PAGE = 0;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ActivityListAdapter adapter;
    private ActivityList activityList;
    private FloatingActionButton fab;
    private ImageView alert;

    /**
     * Starts true, so the scroll listener cannot start a load before the first response has
     * arrived.
     */
    private boolean isLoading = true;
    private boolean isError = false;
    private boolean isMore = false;
    /**
     * The last page the scroll listener requested; a new scroll load runs only while currentPage
     * is greater than this value.
     */
    private int previousPage;
    /**
     * The next page to fetch; it moves forward only after a non-empty response with isMore set.
     */
    private int currentPage = FIRST_PAGE;

    /**
     * Marks a request started by pull-to-refresh, so its response stops the refresh spinner
     * instead of removing the adapter's loading row.
     */
    private boolean isRefreshing = false;

    public ActivityFragment() {
    }

    /**
     * Each response clears isLoading, and errors set isError while successes clear it; these flags
     * decide whether scrolling can trigger the next page.
     */
    private void getHomeActivity(String page) {
        VolleyRequests.getHomeActivities(getActivity(), page, new ResponseListener<ActivityPagingEntity>() {
            @Override
            public void onError(@Nullable String message) {
                // An error message of exactly "100" sends the same page request again right away,
                // with no other state or UI changed.
                if (message != null && "100".equals(message)) {
                    getHomeActivity(page);
                    return;
                }

                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(isRefreshing);
                } else {
                    // For a paging load, the loading row is replaced by an error row whose retry
                    // requests the same page again and puts the loading row back.
                    adapter.removeLoadingView();
                    adapter.setErrorListener(() -> {
                        getHomeActivity(page);
                        adapter.removeErrorView();
                        adapter.addLoadingView();
                    });
                }

                // The error row is added both for refresh failures and for paging failures.
                adapter.addErrorView();
                adapter.notifyDataSetChanged();

                // isError stays true until a later success, which blocks scroll-triggered loads
                // while the error row is showing.
                isError = true;
                isLoading = false;
            }

            @Override
            public void onSuccess(@Nullable ActivityPagingEntity result) {
                if (isRefreshing) {
                    isRefreshing = false;
                    refreshLayout.setRefreshing(isRefreshing);
                } else {
                    adapter.removeLoadingView();
                    adapter.notifyDataSetChanged();
                }

                // Only non-empty results are appended. An empty first page shows the empty view;
                // an empty later page adds nothing and leaves isMore and currentPage unchanged.
                // Because currentPage then equals previousPage, that page is not requested again.
                if (result != null && result.getResults() != null && result.getResults().size() != 0) {
                    activityList = result.getResults();
                    adapter.addAll(activityList);

                    isMore = result.isMore();
                    // Example: page 0 returns items with isMore true, so currentPage becomes 1 and
                    // the next scroll to the end requests "1".
                    if (isMore)
                        currentPage++;
                } else if (currentPage == FIRST_PAGE) {
                    adapter.addEmptyView();
                }

                adapter.notifyDataSetChanged();

                isError = false;
                isLoading = false;
            }
        });

    }

    @NonNull
    public static ActivityFragment newInstance() {
        return new ActivityFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips the first load when FragmentUtil reports the activity as down.
        if (FragmentUtil.isActivityDown(getActivity()))
            return;

        // The loading row is shown first, then page 0 is requested; the adapter already exists
        // because onCreateView runs before this callback.
        adapter.addLoadingView();
        adapter.notifyDataSetChanged();
        getHomeActivity(String.valueOf(currentPage));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ((MainActivity) context).toggleNavigation(0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFullScreen(false);
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        Log.d(TAG, "onCreateView: ");

        CustomTextView title = view.findViewById(R.id.txt_title);
        title.setText(R.string.home);

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> NavigationUtil.goPost(getActivity()));

        ImageView search = view.findViewById(R.id.img_search);
        search.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                NavigationUtil.goSearch(getActivity());
            }
        });

        alert = view.findViewById(R.id.img_notification);
        alert.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Marks notifications as read. The plain bell is set only when getSeen() is not 1;
                // otherwise the current icon stays.
                SharedPrefUtil.setUserBoolean("KEY_READ_NOTIFICATION", true);
                if (App.getUser_2().getSeen() != 1) {
                    alert.setImageResource(R.drawable.ic_notification);
                }
                NotificationDialog dialog = new NotificationDialog(getActivity(), 0);
                dialog.show();
            }
        });

        // The active bell shows when the read flag is false or getSeen() equals 1, matching the
        // condition in the click handler above.
        if (!SharedPrefUtil.getUserBoolean("KEY_READ_NOTIFICATION") || App.getUser_2().getSeen() == 1) {
            alert.setImageResource(R.drawable.ic_active_notification);
        }

        recyclerView = view.findViewById(R.id.ryc_home_activities);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // The adapter starts from an empty ActivityList, and pages are added to it later through
        // addAll.
        adapter = new ActivityListAdapter(getActivity(),
                Glide.with(getContext()),
                new ActivityList(),
                true);
        adapter.setEmptyIcon(R.drawable.ic_ticket_grey600_48dp);
        adapter.setEmptyMessage(R.string.activity_empty);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                Log.i(TAG, "onFling: velocityX: " + velocityX + " velocityY: " + velocityY);
                // Returning false leaves the fling unconsumed, so the RecyclerView still performs
                // its normal fling; the listener only logs.
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down (dy > 0) hides the button and scrolling up shows it; dy of 0
                // changes nothing.
                if (dy > 0 && fab.isShown()) {
                    fab.hide();
                } else if (dy < 0 && !fab.isShown()) {
                    fab.show();
                }

                // Load the next page once the last item becomes visible.
                int totalItemCount = layoutManager.getItemCount();
                // Adding 1 turns the zero-based position into a count. For example, with 20 items
                // and the last visible position at 19, the value is 20, and 20 >= 20 triggers a
                // load.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;

                if (!isError && !isLoading && isMore) {
                    if (lastVisibleItem >= totalItemCount) {
                        Log.d("Scroll Listener", "onScrolled: " + currentPage);
                        // The posted check runs after the current scroll event. Several scroll
                        // events may post runnables, but the first to run sets previousPage to
                        // currentPage, so the rest fail the check and the page is requested once.
                        recyclerView.post(() -> {
                            if (currentPage > previousPage) {
                                adapter.addLoadingView();
                                adapter.notifyDataSetChanged();

                                previousPage = currentPage;

                                getHomeActivity(String.valueOf(currentPage));

                                // isLoading is set only after the request call; the previousPage
                                // check above already stops repeated requests for the same page.
                                isLoading = true;
                            }
                        });
                    }
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refresh_layout);
        // A refresh clears the list and resets both page counters, so page 0 is fetched again and
        // scroll loading can start over. isLoading blocks scroll loads until the refresh response
        // arrives.
        refreshLayout.setOnRefreshListener(() -> {
            isRefreshing = true;
            isLoading = true;

            adapter.clearItems();
            adapter.notifyDataSetChanged();

            currentPage = FIRST_PAGE;
            previousPage = 0;

            getHomeActivity(String.valueOf(currentPage));
        });

        return view;
    }


    @Override
    public void onDestroy() {
        // The receiver is unregistered here, while it is registered in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter means the RecyclerView no longer holds it once the fragment's view
        // is destroyed.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiver,
                new IntentFilter("pushNotification"));
        super.onResume();

        Log.d(TAG, "onResume: ");
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "Seen" extra directly from getExtras(), so the broadcast has to carry
            // extras.
            boolean isSeen = intent.getExtras().getBoolean("Seen");

            // An unseen notification turns the bell active and clears the read flag, so
            // onCreateView also shows the active bell the next time the view is built.
            if (!isSeen) {
                alert.setImageResource(R.drawable.ic_active_notification);
                SharedPrefUtil.setUserBoolean("KEY_READ_NOTIFICATION", false);
            } else {
                alert.setImageResource(R.drawable.ic_notification);
            }
        }
    };

    @Override
    public void scrollTop() {
        // The null check covers calls that arrive before onCreateView has set recyclerView.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
