/*
 * Shows news categories as pages of a ViewPager, inflating a fresh page view for each position the
 * pager asks for. instantiateItem adds that view to the container and returns the view itself as
 * the page key, which is why isViewFromObject compares identity and destroyItem removes the same
 * view. Tapping a page's background opens either the category detail or, for a category keyed as a
 * single route, that route's detail.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.NewsCategoryEntity;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.NavigationUtil;

import java.util.ArrayList;

public class CategoryPagerAdapter extends PagerAdapter {
    /**
     * Not copied, so changes made by the caller show up only after the pager is told through
     * notifyDataSetChanged.
     */
    private ArrayList<NewsCategoryEntity> categoryList;
    private LayoutInflater layoutInflater;
    private Activity activity;


    public CategoryPagerAdapter(@NonNull Activity activity,
                                ArrayList<NewsCategoryEntity> categoryList) {
        this.activity = activity;
        this.categoryList = categoryList;
        this.layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The view has to be added to the container here, since the pager expects instantiateItem to
     * attach the page itself.
     */
    private View getLastRoutesView(@NonNull ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.page_news_category, container, false);
        container.addView(view);

        final NewsCategoryEntity category = categoryList.get(position);
        CustomTextView txt_category_title = (CustomTextView) view.findViewById(R.id.txt_category_title);
        txt_category_title.setText(category.getTitle());

        CustomTextView txt_route_count = (CustomTextView) view.findViewById(R.id.txt_route_count);
        // The route count is filled into the category_pager_routes_count string resource, so that
        // resource must have a matching format placeholder.
        txt_route_count.setText(String.format(activity.getString(R.string.category_pager_routes_count),
                category.getRouteCount()));

        ImageView img_category_bg = (ImageView) view.findViewById(R.id.img_category_bg);

        img_category_bg.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Categories keyed "SINGLE_ROUTE" skip the category screen and open the one route
                // by its id; all others open the category detail with the fixed type "news".
                if (!category.getKey().equals("SINGLE_ROUTE"))
                    NavigationUtil.goCategoryDetail(activity, "news", String.valueOf(category.getId()),
                            category.getTitle(), category.getImageUrl(), category.getRouteCount());
                else
                    NavigationUtil.goRouteDetail(activity, String.valueOf(category.getId()));
            }
        });

        // Glide first shows the same image at half size as a thumbnail, then swaps in the full
        // image once it is loaded.
        Glide.with(activity).load(category.getImageUrl()).
                thumbnail(0.5f).into(img_category_bg);

        return view;
    }

    @Override
    public int getCount() {
        return categoryList != null ? categoryList.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return getLastRoutesView(container, position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view, so identity is enough to tell which view belongs
        // to which page.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
