/*
 * Builds a two-page ViewPager whose pages are made on demand from the same user id. It links the
 * pager and the TabLayout both ways, so swiping selects the tab and tapping a tab moves the page.
 */
package com.melvolin.celebi.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.fragments.AnotherUserCompletedRoutesFragment;
import com.melvolin.celebi.ui.fragments.AnotherUserTravelsFragment;

/**
 * Another user's travels in two tabs: the routes they are on and the routes they completed. The
 * user comes as the int "UserId" extra.
 */
public class AnotherUserTravelActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_another_user_travel);

        // A missing extra gives 0, which is passed to both fragments unchanged.
        final int userId = getIntent().getIntExtra("UserId", 0);
        ViewPager viewPager = findViewById(R.id.vp_travel);
        TabLayout tabLayout = findViewById(R.id.tab_travel);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the travels page and any other position the completed routes;
                // getCount keeps positions to 0 and 1.
                return position == 0 ? AnotherUserTravelsFragment.newInstance(userId)
                        : AnotherUserCompletedRoutesFragment.newInstance(userId);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // This listener moves the tab indicator as pages change, and the next line moves the page
        // when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });
    }
}
