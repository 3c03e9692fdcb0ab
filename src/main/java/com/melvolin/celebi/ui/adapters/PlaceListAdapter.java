/*
 * Shows a list of venues in a RecyclerView, with status rows for loading, empty and error states
 * that take the same row slots as the venues. Callers fill the backing VenueList through addAll,
 * add and addItem, and set status flags inherited from the base adapter. getItemViewType reads
 * those flags and the list size to pick a row type, onCreateViewHolder inflates a layout for that
 * type, and onBindViewHolder fills it. Tapping a venue row hands that row's VenueEntity to the
 * ItemClickListener, and tapping the retry icon on the error row calls the ErrorListener.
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

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.ItemClickListener;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.ui.views.CustomTextView;

import java.util.List;

public class PlaceListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Backing list shared with the caller; the adapter reads and changes it directly, and its size
     * is the row count.
     */
    private VenueList venueList;
    private Activity activity;
    private ItemClickListener listener;

    /**
     * Drawable and string resource ids shown on the empty row; both stay 0 until setEmptyIcon and
     * setEmptyMessage are called.
     */
    private int emptyIcon;
    private int emptyMessage;
    private ErrorListener errorListener;

    public PlaceListAdapter(Activity activity, VenueList venueList, ItemClickListener listener) {
        this.venueList = venueList;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public <T> void addAll(@Nullable T result) {
        if (result != null) {
            List<VenueEntity> venueList = (List<VenueEntity>) (List) result;
            for (VenueEntity venue : venueList) {
                add(venue);
            }
        }
    }

    @Override
    public void addItem() {
        add(new VenueEntity());
    }

    @Override
    public <T> @Nullable T getItem(int position) {
        // Returns null when the list is null or empty; otherwise the element is cast to whatever
        // type the caller expects.
        T item = null;
        if (venueList != null) {
            if (venueList.size() > 0) {
                item = (T) venueList.get(position);
            }
        }
        return item;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (venueList != null) {
            count = venueList.size();
        }
        return count;
    }

    // 0 = item, 1 = empty, 2 = error, 3 = loading
    @Override
    public int getItemViewType(int position) {
        int type;
        // A null or empty list maps to the error row, ahead of every flag check. Otherwise the
        // last position becomes the error row when errorAdded is set, or the loading row when
        // loadingAdded is set, and emptyAdded turns every other position into the empty row. For
        // example, with three entries and loadingAdded set, positions 0 and 1 are venues and
        // position 2 is the loading row.
        if (venueList == null || venueList.size() == 0 || (position == venueList.size() - 1 && errorAdded)) {
            type = 2;
        } else if (position == venueList.size() - 1 && loadingAdded) {
            type = 3;
        } else if (emptyAdded) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                VenueEntity venue = venueList.get(position);
                final VenueVH holder = (VenueVH) viewHolder;
                holder.venueName.setText(venue.getTitle());
                holder.venueAddress.setText(venue.getAddress());
                // The tag carries the venue to the click handler, which reads it back with getTag
                // instead of capturing the position.
                holder.itemView.setTag(venue);

                // Glide loads the venue icon and shows a half-resolution thumbnail first.
                Glide.with(activity)
                        .load(venue.getIconUrl())
                        .thumbnail(.5f)
                        .into(holder.venueIcon);

                holder.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        listener.onClick(v.getTag());
                    }
                });
                break;
            case 3:
                // Loading and error rows share one holder type; here only the progress view is
                // shown.
                final EmptyVH loadingVH = (EmptyVH) viewHolder;
                loadingVH.errorLayout.setVisibility(View.GONE);
                loadingVH.progressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                final EmptyVH emptyVH = (EmptyVH) viewHolder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                emptyVH.icon.setImageResource(emptyIcon);
                emptyVH.emptyMessage.setText(emptyMessage);
                break;
            case 2:
                final EmptyVH errorVH = (EmptyVH) viewHolder;
                errorVH.progressView.setVisibility(View.GONE);
                errorVH.errorLayout.setVisibility(View.VISIBLE);
                errorVH.icon.setImageResource(R.drawable.ic_retry);
                errorVH.emptyMessage.setText(R.string.venue_list_error);
                // The retry click calls the ErrorListener, so setErrorListener must have been
                // called before this row can be tapped.
                errorVH.icon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        errorListener.OnClick();
                    }
                });
                break;
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                               int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Types 2 and 3 both get the error layout, which holds the progress view and the error
        // layout that the bind step toggles.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_place_list, parent, false);
            viewHolder = new VenueVH(view);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.item_empty_view, parent, false);
            viewHolder = new EmptyVH(view);
        } else {
            view = inflater.inflate(R.layout.item_error_view, parent, false);
            viewHolder = new EmptyVH(view);
        }
        return viewHolder;
    }

    /**
     * Removes the venue at the given position only when the list exists, is not empty and holds a
     * non-null entry there, then sends both a removal notice and a full refresh.
     */
    public void remove(int position) {
        if (venueList != null) {
            if (venueList.size() == 0) {
                return;
            }
            VenueEntity venue = getItem(position);
            if (venue != null) {
                venueList.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public <T> void add(T result) {
        // Unchecked cast: anything passed in must be a VenueEntity.
        venueList.add((VenueEntity) result);
    }

    @Override
    public void clearItems() {
        // Clears the status flags along with the entries, so the next bind starts from plain venue
        // rows.
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        venueList.clear();
    }

    @Override
    public void removeLastItem() {
        if (venueList != null) {
            if (venueList.size() == 0) {
                return;
            }
            int position = venueList.size() - 1;
            VenueEntity venue = getItem(position);

            if (venue != null) {
                venueList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Left empty; venue clicks go to the ItemClickListener given to the constructor.
     */
    @Override
    public void setItemListener(ItemListener listener) {

    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setEmptyIcon(int emptyIcon) {
        this.emptyIcon = emptyIcon;
    }

    public void setEmptyMessage(int emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    static class VenueVH extends RecyclerView.ViewHolder {

        @NonNull
        final CustomTextView venueName;
        @NonNull
        final CustomTextView venueAddress;
        ImageView venueIcon;

        VenueVH(@NonNull View itemView) {
            super(itemView);
            venueIcon = itemView.findViewById(R.id.img_venue_icon);
            venueName = itemView.findViewById(R.id.txt_venue_name);
            venueAddress = itemView.findViewById(R.id.txt_venue_adress);
        }
    }
}
