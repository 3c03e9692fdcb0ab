/*
 * Shows a cancelable dialog with a tab bar and a ViewPager of notification pages, opening on the
 * page index given to the constructor. Tabs and pages are kept in step: choosing a tab moves the
 * pager, and settling on a page selects its tab. Opening the page at index 1 does four things: it
 * reloads the adapter's request list, clears the user's seen flag, switches that tab back to its
 * plain icon and broadcasts a local "pushNotification" intent with Seen set to true. The back
 * image closes the dialog.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.adapters.NotificationPagerAdapter;
import com.melvolin.celebi.ui.views.CustomTabLayout;
import com.melvolin.celebi.utils.FragmentUtil;

public class NotificationDialog
{
    private static final String TAG = NotificationDialog.class.toString();

    private Activity activity;
    private Dialog dialog;
    /**
     * Index of the page to open; it is applied 100 ms after the adapter is attached.
     */
    private int page;

    private ViewPager viewPager;

    public NotificationDialog(Activity activity, int page) {
        this.activity = activity;
        this.page = page;
        init();
    }

    private void init() {

        dialog = new Dialog(activity, R.style.AppTheme_Dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AppTheme_Dialog;
        dialog.setContentView(R.layout.dialog_notification);
        dialog.setCancelable(true);

        CustomTabLayout tabLayout = dialog.findViewById(R.id.tab_notification);
        viewPager = dialog.findViewById(R.id.vp_notification);

        NotificationPagerAdapter pagerAdapter = new NotificationPagerAdapter(activity);
        viewPager.setAdapter(pagerAdapter);
        // This runs after the page listener below has been registered, so opening at index 1 goes
        // through the same refresh and seen-flag reset as swiping there.
        viewPager.postDelayed(() -> viewPager.setCurrentItem(page), 100);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Selecting the matching tab keeps the tab bar in step when the user swipes
                // instead of tapping.
                tabLayout.getTabAt(position).select();
                if (position == 1)
                {
                    pagerAdapter.getRequestList();
                    // A seen value of 0 means the pending requests have been viewed; the check
                    // near the end of init() treats 1 as unseen.
                    App.getUser_2().setSeen(0);
                    tabLayout.getTabAt(1).setIcon(R.drawable.ic_account_multiple_plus_white_36dp);
                    Intent intent = new Intent("pushNotification");
                    intent.putExtra("Seen", true);
                    // The intent is sent through LocalBroadcastManager, so only receivers inside
                    // this app get it.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab)
            {
                int position = tab.getPosition();
                // Smooth-scrolls to the tapped tab's page, which in turn fires onPageSelected
                // above.
                viewPager.setCurrentItem(position, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        // While the user's seen flag is 1, the requests tab shows the active icon until page 1 is
        // opened.
        if (App.getUser_2().getSeen() == 1)
        {
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_account_plus_active);
        }

        ImageView imgButtonBack = dialog.findViewById(R.id.img_button_back);
        imgButtonBack.setOnClickListener(new OnOneClickListener()
        {
            @Override
            public void onOneClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    public void show ()
    {
        // Returns without showing anything when FragmentUtil reports the activity as down.
        if (FragmentUtil.isActivityDown(activity))
            return;

        dialog.show();
    }
}
