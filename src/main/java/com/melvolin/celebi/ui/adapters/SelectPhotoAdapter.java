/*
 * Shows local photos in a grid where each cell has a check box that toggles the photo's selected
 * flag. The caller passes in the list, and it is kept by reference, so clearItems and addItem
 * change the caller's list directly and need a notify call before the grid shows the change. Each
 * check toggle writes into the PhotoEntity and then reports it through SelectPhotoListener.
 * _notifyDataSetChanged redraws the grid and then calls an optional AdapterNotifyListener.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.AdapterNotifyListener;
import com.melvolin.celebi.models.PhotoEntity;
import com.melvolin.celebi.ui.views.SquareCheckBox;
import com.melvolin.celebi.ui.views.SquareImageView;

import java.util.ArrayList;

public class SelectPhotoAdapter extends RecyclerView.Adapter<SelectPhotoAdapter.ItemsVH> {
    private Activity activity;
    private SelectPhotoListener listener;
    private AdapterNotifyListener notifyListener;
    private ArrayList<PhotoEntity> items;

    public SelectPhotoAdapter(Activity activity, ArrayList<PhotoEntity> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setSelectPhotoListener(SelectPhotoListener listener) {
        this.listener = listener;
    }

    public interface SelectPhotoListener {
        void onRefreshSelectionState(PhotoEntity item);
    }

    @Override
    public long getItemId(int position) {
        return position + 10000;
    }

    public void _notifyDataSetChanged() {
        this.notifyDataSetChanged();
        if (notifyListener != null) {
            notifyListener.afterNotifyDataSetChanged();
        }
    }

    public static class ItemsVH extends RecyclerView.ViewHolder {
        public SquareImageView row_image;
        public SquareCheckBox row_checkbox;
        public View row;

        public ItemsVH(View view) {
            super(view);
            row_image = view.findViewById(R.id.row_image);
            row_checkbox = view.findViewById(R.id.row_checkbox);
            row = view.findViewById(R.id.row);
        }
    }

    /**
     * Returns null when the list is missing or empty; otherwise the index must lie in 0 to size-1,
     * since ArrayList.get throws for anything outside that range.
     */
    public PhotoEntity getItem(int position) {
        if (items != null) {
            if (items.size() > 0) {
                return items.get(position);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void clearItems() {
        items.clear();
    }

    public void addItem(PhotoEntity item) {
        items.add(item);
    }

    public ArrayList<PhotoEntity> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public SelectPhotoAdapter.ItemsVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.row_select_photo_item, parent, false);
        return new SelectPhotoAdapter.ItemsVH(v);
    }

    @Override
    public void onBindViewHolder(final ItemsVH holder, int position) {
        final PhotoEntity photoEntity = items.get(position);
        if (photoEntity != null) {
            if (photoEntity.getPath() == null) {
                holder.row_image.setImageResource(R.drawable.star_empty);
            } else {
                String path = "file://" + photoEntity.getPath();
                Glide.with(activity)
                        .load(path)
                        .apply(new RequestOptions()
                                .placeholder(R.color.activities_text_light))
                        .into(holder.row_image);
            }
            // A recycled holder still carries the previous photo's listener, so it is swapped for
            // a no-op before setChecked; otherwise restoring this photo's state would flip the
            // previous photo's flag and report it.
            holder.row_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            });
            holder.row_checkbox.setChecked(photoEntity.isSelected());
            // Installed only after the state is restored, so it fires on later toggles but not on
            // this restore; setSelectPhotoListener must have been called before the first toggle.
            holder.row_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                photoEntity.setSelected(isChecked);
                listener.onRefreshSelectionState(photoEntity);
            });
        }
    }

    @Override
    public void onViewRecycled(SelectPhotoAdapter.ItemsVH holder) {
        super.onViewRecycled(holder);
        if (holder == null) {
            return;
        }
        if (holder.row_image == null) {
            return;
        }
    }

    public void setItemListener(ItemListener itemListener) {

    }

    public interface ItemListener {
        void onItemClick(PhotoEntity item);

        void onItemLongClick(PhotoEntity item);
    }


    public void setNotifyListener(AdapterNotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }
}
