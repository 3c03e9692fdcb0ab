/*
 * Backs a profile pager for another user with three fragments built once in the constructor for
 * the given userId. The pages are latest activity, photos and badges, in that order.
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

public class AnotherUserProfilePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<Fragment>();

    public AnotherUserProfilePagerAdapter(final FragmentManager fragmentManager, final int userId) {
        super(fragmentManager);

        Fragment latest = new MyLatestFragment();
        fragments.add(MyLatestFragment.newInstance(userId));
        Fragment photos = new MyPhotosFragment();
        fragments.add(MyPhotosFragment.newInstance(userId));
        Fragment badges = new MyBadgesFragment();
        fragments.add(MyBadgesFragment.newInstance(userId));
    }

    @Override
    public int getCount() {
        if (fragments != null) {
            return fragments.size();
        }
        return 0;
    }

    @Override
    public Fragment getItem(int index) {
        if (fragments != null) {
            // Hands back the prebuilt fragment for the page index rather than creating one, so
            // pages 0, 1 and 2 are always the same three instances.
            return fragments.get(index);
        }
        return new Fragment();
    }

   @Override
   public void restoreState(Parcelable state, ClassLoader loader) {
      // A NullPointerException thrown while restoring saved pager state is caught and ignored so
      // it does not propagate.
      try {
          super.restoreState(state, loader);
      } catch (NullPointerException e) {

      }
   }
}
