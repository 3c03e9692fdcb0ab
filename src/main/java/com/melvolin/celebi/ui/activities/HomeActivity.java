/*
 * Hosts the start-up fragments in R.id.home_container. onCreate places a HomeFragment there
 * through FragmentUtil under the tag "HomeFragment". A back press finishes the activity instead of
 * popping the last remaining back-stack entry. Permission results are passed on to the fragment in
 * the container only when the top back-stack entry is named "RegisterFragment".
 */
package com.melvolin.celebi.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.melvolin.celebi.R;
import com.melvolin.celebi.ui.fragments.HomeFragment;
import com.melvolin.celebi.ui.fragments.RegisterFragment;
import com.melvolin.celebi.utils.FragmentUtil;

/**
 * This activity will place iniside of main container, fragments
 */

public class HomeActivity extends FragmentActivity {
    private GoogleApiClient googleApiClient;

    /**
     * The bottom entry is never popped. With a count of 2 the default back handling runs, and with
     * 1 or 0 the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        new HomeFragment();
        FragmentUtil.clearHistoryAndAddFragment(HomeActivity.this, R.id.home_container, "HomeFragment", HomeFragment.newInstance());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The count check keeps getBackStackEntryAt from being called with -1 on an empty stack.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            if (tag.equals("RegisterFragment")) {
                // The cast to RegisterFragment depends on the top entry's name matching the
                // fragment actually shown in home_container.
                RegisterFragment currentFragment = (RegisterFragment) getSupportFragmentManager().findFragmentById(R.id.home_container);
                currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
