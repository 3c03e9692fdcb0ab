/*
 * Creates its three fragments in the constructor and serves them by position from that list, so
 * getItem returns the same instance each time and getCount is always three.
 */
package com.melvolin.celebi.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvolin.celebi.ui.fragments.CompletedRouteFragment;
import com.melvolin.celebi.ui.fragments.MyRoutesFragment;
import com.melvolin.celebi.ui.fragments.TravelsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of RoutesFragment, built once: my routes, travels and completed routes, in the order of
 * its tabs.
 */
public class RoutesPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public RoutesPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(MyRoutesFragment.newInstance());
        fragments.add(TravelsFragment.newInstance());
        fragments.add(CompletedRouteFragment.newInstance());
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 throw IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
