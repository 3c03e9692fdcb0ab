/*
 * Shows completed routes in a RecyclerView. Each row shows the route's title in the current
 * language, photo and venue counts, elapsed time and cover image. Tapping a row opens the
 * completed travel page, passing the route, userId, isOwner and the formatted duration, and logs
 * an analytics event. The base class's emptyAdded, errorAdded and loadingAdded flags turn rows
 * into an empty message, an error row or a progress row; clearItems resets all three along with
 * the list.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.DateEntity;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.RouteLangEntity;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;

import java.util.Locale;

public class CompletedTravelListAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    private RouteList routeList;
    /**
     * Passed unchanged to the completed travel page on each row tap.
     */
    private boolean isOwner;
    private int userId;
    /**
     * String resource id shown by the empty row; set through setEmptyMessage.
     */
    private int emptyMessage;

    public CompletedTravelListAdapter(Activity activity, RouteList routeList, int userId,
                                      boolean isOwner) {
        this.routeList = routeList;
        this.activity = activity;
        this.isOwner = isOwner;
        this.userId = userId;
    }

    @Override
    public void addItem() {
        add(new RouteEntity());
    }

    @Override
    public <T> void add(T item) {
        // Appends without calling any notify method.
        routeList.add((RouteEntity) item);
    }

    @Override
    public <T> void addAll(@Nullable T item) {
        if (item != null) {
            RouteList routeList = (RouteList) item;
            for (RouteEntity entity : routeList) {
                add(entity);
            }
        }
    }

    @Override
    public void clearItems() {
        // The flags are reset together with the list, so a reused adapter does not keep showing an
        // empty, error or loading row.
        loadingAdded = false;
        errorAdded = false;
        emptyAdded = false;
        routeList.clear();
    }

    public void setEmptyMessage(int emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 gets the route layout and type 1 the empty layout. Every other type gets the
        // error layout, and type 1 and the others share EmptyVH.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.item_completed_travel_list, parent, false);
            holder = new RouteListVH(itemView);
        } else if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.item_empty_view, parent, false);
            holder = new EmptyVH(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.item_error_view, parent, false);
            holder = new EmptyVH(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final RouteEntity route = routeList.get(position);
                // Rows whose route is null or has id 0 are left unbound.
                if (route == null || route.getId() == 0) {
                    return;
                }
                // Picks the RouteLangEntity matching the current language from the route's
                // language entries and shows its title.
                RouteLangEntity routeLangEntity = SupportUtil.getRouteInfoByLanguage(route.getRouteLang());
                ((RouteListVH) holder).routeName.setText(routeLangEntity.getTitle());
                ((RouteListVH) holder).photoCount.setText(String.valueOf(route.getTotalImageCount()));
                ((RouteListVH) holder).venuesCount.setText(String.valueOf(route.getTotalVenueCount()));
                // Splits the time between start and finish into days, hours and minutes.
                final DateEntity duration = SupportUtil.calculateBetweenTime(route.getStartDate(), route
                        .getFinishDate());
                // Fills R.string.duration_type with day, hour and minute using the default locale.
                // The same text is reused as the argument for the completed travel page.
                final String durationText = String.format(Locale.getDefault(), activity
                                .getString(R.string.duration_type), duration.getDay(), duration.getHour(),
                        duration.getMinute());
                ((RouteListVH) holder).spentTime.setText(durationText);
                Glide.with(activity).load(route.getImage().getImageUrl())
                        .into(((RouteListVH) holder).routeImage);
                ((RouteListVH) holder).routeLayout.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Opens the page, then logs the event.
                        NavigationUtil.goCompletedTravelPage(activity, route, userId, isOwner, durationText);
                        FirebaseLogUtil.event("completed_travel_clicked");
                    }
                });
                break;
            // The empty row reuses the error layout, with the marker icon and the message set
            // through setEmptyMessage.
            case 1:
                ((EmptyVH) holder).progressView.setVisibility(View.GONE);
                ((EmptyVH) holder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH) holder).icon.setImageResource(R.drawable.ic_marker_check_grey600_48dp);
                ((EmptyVH) holder).emptyMessage.setText(emptyMessage);
                break;
            // Loading row: hides the error part and shows progress.
            case 3:
                ((EmptyVH) holder).errorLayout.setVisibility(View.GONE);
                ((EmptyVH) holder).progressView.setVisibility(View.VISIBLE);
                break;
            case 2:
                ((EmptyVH) holder).progressView.setVisibility(View.GONE);
                ((EmptyVH) holder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH) holder).icon.setImageResource(R.drawable.ic_retry);
                ((EmptyVH) holder).emptyMessage.setText(R.string.completed_route_list_error);
                break;
        }
    }

    // View types: 0 route, 1 empty, 2 error, 3 loading
    @Override
    public int getItemViewType(int position) {
        // A null list or an errorAdded last row gives 2. Otherwise emptyAdded turns every position
        // into 1, not just the last. Example: with 3 routes and only loadingAdded set, position 2
        // gives 3 and positions 0 and 1 give 0.
        return (routeList == null || (position == routeList.size() - 1 && errorAdded)) ? 2 : emptyAdded ?
                1 : ((position == routeList.size() - 1 && loadingAdded) ? 3 : 0);
    }

    @Override
    public int getItemCount() {
        return routeList != null ? routeList.size() : 0;
    }

    @Override
    public void removeLastItem() {
        if (routeList != null) {
            if (routeList.size() == 0) {
                return;
            }
            // Removes only the last entry, and only when getItem returns a non-null element there.
            int position = routeList.size() - 1;
            RouteEntity item = getItem(position);
            if (item != null) {
                routeList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    @Nullable
    public <T> T getItem(int position) {
        // Returns null for a null or empty list; otherwise it casts the element to the caller's
        // type T without a check.
        if (routeList != null && routeList.size() > 0) {
            return (T) routeList.get(position);
        }
        return null;
    }

    @Override
    public void setItemListener(ItemListener listener) {

    }

    @Override
    public void setErrorListener(ErrorListener listener) {

    }

    /**
     * Looks up the route row's views once when the holder is created.
     */
    private static class RouteListVH extends RecyclerView.ViewHolder {
        @NonNull
        final CustomTextView photoCount;
        @NonNull
        final ImageView routeImage;
        @NonNull
        final CustomTextView spentTime;
        @NonNull
        final CustomTextView venuesCount;
        @NonNull
        final CustomTextView routeName;
        @NonNull
        final RelativeLayout routeLayout;

        RouteListVH(@NonNull View itemView) {
            super(itemView);
            photoCount = itemView.findViewById(R.id.txt_route_photo_count);
            routeImage = itemView.findViewById(R.id.img_route_bg);
            spentTime = itemView.findViewById(R.id.txt_spent_time);
            venuesCount = itemView.findViewById(R.id.txt_venues_count);
            routeName = itemView.findViewById(R.id.txt_route_name);
            routeLayout = itemView.findViewById(R.id.ly_route);
        }
    }
}
