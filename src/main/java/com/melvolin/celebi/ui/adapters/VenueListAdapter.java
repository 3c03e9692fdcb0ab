/*
 * Backs a RecyclerView of venues held in a VenueList. Each row shows a venue's title and address
 * and opens its detail page on tap, and the list can end in an empty, error or loading row chosen
 * from flags kept in BaseRecyclerViewAdapter. getItemViewType picks the row type,
 * onCreateViewHolder inflates its layout and onBindViewHolder fills it. The empty row takes its
 * icon and text from setEmptyIcon and setEmptyMessage, and its layout from the isSearchPage
 * constructor flag.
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

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.NavigationUtil;

public class VenueListAdapter extends BaseRecyclerViewAdapter {

    /**
     * The caller's list, changed in place by add, addAll, remove, removeLastItem and clearItems.
     */
    private VenueList venueList;
    /**
     * Fixed at construction; when true, every venue row shows its delete view.
     */
    private boolean canDelete;
    private ErrorListener errorListener;
    private Activity activity;
    /**
     * Resource ids for the empty row's text and icon, which should be supplied through
     * setEmptyMessage and setEmptyIcon before that row is bound.
     */
    private int emptyMessage;
    private int emptyIcon;
    /**
     * Chooses the search-style empty layout; the three-argument constructor leaves it false.
     */
    private boolean isSearchPage;

    public VenueListAdapter(Activity activity, VenueList venueList, boolean canDelete) {
        this.venueList = venueList;
        this.canDelete = canDelete;
        this.activity = activity;
    }

    public VenueListAdapter(Activity activity, VenueList venueList, boolean canDelete, boolean isSearchPage) {
        this.venueList = venueList;
        this.isSearchPage = isSearchPage;
        this.canDelete = canDelete;
        this.activity = activity;
    }

    @Override
    public void addItem() {
        add(new VenueEntity());
    }

    @Override
    public <T> void add(T item) {
        venueList.add((VenueEntity) item);
    }

    @Override
    public <T> void addAll(@Nullable T itemList) {
        if (itemList != null) {
            for (VenueEntity result : (VenueList) itemList) {
                add(result);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike the user search adapter, the last-row error and loading flags are checked before
        // emptyAdded. Example: with 3 entries and both loadingAdded and emptyAdded set, positions
        // 0 and 1 give 1 and position 2 gives 3.
        if (venueList != null && venueList.size() != 0) {
            if (position == venueList.size() - 1 && errorAdded) {
                return 2;
            } else if (position == venueList.size() - 1 && loadingAdded) {
                return 3;
            } else if (emptyAdded) {
                return 1;
            } else return 0;
        }
        // Only reached for a null or empty list, where getItemCount gives 0 rows anyway.
        return 2;
    }

    @Override
    public void setItemListener(ItemListener itemListener) {
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_venue_list, parent, false);
            viewHolder = new VenueVH(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(isSearchPage ? R.layout.item_search_empty_view : R.layout.item_empty_view
                    , parent, false);
            viewHolder = new EmptyVH(view);
        } else {
            // Types 2 and 3 share the error layout; binding shows either its error part or its
            // progress view.
            View view = inflater.inflate(R.layout.item_error_view, parent, false);
            viewHolder = new EmptyVH(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final VenueEntity entity = venueList.get(position);
                VenueVH venuesVH = (VenueVH) holder;
                venuesVH.venueName.setText(entity.getTitle());
                venuesVH.venueAddress.setText(entity.getAddress());

                // Nothing hides the delete view when canDelete is false, so its visibility then
                // comes from the layout.
                if (canDelete)
                    venuesVH.delete.setVisibility(View.VISIBLE);

                venuesVH.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Opens the venue by id and logs a venue_detail_clicked analytics event.
                        NavigationUtil.goVenueDetail(activity, entity.getVenueId());
                        FirebaseLogUtil.event("venue_detail_clicked");
                    }
                });
                break;

            case 1:
                final EmptyVH emptyVH = (EmptyVH) holder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                emptyVH.icon.setImageResource(emptyIcon);
                emptyVH.emptyMessage.setText(emptyMessage);
                break;

            case 2:
                final EmptyVH errorVH = (EmptyVH) holder;
                errorVH.progressView.setVisibility(View.GONE);
                errorVH.errorLayout.setVisibility(View.VISIBLE);
                errorVH.icon.setImageResource(R.drawable.ic_retry);
                errorVH.emptyMessage.setText(R.string.venue_list_error);

                // Only the retry icon, not the whole row, forwards taps to errorListener, which
                // must be set by then.
                errorVH.icon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        errorListener.OnClick();
                    }
                });
                break;

            case 3:
                final EmptyVH loadingVH = (EmptyVH) holder;
                loadingVH.errorLayout.setVisibility(View.GONE);
                loadingVH.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return venueList != null ? venueList.size() : 0;
    }

    @Nullable
    @Override
    public <T> T getItem(int position) {
        // Returns null for a null or empty list; otherwise the entry is cast unchecked to the
        // caller's type.
        if (venueList != null && venueList.size() > 0) {
            return (T) venueList.get(position);
        }
        return null;
    }

    @Override
    public void removeLastItem() {
        if (venueList == null) return;
        if (venueList.size() == 0) return;
        int position = venueList.size() - 1;
        VenueEntity addressEntity = getItem(position);
        if (addressEntity != null) {
            venueList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * After notifyItemRemoved, the full refresh rebinds every row, so view types tied to the last
     * position are worked out again.
     */
    public void remove(int position) {
        if (venueList == null) return;
        if (venueList.size() == 0) return;
        VenueEntity addressEntity = getItem(position);
        if (addressEntity != null) {
            venueList.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clearItems() {
        // Resets the footer flags and empties the list without notifying, so the caller refreshes
        // the view.
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        venueList.clear();
    }

    public void setEmptyMessage(int emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    public void setEmptyIcon(int emptyIcon) {
        this.emptyIcon = emptyIcon;
    }

    /**
     * Holds one venue row's views, found once in item_venue_list when the holder is created.
     */
    static class VenueVH extends RecyclerView.ViewHolder {
        @NonNull
        public final CustomTextView venueName;
        @NonNull
        public final CustomTextView venueAddress;
        @NonNull
        public final ImageView icon;
        @NonNull
        public final ImageView delete;

        public VenueVH(@NonNull View itemView) {
            super(itemView);

            venueName = itemView.findViewById(R.id.txt_venue_name);
            venueAddress = itemView.findViewById(R.id.txt_venue_adress);
            icon = itemView.findViewById(R.id.img_venue_type);
            delete = itemView.findViewById(R.id.img_delete);
        }
    }
}
