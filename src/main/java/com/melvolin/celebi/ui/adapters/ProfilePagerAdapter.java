/*
 * Supplies three profile pages to a ViewPager (latest activity, photos and badges), each built for
 * the given user id. The fragments are created once in the constructor and kept in a list, so
 * getItem returns the same instances and getCount is always three.
 */
package com.melvolin.celebi.ui.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvolin.celebi.ui.fragments.MyBadgesFragment;
import com.melvolin.celebi.ui.fragments.MyLatestFragment;
import com.melvolin.celebi.ui.fragments.MyPhotosFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public ProfilePagerAdapter(FragmentManager fm, int userId, String name) {
        super(fm);
        new MyLatestFragment();
        fragments.add(MyLatestFragment.newInstance(userId));
        new MyPhotosFragment();
        fragments.add(MyPhotosFragment.newInstance(userId));
        new MyBadgesFragment();
        fragments.add(MyBadgesFragment.newInstance(userId));
    }

    /**
     * Position indexes the fragment list directly: 0 is latest, 1 photos and 2 badges.
     */
    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        if (fragments != null) {
            return fragments.get(position);
        } else {
            return new android.support.v4.app.Fragment();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (fragments != null) {
            count = fragments.size();
        }
        return count;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A NullPointerException thrown while the pager restores saved fragment state is caught
        // and ignored, leaving the pager on its freshly built fragments.
        try {
            super.restoreState(state, loader);
        } catch (NullPointerException e) {
        }
    }
}
