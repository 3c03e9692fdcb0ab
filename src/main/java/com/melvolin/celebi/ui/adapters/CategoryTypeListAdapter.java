/*
 * Lists route types of one category in a RecyclerView, each row showing counts, a background image
 * and a strip of recent follower avatars. The Glide RequestManager and the category type string
 * are supplied by the caller and reused for every row, the type being passed on when a row is
 * tapped. onBindViewHolder clears and rebuilds the avatar strip on every bind, adding at most four
 * 30dp avatars plus a badge for the remaining follower count. addItem and clearItems change the
 * backing list without notifying the RecyclerView, so callers must send the change notification
 * themselves.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.RouteTypeEntity;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.NavigationUtil;

import java.util.ArrayList;

public class CategoryTypeListAdapter extends RecyclerView.Adapter<CategoryTypeListAdapter.CategoryTypeVH> {
    private String categoryType;
    /**
     * Shared request manager, so image loads follow the lifecycle of whatever it was created for.
     */
    private RequestManager glide;
    private RouteTypeList items;
    private Activity activity;


    public CategoryTypeListAdapter(Activity context, RequestManager glide, String categoryType,
                                   RouteTypeList items) {
        this.activity = context;
        this.items = items;
        this.categoryType = categoryType;
        this.glide = glide;
    }

    public void addItem(RouteTypeEntity item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Null is returned only for a null or empty list; a position out of range on a non-empty list
     * makes the list's get throw.
     */
    @Nullable
    public RouteTypeEntity getItem(int position) {
        if (items != null && items.size() > 0)
            return this.items.get(position);

        return null;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The default adapter id is used, so rows have no stable ids.
        return super.getItemId(position);
    }

    /**
     * Returns the live backing list itself, so changes made through it take effect without any
     * notify call.
     */
    public ArrayList<RouteTypeEntity> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryTypeVH itemHolder, int i) {
        // If the row layout has no R.id.item view, nothing is bound and the holder keeps whatever
        // it showed before.
        if (itemHolder.itemContainer == null)
            return;

        final RouteTypeEntity type = items.get(i);

        if (type == null)
            return;

        final UserList lastFollowUsers = type.getLastFollowUsers();
        itemHolder.typeName.setText(type.getTypeName());
        itemHolder.reviewCount.setText(String.valueOf(type.getCommentCount()));
        itemHolder.routeCount.setText(String.valueOf(type.getRouteCount()));
        itemHolder.followerCount.setText(String.valueOf(type.getFollowCount()));
        glide.load(type.getTypeImage()).into(itemHolder.typeImage);

        // Each bind attaches a new listener holding this row's final type, and the click is also
        // logged as a category_detail_clicked event with the type id.
        itemHolder.itemView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                NavigationUtil.goCategoryDetail(activity, categoryType, String.valueOf(type.getId()),
                        type.getTypeName(), type.getTypeImage(), type.getRouteCount());

                FirebaseLogUtil.event("category_detail_clicked", "type_id", String.valueOf(type.getId()));
            }
        });

        // recycled holders still contain the avatars of the previous item
        itemHolder.userContainer.removeAllViews();

        // With no follower list the strip stays empty, since it was cleared just above.
        if (lastFollowUsers == null)
            return;

        // A follow count above four always reserves five slots: four avatars and one badge. For
        // example, a count of 12 gives avatars for users 0 to 3 and a badge for 8 more, so the
        // list must then hold at least four users.
        int userCount = type.getFollowCount() > 4 ? 5 : lastFollowUsers.size();

        for (int j = 0; j < userCount; j++) {
            View view;

            // Slot 4 is reached only when five slots were reserved, so it becomes the overflow
            // badge rather than an avatar.
            if (j != 4) {
                ImageView img = new ImageView(activity);
                view = img;
                // 30dp is converted to pixels with the screen density, for example 60px at a
                // density of 2.0; the 10 right margin is in raw pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics()));
                layoutParams.setMargins(0, 0, 10, 0);

                img.setLayoutParams(layoutParams);
                img.setScaleType(ImageView.ScaleType.FIT_XY);

                glide.load(lastFollowUsers.get(j).getProfileImageUrl()).apply(new RequestOptions().
                        placeholder(R.drawable.profile_bg)).
                        apply(RequestOptions.circleCropTransform()).into(img);
            } else {
                // Inflated with no parent, so the layout's own root parameters are dropped and the
                // explicit 30dp square set next takes their place.
                view = activity.getLayoutInflater().inflate(R.layout.item_card_route_type, null);
                view.setLayoutParams(new LinearLayout.LayoutParams((int)
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                                activity.getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                                activity.getResources().getDisplayMetrics())));

                CustomTextView status = (CustomTextView) view.findViewById(R.id.txt_route_type);
                status.setGravity(Gravity.CENTER);
                // The badge counts the followers not shown as the four avatars, for example 9
                // followers give 5.
                int followCount = type.getFollowCount() - 4;
                String strFollowCount = String.format(activity.getString(R.string.category_type_follower_count),
                        followCount);
                status.setText(strFollowCount);
                status.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.route_type_user_bg));
                status.setTextColor(ContextCompat.getColor(activity, R.color.white));
                // The dimension is already in pixels, so COMPLEX_UNIT_PX stops the text size from
                // being scaled a second time.
                status.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (float) activity.getResources().getDimensionPixelSize(R.dimen.category_type_user_text_size));
            }

            itemHolder.userContainer.addView(view);
        }
    }

    @Override
    @NonNull
    public CategoryTypeVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_route_type_category_list, parent, false);
        return new CategoryTypeVH(view);
    }

    public void setItemListener(ItemListener itemListener) {
        // Do nothing
    }

    /**
     * Holds one row's views, looked up once when the holder is created and reused on every later
     * bind.
     */
    static class CategoryTypeVH extends RecyclerView.ViewHolder {
        final View itemContainer;
        @NonNull
        final CustomTextView typeName;
        @NonNull
        final CustomTextView routeCount;
        @NonNull
        final CustomTextView reviewCount;
        @NonNull
        final CustomTextView followerCount;
        @NonNull
        final ImageView typeImage;
        @NonNull
        final LinearLayout userContainer;


        CategoryTypeVH(@NonNull View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.item);
            typeName = (CustomTextView) itemView.findViewById(R.id.txt_route_type_name);
            routeCount = (CustomTextView) itemView.findViewById(R.id.txt_route_count);
            reviewCount = (CustomTextView) itemView.findViewById(R.id.txt_route_review);
            followerCount = (CustomTextView) itemView.findViewById(R.id.txt_route_followers);
            typeImage = (ImageView) itemView.findViewById(R.id.img_route_type_bg);
            // Avatars and the badge are added to this container in code, so it needs no children
            // in the layout.
            userContainer = (LinearLayout) itemView.findViewById(R.id.ly_type_user_container);
        }
    }


    private interface ItemListener {
        void onItemClick(RouteEntity route);
    }
}
