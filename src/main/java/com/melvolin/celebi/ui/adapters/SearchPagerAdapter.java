/*
 * Supplies five search pages to a view pager: the constructor builds one fragment each for top,
 * user, route, photo and venue search, in that order. The pager reads its count and pages from
 * that same list, so the list order is the tab order. getSearchFragments hands out the live list,
 * so callers reach the same fragment instances the pager shows.
 */
package com.melvolin.celebi.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvolin.celebi.ui.fragments.PhotoSearchFragment;
import com.melvolin.celebi.ui.fragments.RouteSearchFragment;
import com.melvolin.celebi.ui.fragments.TopSearchFragment;
import com.melvolin.celebi.ui.fragments.UserSearchFragment;
import com.melvolin.celebi.ui.fragments.VenueSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        new TopSearchFragment();
        fragments.add(TopSearchFragment.newInstance());
        new UserSearchFragment();
        fragments.add(UserSearchFragment.newInstance());
        new RouteSearchFragment();
        fragments.add(RouteSearchFragment.newInstance());
        new PhotoSearchFragment();
        fragments.add(PhotoSearchFragment.newInstance());
        new VenueSearchFragment();
        fragments.add(VenueSearchFragment.newInstance());
    }

    public List<Fragment> getSearchFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
