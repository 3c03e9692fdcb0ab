/*
 * Builds a fixed two-page pager for one venue: the constructor creates both tab fragments up front
 * with the same venue id, and the pager then asks for them by position. The list keeps the two
 * instances it made, and getItem hands back those same objects whenever the fragment manager needs
 * a page.
 */
package com.melvolin.celebi.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvolin.celebi.ui.fragments.VenuePhotosFragment;
import com.melvolin.celebi.ui.fragments.VenueRoutesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of VenueDetailActivity, built once in the order of its tab items: routes, then photos.
 */
public class VenuePagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public VenuePagerAdapter(FragmentManager fm, String venueId) {
        super(fm);
        fragments.add(VenueRoutesFragment.newInstance(venueId));
        fragments.add(VenuePhotosFragment.newInstance(venueId));
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the routes page and 1 the photos page; any other position throws
        // IndexOutOfBoundsException, so getCount must stay in step with this list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
