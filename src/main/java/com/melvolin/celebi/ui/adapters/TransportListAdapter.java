/*
 * Shows a list of transport icons that the user can select, up to five at once, and reports the
 * selected ids to an ItemClickListener after every change. Each position pairs the entry in items
 * with the entry at the same position in activeItems, whose image is shown while the icon is
 * selected. Selection state lives in two parallel lists: transportList holds ids and images holds
 * active drawables. toggleButton updates both, and onBindViewHolder reads them to restore icons
 * when rows are rebound. When currentItems is given, each matching id is selected automatically
 * the first time its row binds, tracked by appliedCurrentIds.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvolin.celebi.R;
import com.melvolin.celebi.animation.SizeAnimation;
import com.melvolin.celebi.listeners.ItemClickListener;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.TransportEntity;
import com.melvolin.celebi.models.TransportList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransportListAdapter extends RecyclerView.Adapter<TransportListAdapter.TransportListVH> {

    private TransportList items;
    private Activity activity;
    /**
     * Read by position alongside items, so it must hold at least as many entries, in the same
     * order.
     */
    private TransportList activeItems;
    private ItemClickListener listener;
    /**
     * Ids of the selected transports in the order they were picked; this live list, not a copy, is
     * what the listener receives.
     */
    private List<Integer> transportList;
    /**
     * Active drawables of the selected transports; toggleButton uses membership here to decide
     * whether an icon is currently selected.
     */
    private List<Integer> images;
    /**
     * Transports to preselect; stays null when the four-argument constructor is used, which turns
     * preselection off.
     */
    private TransportList currentItems;
    private final List<Integer> appliedCurrentIds = new ArrayList<>();

    public TransportListAdapter(Activity context, TransportList items,
                                TransportList activeItems, ItemClickListener listener) {
        this.items = items;
        this.activity = context;
        this.activeItems = activeItems;
        this.listener = listener;
        transportList = new ArrayList<>();
        images = new ArrayList<>();
    }

    /**
     * The preselection list comes first here, before items, so the argument order differs from the
     * other constructor.
     */
    public TransportListAdapter(Activity context, TransportList currentItems,
                                TransportList items, TransportList activeItems, ItemClickListener listener) {
        this.items = items;
        this.activity = context;
        this.activeItems = activeItems;
        this.listener = listener;
        this.currentItems = currentItems;
        transportList = new ArrayList<>();
        images = new ArrayList<>();
    }

    /**
     * Grows or shrinks the view from its current layout height to targetSize through
     * SizeAnimation.
     */
    private void changeSizeTransportWithAnimation(@NonNull View view, final int initialSize, final int targetSize) {
        Animation anim = new SizeAnimation(view, initialSize, targetSize);
        changeSizeWithAnimation(anim, view);
    }

    private void changeSizeWithAnimation(@NonNull Animation animation, @NonNull View view) {
        animation.setInterpolator(new AccelerateInterpolator());
        // 50 ms with an accelerating curve, so the resize looks nearly instant.
        animation.setDuration(50);
        view.setAnimation(animation);
        view.startAnimation(animation);
    }

    /**
     * Flips one icon between its normal and active look. The lists, the drawable and the animated
     * size change together, so rebinding stays consistent with what the user saw.
     */
    private void toggleButton(@NonNull ImageView imageView, @DrawableRes int drawable, @DrawableRes int activeDrawable, int id) {
        // Selection is detected by the active drawable rather than the id, so each transport needs
        // a distinct active image for this to work.
        if (images.contains(activeDrawable)) {
            for (Iterator<Integer> iter = images.listIterator(); iter.hasNext(); ) {
                Integer integer = iter.next();
                // Integer is unboxed to int here, so this compares values and removes every copy
                // of the drawable.
                if (integer == activeDrawable) {
                    iter.remove();
                }
            }
            // The cast picks remove(Object), deleting the id value rather than the element at
            // index id.
            transportList.remove((Integer) id);
            imageView.setImageResource(drawable);
            changeSizeTransportWithAnimation(imageView, imageView.getLayoutParams().height,
                    activity.getResources().getDimensionPixelSize(R.dimen.route_transport_size));
        } else if (transportList.size() != 5) {
            changeSizeTransportWithAnimation(imageView, imageView.getLayoutParams().height,
                    activity.getResources().getDimensionPixelSize(R.dimen.route_transport_selected_size));
            transportList.add(id);
            images.add(activeDrawable);
            imageView.setImageResource(activeDrawable);
        } else {
            Toast.makeText(activity, activity.getString(R.string.transportation_select_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void addItem(TransportEntity item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Returns null for a null or empty list; any other position goes straight to get, so it must
     * be in range.
     */
    @Nullable
    public TransportEntity getItem(int position) {
        if((items != null) && (items.size() > 0)) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if(items != null) {
            return items.size();
        }
        return 0;
    }

    public List<TransportEntity> getItems() { return items; }

    @Override
    public void onBindViewHolder(@NonNull final TransportListVH holder, int position) {
        final TransportEntity item = items.get(position);
        final TransportEntity activeItem = activeItems.get(position);
        // Holders are recycled, so the image is reset from transportList on every bind instead of
        // being left from a previous row.
        holder.transport.setImageResource(transportList.contains(item.getId()) ? activeItem.getImage() : item.getImage());
        holder.transport.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                toggleButton(holder.transport, item.getImage(), activeItem.getImage(), item.getId());
                // Reported after every tap, including a tap refused by the five-item cap.
                listener.onClick(transportList);
            }
        });
        // Applied once per id, so scrolling a row back into view does not toggle it again.
        if(currentItems != null) {
            for (TransportEntity i : currentItems) {
                if (i.getId() == item.getId() && !appliedCurrentIds.contains(item.getId())) {
                    appliedCurrentIds.add(item.getId());
                    toggleButton(holder.transport, item.getImage(), activeItem.getImage(), item.getId());
                    listener.onClick(transportList);
                }
            }
        }
    }

    @NonNull
    @Override
    public TransportListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_transport_list, parent, false);
        return new TransportListVH(v);
    }


    /**
     * Holds the single ImageView of an item_transport_list row.
     */
    static class TransportListVH extends RecyclerView.ViewHolder {
        @NonNull
        public final ImageView transport;

        public TransportListVH(@NonNull View v) {
            super(v);
            transport = v.findViewById(R.id.img_transport);
        }
    }
}
