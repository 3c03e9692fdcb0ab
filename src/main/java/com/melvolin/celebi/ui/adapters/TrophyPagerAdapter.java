/*
 * Supplies two leaderboard pages to a ViewPager, both built from the tab_trophy layout: page 0
 * shows the world leaderboard and page 1 the follow leaderboard. Each page is inflated and added
 * to the container at once, and then a VolleyRequests call starts. The page's progress bar stays
 * up until the ResponseListener callback fills a RecyclerView with a TrophyListAdapter. Both
 * recyclers are kept in fields so that scrollTop, from TabScrollListener, can move them back to
 * the first row.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.FollowLeaderboardEntity;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.ui.views.DividerItemDecoration;

public class TrophyPagerAdapter extends PagerAdapter implements TabScrollListener {

    private Activity activity;
    private int pos;

    /**
     * Set only once the world request succeeds, so it stays null while that page loads or after a
     * failed load.
     */
    RecyclerView worldLeaderboardRecycler;
    /**
     * Assigned as soon as the follow page is built, before its data arrives.
     */
    RecyclerView followLeaderboardRecycler;

    public TrophyPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the page view as its pager key; the view is already attached when the request
     * starts, so the callbacks only change visibility and set the adapter.
     */
    private View getFollowLeaderboard(@NonNull final ViewGroup container) {
        final View contentView = activity.getLayoutInflater().inflate(R.layout.tab_trophy, container, false);
        container.addView(contentView);

        final CircularProgressView progressBar = (CircularProgressView) contentView.findViewById(R.id.progress_bar);
        final View emptyLayout = contentView.findViewById(R.id.ly_empty);
        followLeaderboardRecycler = (RecyclerView) contentView.findViewById(R.id.recyclerView);

        VolleyRequests.getFollowLeaderboard(activity, "0", new ResponseListener<FollowLeaderboardEntity>() {
            @Override
            public void onSuccess(@Nullable FollowLeaderboardEntity response) {
                if(response != null) {
                    // Exactly one result shows the empty layout instead of a list. Any other size
                    // takes the list branch, zero included, so an empty result gives an empty list
                    // rather than the empty layout. A null response changes nothing and leaves the
                    // progress bar showing.
                    if(response.getResults().size() != 1) {

                        TrophyListAdapter adapter = new TrophyListAdapter(activity, response.getResults());
                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, R.drawable.item_divider);
                        followLeaderboardRecycler.addItemDecoration(dividerItemDecoration);
                        LinearLayoutManager llm = new LinearLayoutManager(activity);
                        followLeaderboardRecycler.setLayoutManager(llm);

                        progressBar.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        followLeaderboardRecycler.setVisibility(View.VISIBLE);

                        followLeaderboardRecycler.setAdapter(adapter);


                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        followLeaderboardRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // Only error code "100" retries, by sending the same request again for this page;
                // it can repeat with no limit. Other errors leave the progress bar showing.
                if(errorCode != null && "100".equals(errorCode)) {
                    VolleyRequests.getFollowLeaderboard(activity, "0", this);
                }
            }
        });

        return contentView;
    }

    /**
     * Unlike the follow page, this recycler is looked up only inside the success callback, and
     * there is no empty layout handling.
     */
    private View getWorldLeaderboard(@NonNull final ViewGroup container) {
        final View contentView = activity.getLayoutInflater().inflate(R.layout.tab_trophy, container, false);
        container.addView(contentView);
        final CircularProgressView progressBar = (CircularProgressView) contentView.findViewById(R.id.progress_bar);

        VolleyRequests.getLeaderboard(activity, new ResponseListener<UserList>() {
            @Override
            public void onSuccess(@Nullable UserList response) {
                if(response != null) {
                    // When the response holds exactly 11 entries and the last one is not ranked
                    // 11, a blank UserEntity is inserted at index 10, before that last entry. For
                    // example, ranks 1 to 10 followed by 42 become twelve rows with the blank one
                    // eleventh. Lists of any other size, or whose eleventh entry is ranked 11, are
                    // shown unchanged.
                    if(response.size() == 11 && response.get(10).getRanking() != 11) {
                        response.add(10, new UserEntity());
                    }
                    TrophyListAdapter adapter = new TrophyListAdapter(activity, response);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, R.drawable.item_divider);
                    worldLeaderboardRecycler = (RecyclerView) contentView.findViewById(R.id.recyclerView);
                    worldLeaderboardRecycler.addItemDecoration(dividerItemDecoration);
                    LinearLayoutManager llm = new LinearLayoutManager(activity);
                    worldLeaderboardRecycler.setLayoutManager(llm);

                    progressBar.setVisibility(View.GONE);

                    worldLeaderboardRecycler.setAdapter(adapter);
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // Same retry rule as the follow tab: only code "100" reloads, and each retry loads
                // into this same page view.
                if(errorCode != null && "100".equals(errorCode)) {
                    VolleyRequests.getLeaderboard(activity, this);
                }
            }
        });

        return contentView;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two branches of instantiateItem.
        return 2;
    }

    @Override
    @Nullable
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Position 0 is the world leaderboard; every other position builds the follow leaderboard.
        if(position == 0) {
            return getWorldLeaderboard(container);
        } else {
            return getFollowLeaderboard(container);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void scrollTop() {
        // Does nothing until both recyclers exist, so before the world request succeeds neither
        // list is scrolled.
        if(worldLeaderboardRecycler != null && followLeaderboardRecycler != null) {
            worldLeaderboardRecycler.scrollToPosition(0);
            followLeaderboardRecycler.scrollToPosition(0);
        }
    }
}
