/*
 * Supplies tutorial pages to a ViewPager, one per entry in the titles array, each showing a title,
 * a description and, for positions 0 to 4, a large and a small icon. Pages are inflated from
 * page_start_tutorial, added to the container in instantiateItem and removed again in destroyItem.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolin.celebi.R;
import com.melvolin.celebi.ui.views.CustomTextView;

public class TutorialPagerAdapter extends PagerAdapter {

    @Nullable
    private String[] titles;
    @Nullable
    private String[] descriptions;
    private Activity activity;

    /**
     * If either array is null, both become empty arrays, so the pager shows no pages. Otherwise
     * the arrays are kept as given, and descriptions must be at least as long as titles, because
     * both are read at the same position.
     */
    public TutorialPagerAdapter(@Nullable String[] titles, @Nullable String[] descriptions, Activity activity) {
        if(titles != null && descriptions != null) {
            this.titles = titles;
            this.descriptions = descriptions;
        } else {
            this.titles = new String[0];
            this.descriptions = new String[0];
        }
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View contentView = activity.getLayoutInflater().inflate(R.layout.page_start_tutorial, container, false);

        String title;
        String description;
        title = titles[position];
        description = descriptions[position];

        // A null title returns the blank inflated layout without adding it to the container or
        // filling any of its views.
        if(title == null) {
            return contentView;
        }

        final CustomTextView titleView = (CustomTextView) contentView.findViewById(R.id.txt_tutorial_title);
        titleView.setText(title);
        final CustomTextView descriptionView = (CustomTextView) contentView.findViewById(R.id.txt_description);
        descriptionView.setText(description);

        ImageView iconView = (ImageView) contentView.findViewById(R.id.img_icon);
        ImageView iconSmallView = (ImageView) contentView.findViewById(R.id.img_icon_small);
        int iconId;
        // Icons are fixed by position: 0 to 4 each get their own large and small pair, and any
        // later page keeps the backgrounds set in the layout.
        switch (position) {
            case 0:
                iconView.setBackgroundResource(R.drawable.ic_tutorial_discover);
                iconId = R.drawable.ic_tutorial_discover_small;
                iconSmallView.setBackgroundResource(iconId);
                break;
            case 1:
                iconView.setBackgroundResource(R.drawable.ic_tutorial_seek);
                iconId = R.drawable.ic_tutorial_seek_small;
                iconSmallView.setBackgroundResource(iconId);
                break;
            case 2:
                iconView.setBackgroundResource(R.drawable.ic_tutorial_route);
                iconId = R.drawable.ic_tutorial_route_small;
                iconSmallView.setBackgroundResource(iconId);
                break;
            case 3:
                iconView.setBackgroundResource(R.drawable.ic_tutorial_leaderboard);
                iconId = R.drawable.ic_tutorial_leaderboard_small;
                iconSmallView.setBackgroundResource(iconId);
                break;
            case 4:
                iconView.setBackgroundResource(R.drawable.ic_tutorial_profile);
                iconId = R.drawable.ic_tutorial_profile_small;
                iconSmallView.setBackgroundResource(iconId);
                break;
        }

        container.addView(contentView);
        return contentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object objectView) {
        // The cast requires the root view of page_start_tutorial to be a LinearLayout; any other
        // root throws ClassCastException here.
        container.removeView((LinearLayout) objectView);
    }
}
