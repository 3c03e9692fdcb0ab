/*
 * Supplies the five pages of the bottom menu as fragments built once in the constructor, in the
 * order activity, category, routes, trophy and profile, so pager positions 0 to 4 map to them in
 * that order. getItem hands back the stored instance rather than a new one, and getCount is fixed
 * at the list size.
 */
package com.melvolin.celebi.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.celebi.ui.fragments.ActivityFragment;
import com.melvolin.celebi.ui.fragments.CategoryFragment;
import com.melvolin.celebi.ui.fragments.ProfileFragment;
import com.melvolin.celebi.ui.fragments.RoutesFragment;
import com.melvolin.celebi.ui.fragments.TrophyFragment;

import java.util.ArrayList;
import java.util.List;

class BottomMenuPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Filled once in the constructor and never changed afterwards, so getCount always returns
     * five.
     */
    private List<Fragment> fragments = new ArrayList<>();


    public BottomMenuPagerAdapter(FragmentManager fm) {
        super(fm);
        new ActivityFragment();
        fragments.add(ActivityFragment.newInstance());
        new CategoryFragment();
        fragments.add(CategoryFragment.newInstance());
        new RoutesFragment();
        fragments.add(RoutesFragment.newInstance());
        new TrophyFragment();
        fragments.add(TrophyFragment.newInstance());
        new ProfileFragment();
        fragments.add(ProfileFragment.newInstance());
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        // Lets the superclass remove the fragment and save its state.
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 4 make the list throw IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
