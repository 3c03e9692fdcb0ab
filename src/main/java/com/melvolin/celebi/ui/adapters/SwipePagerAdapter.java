/*
 * Builds the pages of an intro pager from two parallel title arrays, one page per big title. Each
 * page inflates layout_start, fills in the big title and subtitle, and picks a background by
 * position. The page view itself is the key object the pager tracks. If either array is null, both
 * become empty and the pager has no pages.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melvolin.celebi.R;
import com.melvolin.celebi.ui.views.CustomTextView;

public class SwipePagerAdapter extends PagerAdapter {
    private Activity activity;
    @Nullable
    private String[] bigTitles;
    @Nullable
    private String[] subTitles;

    public SwipePagerAdapter(@Nullable String[] bigTitles, @Nullable String[] subTitles, Activity activity) {
        // Both arrays are kept or both are dropped; subTitles must be at least as long as
        // bigTitles, because getCount reads only bigTitles.
        if (bigTitles != null && subTitles != null) {
            this.bigTitles = bigTitles;
            this.subTitles = subTitles;
        } else {
            this.bigTitles = new String[0];
            this.subTitles = new String[0];
        }
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return bigTitles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View itemView = activity.getLayoutInflater().inflate(R.layout.layout_start, container, false);

        String bigTitle = bigTitles[position];
        String subTitle = subTitles[position];
        // A null title returns the inflated view without text, without a background and without
        // adding it to the container.
        if (bigTitle == null) {
            return itemView;
        }
        CustomTextView big_title = itemView.findViewById(R.id.big_title);
        big_title.setText(bigTitle);
        CustomTextView sub_title = itemView.findViewById(R.id.sub_title);
        sub_title.setText(subTitle);

        LinearLayout layout_home = itemView.findViewById(R.id.layout_home);
        // Only the first three positions get their own backgrounds; later pages keep the layout's
        // default.
        switch (position) {
            case 0:
                layout_home.setBackgroundResource(R.drawable.startbg);
                break;
            case 1:
                layout_home.setBackgroundResource(R.drawable.startbg2);
                break;
            case 2:
                layout_home.setBackgroundResource(R.drawable.startbg3);
                break;
        }
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {

        // The cast requires the root of layout_start to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
