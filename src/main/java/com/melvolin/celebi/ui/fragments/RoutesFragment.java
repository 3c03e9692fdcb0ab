/*
 * Hosts the routes screen: a tab bar and a ViewPager of child pages, plus a floating button that
 * opens route creation. Tabs and pages follow each other in both directions. The button shows on
 * page 0 and hides on pages 1 and 2. Reselecting a tab or calling scrollTop forwards scrollTop to
 * the child pages. A click on the button first hides it, and the hide callback clicks again to
 * launch the creation activity with the saved touch point. VolleyRequests.cancelAllRequest is
 * called for the activity on pause and on destroy.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.HidingScrollListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.ui.activities.CreateRouteActivity;
import com.melvolin.celebi.ui.adapters.RoutesPagerAdapter;
import com.melvolin.celebi.ui.dialogs.TutorialDialog;
import com.melvolin.celebi.ui.views.CustomTabLayout;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.SharedPrefUtil;

public class RoutesFragment extends BaseFragment implements HidingScrollListener,
        TabScrollListener {

    private AppBarLayout appBarLayout;
    @NonNull
    private String TAG = "RoutesFragment";
    private FloatingActionButton fab;
    private RoutesPagerAdapter adapter;
    private CustomTabLayout tabLayout;
    private ViewPager routesViewPager;
    /**
     * Raw screen coordinates of the last touch on the button, sent to CreateRouteActivity as the
     * extras "x" and "y".
     */
    private int x, y;


    @NonNull
    public static RoutesFragment newInstance() {
        return new RoutesFragment();
    }

    /**
     * Checks whether FloatingActionButton is shown or not.
     *
     * @return It returns true when FAB is shown, otherwise false.
     */
    @Override
    public boolean isFabShown() {
        return fab.isShown();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        applyStatusBarColor(false);
        View view = inflater.inflate(R.layout.fragment_routes, container, false);
        CustomTextView title = (CustomTextView) view.findViewById(R.id.txt_title);
        title.setText(R.string.routes);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
        // Shows tutorial 0 while SharedPrefUtil reports it has not been shown.
        if (!SharedPrefUtil.isTutorialShown(0)) {
            new TutorialDialog(getActivity(), 0).show();
        }

        // Hiding the button ends in performClick, and the click handler starts the activity only
        // once the button is no longer shown. A click therefore launches creation after the hide
        // animation finishes.
        FloatingActionButton.OnVisibilityChangedListener fabListener = new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(@NonNull FloatingActionButton fab) {
                super.onHidden(fab);
                fab.performClick();
            }

            @Override
            public void onShown(FloatingActionButton fab) {
                super.onShown(fab);
                Log.d(TAG, "Visibility changed");
            }
        };

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The touch position is saved for the intent. Returning false lets the normal click
        // handling continue, and the click begins the hide.
        fab.setOnTouchListener((v, event) -> {
            x = (int) event.getRawX();
            y = (int) event.getRawY();
            return false;
        });
        fab.setOnClickListener(v -> {
            if (fab.isShown()) {
                fab.hide(fabListener);
            } else {
                // Reached from the performClick in onHidden once the button is hidden; the touch
                // point saved by the touch listener goes with the intent.
                Intent intent = new Intent(getActivity(), CreateRouteActivity.class);
                intent.putExtra("x", x);
                intent.putExtra("y", y);
                startActivity(intent);
            }
        });
        tabLayout = (CustomTabLayout) view.findViewById(R.id.tab_routes);
        routesViewPager = (ViewPager) view.findViewById(R.id.vp_routes);
        // Keeps pages within three positions of the current one created while switching tabs.
        routesViewPager.setOffscreenPageLimit(3);
        routesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The button shows only when page 0 is fully settled (offset 0), and hides while
                // position 1 or 2 is reported; a drag away from page 0 leaves it as it is until
                // then.
                if (position == 0 && positionOffset == 0 && !fab.isShown()) {
                    fab.show();
                } else if (position == 1 || position == 2) {
                    fab.hide();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar matched to the page when the user swipes.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                int position = tab.getPosition();
                routesViewPager.setCurrentItem(position, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab scrolls that page to the top; the cast requires the
                // adapter's pages to implement TabScrollListener.
                TabScrollListener listener = (TabScrollListener) adapter.getItem(tab.getPosition());
                if (listener != null) {
                    listener.scrollTop();
                }
            }
        });
        adapter = new RoutesPagerAdapter(getChildFragmentManager());
        routesViewPager.setAdapter(adapter);
        routesViewPager.setCurrentItem(0);

        return view;
    }

    @Override
    public void onDestroy() {
        VolleyRequests.cancelAllRequest(getActivity());
        super.onDestroy();
    }

    @Override
    public void onHide() {
        // HidingScrollListener callbacks hide or show the button directly, without the page check
        // used by the pager listener.
        fab.hide();
    }

    @Override
    public void onPause() {
        // Requests for the activity are cancelled when the screen pauses, as they are in
        // onDestroy.
        VolleyRequests.cancelAllRequest(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming after CreateRouteActivity brings back the button hidden by the click, but only
        // when the first tab is showing.
        if (!fab.isShown() && routesViewPager.getCurrentItem() == 0) {
            fab.show();
        }
    }

    @Override
    public void onShow() {
        fab.show();
    }

    @Override
    public void scrollTop() {
        // Expands the app bar and asks every page in the adapter to scroll to its top.
        appBarLayout.setExpanded(true);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabScrollListener listener = (TabScrollListener) adapter.getItem(i);
            if (listener != null) {
                listener.scrollTop();
            }
        }
    }


}
