/*
 * Sets up the trophy screen: a title, an app bar and tabs linked to a ViewPager whose
 * TrophyPagerAdapter is attached 250 ms after the activity is created. Two listeners keep tab
 * selection and pager position in step in both directions. Pending requests are cancelled through
 * VolleyRequests when the fragment pauses or is destroyed. scrollTop passes the call to the
 * adapter and expands the app bar, and does nothing until the adapter exists.
 */
package com.melvolin.celebi.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.ui.adapters.TrophyPagerAdapter;
import com.melvolin.celebi.ui.views.CustomTabLayout;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;

public class TrophyFragment extends BaseFragment implements TabScrollListener {

    private final String TAG = TrophyFragment.class.getSimpleName();

    private AppBarLayout appBarLayout;
    private ViewPager trophyViewPager;
    /**
     * Null until the delayed runnable in onActivityCreated runs.
     */
    private TrophyPagerAdapter adapter;

    @NonNull
    public static TrophyFragment newInstance() {
        return new TrophyFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (FragmentUtil.isActivityDown(getActivity())) {
            return;
        }

        // the pager adapter is set up after a short delay
        Handler handler = new Handler();
        // Until this runs, the pager has no pages and scrollTop does nothing.
        handler.postDelayed(() -> {
            adapter = new TrophyPagerAdapter(getActivity());
            trophyViewPager.setAdapter(adapter);
        }, 250);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        applyStatusBarColor(false);

        View view = inflater.inflate(R.layout.fragment_trophy, container, false);

        CustomTextView txtTitle = view.findViewById(R.id.txt_title);
        txtTitle.setText(R.string.trophy);
        appBarLayout = view.findViewById(R.id.appbar_layout);
        CustomTabLayout tabLayout = view.findViewById(R.id.tab_trophy);
        trophyViewPager = view.findViewById(R.id.vp_trophy);

        // keeps the tabs and the pager in sync
        trophyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getTabAt returns null for a position with no tab, so the pager and the tab
                // layout must have the same number of pages and tabs.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Selecting a tab moves the pager, which selects the same tab again; that reselect goes to
        // the empty onTabReselected, so the two listeners do not loop.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {

                int position = tab.getPosition();
                // true gives an animated scroll to the chosen page.
                trophyViewPager.setCurrentItem(position, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {

        VolleyRequests.cancelAllRequest(getActivity());
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Requests are cancelled on pause as well as on destroy, so leaving the screen stops
        // pending loads.
        VolleyRequests.cancelAllRequest(getActivity());
        super.onPause();
    }

    @Override
    public void scrollTop() {
        if (adapter != null) {
            adapter.scrollTop();
            // Expanding the app bar shows the header again after the list is scrolled to the top.
            appBarLayout.setExpanded(true);
        }
    }
}
