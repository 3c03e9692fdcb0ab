/*
 * Lists a user's travel routes, each row showing the title, the elapsed time since start, the
 * completion percentage with a progress bar and a background image loaded through Glide. Besides
 * route rows, it draws status rows driven by the inherited loadingAdded, errorAdded and emptyAdded
 * flags: an empty message, an error with a retry icon, or a loading spinner. getItemViewType picks
 * the row type and onBindViewHolder fills it. Callers fill the list through add, addAll and
 * addItem, and can drop a trailing status row with removeLastItem. clearItems resets the flags
 * together with the list. Tapping a route opens one of two travel screens depending on isOwner,
 * then logs an analytics event.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.RequestManager;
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

public class TravelListAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    private RequestManager glide;
    /**
     * Decides which travel page a tap opens; only the owner's page also receives the row position.
     */
    private boolean isOwner;

    private int userId;
    private RouteList routeList;
    /**
     * String resource id shown in the empty row; it must be set before an empty row binds.
     */
    private int emptyMessage;

    public TravelListAdapter(Activity context, RequestManager glide, RouteList routeList,
                             boolean isOwner, int userId) {
        this.routeList = routeList;
        this.activity = context;
        this.userId = userId;
        this.isOwner = isOwner;
        this.glide = glide;
    }

    public void setEmptyMessage(int emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    /**
     * The cast means only RouteEntity values may be passed; any other type throws
     * ClassCastException.
     */
    @Override
    public <T> void add(T mc) {
        routeList.add((RouteEntity) mc);
    }

    @Override
    public <T> void addAll(@Nullable T mcList) {
        if (mcList != null) {
            // Expects a RouteList; null is ignored, and each entry goes through add one at a time.
            for (RouteEntity mc : (RouteList) mcList) {
                add(mc);
            }
        }
    }

    @Override
    public void addItem() {
        // Appends a blank entry that serves as the extra slot for a status row such as loading or
        // error. Route binding skips entries whose id is 0.
        add(new RouteEntity());
    }

    @Override
    public void clearItems() {
        // The flags are reset along with the list so that stale status rows cannot survive into a
        // reload.
        loadingAdded = false;
        errorAdded = false;
        emptyAdded = false;
        routeList.clear();
    }

    @Override
    @Nullable
    public <T> T getItem(int position) {
        if((routeList != null) && (routeList.size() > 0)) {
            // Unchecked cast to whatever type the caller expects; an empty or null list yields
            // null.
            return (T)routeList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if(routeList != null) {
            return routeList.size();
        }
        return 0;
    }

    // 0: route, 1: empty, 2: error, 3: loading
    @Override
    public int getItemViewType(int position) {
        // Checks run in this order: a null list, or the last position while errorAdded is set,
        // gives 2. Otherwise emptyAdded turns every position into 1. Then the last position while
        // loadingAdded is set gives 3, and anything else is 0. For example, with five entries and
        // loadingAdded set, position 4 is 3 and position 3 is 0.
        return (((routeList == null) || ((position == routeList.size() - 1) && errorAdded)) ? 2 :
                (this.emptyAdded ? 1 : ((position == routeList.size() - 1) &&  (this.loadingAdded)) ? 3 : 0));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final RouteEntity routeEntity = routeList.get(position);
                final RouteLangEntity routeLang = SupportUtil.getRouteInfoByLanguage(routeEntity.getRouteLang());
                // Placeholder entries with id 0 fall through here and bind nothing, leaving the
                // recycled row as it was.
                if((routeEntity != null) && (routeEntity.getId() != 0)) {
                    RouteListVH holder1 = (RouteListVH) holder;
                    holder1.routeName.setText(routeLang.getTitle());
                    // The elapsed time since the start date is split into days, hours and minutes,
                    // which fill the duration_type format.
                    DateEntity activeTimes = SupportUtil.calculateBetweenTime(routeEntity.getStartDate());

                    String activeTime = String.format(Locale.getDefault(), activity.getString(R.string.duration_type),
                            activeTimes.getDay(),
                            activeTimes.getHour(),
                            activeTimes.getMinute());
                    holder1.activeTime.setText(activeTime);
                    int allPlaceCount = routeEntity.getTotalVenueCount();
                    int completedCount = routeEntity.getCompletedVenueCount();
                    double percentage = 0;
                    if(allPlaceCount != 0) {
                        // Integer arithmetic truncates before the value reaches the double. For
                        // example, 3 of 8 venues gives 300 / 8 = 37, and the bar shows the same
                        // 37.
                        percentage = (100 * completedCount) / allPlaceCount;
                        holder1.completionPercentage.setText(String.format(activity.getString(R.string.comp_percentage),
                                        (int) percentage));

                    } else {
                        // With no venues, the text is a bare "0" without the percentage format,
                        // and the bar stays at 0.
                        holder1.completionPercentage.setText("0");
                    }
                    holder1.progressBar.setProgress((int) percentage);
                    glide.load(routeEntity.getImage().getImageUrl())
                            .into(holder1.background);
                    holder1.routeLayout.setTag(position);
                    holder1.routeLayout.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            Log.d("RouteId", routeEntity.getId() + "");
                            // The position is the one captured at bind time, not re-read when the
                            // tap happens.
                            Log.d("Position", position + "");
                            if (isOwner) {
                                NavigationUtil.goTravelPage(activity, routeEntity.getImage().getImageUrl(), userId,
                                        routeLang.getTitle(), String.valueOf(routeEntity.getId()),
                                        String.valueOf(routeEntity.getTravelId()), position,
                                        routeEntity.getCompletedVenueCount(),
                                        routeEntity.getTotalDistance(), routeEntity.getStartDate());
                            } else {
                                NavigationUtil.goAnotherTravelPage(activity, routeEntity.getImage().getImageUrl(), userId,
                                        routeLang.getTitle(), String.valueOf(routeEntity.getId()),
                                        String.valueOf(routeEntity.getTravelId()),
                                        routeEntity.getCompletedVenueCount(),
                                        routeEntity.getTotalDistance(), routeEntity.getStartDate());
                            }
                            // The analytics event is logged after navigation for both owner and
                            // non-owner taps.
                            FirebaseLogUtil.event("travel_detail_clicked");
                        }
                    });
                }
                break;
            case 1:
                // Empty row: the spinner is hidden and the message comes from setEmptyMessage.
                EmptyVH emptyVH1 = (EmptyVH) holder;
                emptyVH1.progressView.setVisibility(View.GONE);
                emptyVH1.errorLayout.setVisibility(View.VISIBLE);
                emptyVH1.icon.setImageResource(R.drawable.ic_directions_grey600_48dp);
                emptyVH1.emptyMessage.setText(emptyMessage);
                break;
            case 2:
                // Error row: the same holder layout with a retry icon and a fixed error string.
                EmptyVH emptyVH2 = (EmptyVH) holder;
                emptyVH2.progressView.setVisibility(View.GONE);
                emptyVH2.errorLayout.setVisibility(View.VISIBLE);
                emptyVH2.icon.setImageResource(R.drawable.ic_retry);
                emptyVH2.emptyMessage.setText(R.string.completed_route_list_error);
                break;
            case 3:
                // Loading row: only the spinner is visible.
                EmptyVH emptyVH3 = (EmptyVH) holder;
                emptyVH3.errorLayout.setVisibility(View.GONE);
                emptyVH3.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == 0) {
            view = layoutInflater.inflate(R.layout.item_continuning_route_list, parent, false);
            viewHolder = new RouteListVH(view);
        } else if (viewType == 1) {
            view = layoutInflater.inflate(R.layout.item_empty_view, parent, false);
            viewHolder = new EmptyVH(view);
        } else {
            view = layoutInflater.inflate(R.layout.item_error_view, parent, false);
            viewHolder = new EmptyVH(view);
        }
        return viewHolder;
    }

    /**
     * Listeners are accepted and ignored, so no error or item callbacks fire from this adapter.
     */
    @Override
    public void setErrorListener(ErrorListener listener) { }

    @Override
    public void setItemListener(ItemListener listener) { }

    /**
     * Removes one route and tells the RecyclerView, so only that row animates out; an empty or
     * null list is a no-op.
     */
    public void removeItem(int position) {
        if(routeList != null) {
            if(routeList.size() == 0) {
                return;
            }
            RouteEntity item = getItem(position);
            if(item != null) {
                routeList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Drops the trailing entry, such as the blank slot added for a loading or error row, and
     * notifies only that position.
     */
    @Override
    public void removeLastItem() {
        if(routeList != null) {
            if(routeList.size() == 0) {
                return;
            }
            int position = routeList.size() - 1;
            RouteEntity item = getItem(position);
            if(item != null) {
                routeList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Holds the views of one item_continuning_route_list row, looked up once when the holder is
     * created.
     */
    private static class RouteListVH extends RecyclerView.ViewHolder {
        @NonNull
        final CustomTextView activeTime;
        @NonNull
        final ImageView background;
        @NonNull
        final CustomTextView routeName;
        @NonNull
        final CustomTextView completionPercentage;
        @NonNull
        final ProgressBar progressBar;
        @NonNull
        final RelativeLayout routeLayout;

        RouteListVH(@NonNull View view) {
            super(view);

            activeTime = view.findViewById(R.id.txt_route_active_time);
            background = view.findViewById(R.id.img_route_bg);
            routeName = view.findViewById(R.id.txt_route_name);
            completionPercentage = view.findViewById(R.id.txt_comp_percentage);
            progressBar = view.findViewById(R.id.prg_percentage);
            routeLayout = view.findViewById(R.id.ly_route);
        }
    }
}
