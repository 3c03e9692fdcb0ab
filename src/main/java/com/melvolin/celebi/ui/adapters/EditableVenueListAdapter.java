/*
 * Shows an editable, reorderable list of venues in a RecyclerView, with a separate list of map
 * markers kept in the same positions. The adapter reads and changes the VenueList it was given, so
 * the caller and the adapter share one list. getItemViewType picks one of four row kinds from the
 * list size and the emptyAdded, errorAdded and loadingAdded flags of the base class.
 * onCreateViewHolder inflates a venue row for kind 0 and the shared status layout for every other
 * kind, and onBindViewHolder fills it. Drag moves go through onItemMove, which swaps venues and
 * markers together so their order moves as one.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.ItemStartDragListener;
import com.melvolin.celebi.listeners.ItemTouchHelperAdapter;
import com.melvolin.celebi.listeners.ItemTouchHelperViewHolder;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.mapbox.mapboxsdk.annotations.Marker;

import java.util.Collections;
import java.util.List;

public class EditableVenueListAdapter extends BaseRecyclerViewAdapter implements ItemTouchHelperAdapter {

    /**
     * Backing list shared with the caller by reference; each add, remove, clear and swap changes
     * it directly.
     */
    private VenueList venueList;
    /**
     * Markers are looked up by the same position as venues. onItemMove swaps both lists, but
     * removal is split between remove and removeMarker.
     */
    private List<Marker> markerList;
    private ErrorListener errorListener;
    private VenueItemDeleteListener itemDeleteListener;
    private ItemStartDragListener dragStartListener;
    /**
     * When true, each venue row shows its delete icon and reports taps through itemDeleteListener.
     */
    private boolean canDelete;

    public EditableVenueListAdapter(Activity activity,
                                    VenueList venueList,
                                    List<Marker> markerList,
                                    ItemStartDragListener dragStartListener,
                                    boolean canDelete) {
        this.venueList = venueList;
        this.canDelete = canDelete;
        this.markerList = markerList;
        this.dragStartListener = dragStartListener;
    }

    /**
     * Returns null when there are no markers, so removeMarker skips. Otherwise position must fall
     * within markerList.
     */
    @Nullable
    private Marker getMarkerItem(int position) {
        if (venueList != null && markerList.size() > 0)
            return markerList.get(position);
        return null;
    }

    @Override
    public <T> void add(T t) {
        venueList.add((VenueEntity) t);
    }

    /**
     * Null input is ignored. Any other value must be a VenueList, and each of its entities goes
     * through add.
     */
    @Override
    public <T> void addAll(@Nullable T t) {
        if (t == null)
            return;
        for (VenueEntity entity : (VenueList) t)
            add(entity);
    }

    @Override
    public void addItem() {
        add(new VenueEntity());
    }

    /**
     * Resets the base-class status flags along with the data, so no stale empty, error or loading
     * kind carries into the next load. No notify call is made here, so the caller must refresh the
     * view.
     */
    @Override
    public void clearItems() {
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        venueList.clear();
    }

    @Nullable
    @Override
    public <T> T getItem(int position) {
        // Returns null instead of throwing on a null or empty list, but a non-empty list still
        // needs position in range. The unchecked cast returns whatever type the caller assigns it
        // to.
        if (venueList != null && venueList.size() > 0)
            return (T) venueList.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        if (venueList != null)
            return venueList.size();
        return 0;
    }

    // View types: 0 item, 1 empty, 2 error, 3 loading
    @Override
    public int getItemViewType(int position) {
        // Checks run in order. A null or empty list, or the last position while errorAdded is set,
        // gives kind 2. Then the last position with loadingAdded gives 3, and otherwise emptyAdded
        // makes every row 1. For example, with three venues, loadingAdded set and emptyAdded
        // clear, position 2 is kind 3 and positions 0 and 1 are kind 0.
        if (venueList == null || venueList.size() == 0 || position == venueList.size() - 1 && errorAdded)
            return 2;
        else {
            if (position == venueList.size() - 1 && loadingAdded)
                return 3;
            else if (emptyAdded)
                return 1;
            else
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int TYPE = getItemViewType(position);
        switch (TYPE) {
            case 1:
                EmptyVH emptyVH = (EmptyVH) holder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                emptyVH.icon.setImageResource(android.R.drawable.stat_notify_error);
                emptyVH.emptyMessage.setText(R.string.edit_venue_list_empty);
                break;
            case 2:
                EmptyVH errorVH = (EmptyVH) holder;
                errorVH.progressView.setVisibility(View.GONE);
                errorVH.errorLayout.setVisibility(View.VISIBLE);
                errorVH.icon.setImageResource(R.drawable.ic_retry);
                errorVH.emptyMessage.setText(R.string.edit_venue_list_error);
                // errorListener is read when the retry icon is tapped, so setErrorListener must
                // have run by then.
                errorVH.icon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        errorListener.OnClick();
                    }
                });
                break;
            case 3:
                EmptyVH loadingVH = (EmptyVH) holder;
                loadingVH.errorLayout.setVisibility(View.GONE);
                loadingVH.progressView.setVisibility(View.VISIBLE);
                break;
            case 0:
                // Position is in range here because getItemCount equals the list size.
                VenueEntity entity = venueList.get(position);
                VenueVH itemVH = (VenueVH) holder;
                itemVH.venueName.setText(entity.getTitle());
                itemVH.venueAddress.setText(entity.getAddress());
                // When canDelete is false, the delete icon keeps whatever visibility the layout or
                // an earlier binding gave it.
                if (canDelete) {
                    itemVH.delete.setVisibility(View.VISIBLE);
                    itemVH.delete.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            int size = venueList.size();
                            // Passes the bound position to the delete listener, which decides what
                            // to remove.
                            itemDeleteListener.onClick(position);
                        }
                    });
                }
                // Long-press starts a drag through the drag listener. Returning false leaves the
                // long click unconsumed.
                holder.itemView.setOnLongClickListener((View view) -> {
                    dragStartListener.onStartDrag(holder);
                    return false;
                });
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Kinds 1, 2 and 3 share one status layout; onBindViewHolder switches its progress and
        // message parts on or off.
        if (viewType == 0) {
            final View itemView = inflater.inflate(R.layout.item_venue_list, parent, false);
            return new VenueVH(itemView);
        } else {
            final View itemView = inflater.inflate(R.layout.item_error_view, parent, false);
            return new EmptyVH(itemView);
        }
    }

    @Override
    public void removeLastItem() {
        // Removes the final entry and notifies only that slot. Markers are left untouched.
        if (venueList == null || venueList.size() == 0)
            return;
        final int position = venueList.size() - 1;
        if (getItem(position) != null) {
            //Remove item from list
            venueList.remove(position);
            //Notifying UI
            notifyItemRemoved(position);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Markers are swapped only when there are any, so both lists keep matching order.
        // Returning true reports the move as accepted.
        Collections.swap(venueList, fromPosition, toPosition);
        if (markerList.size() != 0)
            Collections.swap(markerList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Removes one venue, then sends both a single-item removal and a full data-set change. The
     * marker at the same index is handled separately by removeMarker.
     */
    public void remove(int position) {
        if (venueList == null || venueList.size() == 0)
            return;
        if (getItem(position) != null) {
            //Remove item from list
            venueList.remove(position);
            //Notifying UI
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Changes only the marker list and sends no view update, since markers are not rows.
     */
    public void removeMarker(int position) {
        if (markerList == null || markerList.size() == 0)
            return;
        if (getMarkerItem(position) != null) {
            //Remove item from list
            markerList.remove(position);
        }
    }

    /**
     * Item clicks are not used; rows respond to delete taps and long presses instead.
     */
    @Override
    public void setItemListener(ItemListener listener) {
    }

    public void setItemDeleteClickListener(VenueItemDeleteListener listener) {
        this.itemDeleteListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Receives the adapter position of the venue whose delete icon was tapped.
     */
    public interface VenueItemDeleteListener {
        void onClick(int position);
    }

    /**
     * Venue row holder. During a drag, onItemSelected shades the row light grey, and onItemClear
     * sets the background back to colour 0, which is fully transparent.
     */
    static class VenueVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        @NonNull
        public final CustomTextView venueName;
        @NonNull
        public final CustomTextView venueAddress;
        @NonNull
        public final ImageView icon;
        @NonNull
        public final ImageView delete;

        public VenueVH(@NonNull View v) {
            super(v);
            venueName = v.findViewById(R.id.txt_venue_name);
            venueAddress = v.findViewById(R.id.txt_venue_adress);
            icon = v.findViewById(R.id.img_venue_type);
            delete = v.findViewById(R.id.img_delete);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
}
