/*
 * Lists photo albums, each row showing the album title and up to three of its photos as stacked
 * previews. Binding clears all three preview views before loading new ones, so a recycled row does
 * not keep another album's pictures. A row click passes the album to the ItemListener set through
 * setItemListener. There are two refresh calls: notifyDataSetChangedSilently only redraws, while
 * _notifyDataSetChanged also calls the optional AdapterNotifyListener afterwards.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.AdapterNotifyListener;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.AlbumEntity;
import com.melvolin.celebi.models.PhotoEntity;
import com.melvolin.celebi.ui.views.CustomTextView;

import java.util.ArrayList;

public class SelectPhotoAlbumAdapter extends RecyclerView.Adapter<SelectPhotoAlbumAdapter.AlbumVH> {
    private Activity activity;
    private ItemListener itemListener;
    private AdapterNotifyListener notifyListener;
    /**
     * The caller's list is held by reference, so clearItems and addItem edit it in place, and the
     * view shows the change only after a notify call.
     */
    private ArrayList<AlbumEntity> items;

    public SelectPhotoAlbumAdapter(Activity activity, ArrayList<AlbumEntity> items) {
        this.activity = activity;
        this.items = items;
    }

    public static class AlbumVH extends RecyclerView.ViewHolder {
        public ImageView row_image1, row_image2, row_image3;
        public CustomTextView row_title;
        public View row;

        public AlbumVH(View view) {
            super(view);
            row_image1 = view.findViewById(R.id.row_image1);
            row_image2 = view.findViewById(R.id.row_image2);
            row_image3 = view.findViewById(R.id.row_image3);
            row_title = view.findViewById(R.id.row_title);
            row = view.findViewById(R.id.row);
        }
    }

    /**
     * Null for a missing or empty list; on a non-empty list an out-of-range index still throws
     * from ArrayList.get.
     */
    public AlbumEntity getItem(int position) {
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

    public void addItem(AlbumEntity item) {
        items.add(item);
    }

    public ArrayList<AlbumEntity> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public SelectPhotoAlbumAdapter.AlbumVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.row_select_photo_album, parent, false);
        return new SelectPhotoAlbumAdapter.AlbumVH(v);
    }

    @Override
    public void onBindViewHolder(final SelectPhotoAlbumAdapter.AlbumVH holder, int position) {
        final AlbumEntity album = items.get(position);
        // A null entry leaves the holder as it was, including the pictures and click listener from
        // the album it showed before.
        if (album == null) {
            return;
        }
        holder.row_title.setText(album.getTitle());
        // Each preview slot is filled only when the album has that many photos; slots past the
        // photo count are emptied in this bind. For an album of 2 photos, only the first two
        // slots are loaded.
        clearStackedImage(holder.row_image1);
        clearStackedImage(holder.row_image2);
        clearStackedImage(holder.row_image3);
        if (album.getPhotoEntities().size() > 0) {
            displayStackedImage(holder.row_image1, (PhotoEntity) album.getPhotoEntities().get(0));
            if (album.getPhotoEntities().size() > 1) {
                displayStackedImage(holder.row_image2, (PhotoEntity) album.getPhotoEntities().get(1));
                if (album.getPhotoEntities().size() > 2) {
                    displayStackedImage(holder.row_image3, (PhotoEntity) album.getPhotoEntities().get(2));
                }
            }
        }

        // The album is captured at bind time, so a click reports the album this row last showed;
        // setItemListener must have been called before the first click.
        holder.row.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                itemListener.onItemClick(album);
            }
        });
    }

    private void clearStackedImage(ImageView image) {
        // Cancelling Glide's request first keeps a load started for an earlier album from
        // finishing into this view after it has been emptied.
        Glide.with(activity).clear(image);
        image.setImageDrawable(null);
    }

    private void displayStackedImage(ImageView image, PhotoEntity photoEntity) {
        if (photoEntity.getPath() == null) {
            image.setImageResource(R.drawable.star_empty);
        } else {
            String path = "file://" + photoEntity.getPath();
            Glide.with(activity)
                    .load(path)
                    .thumbnail(0.5f)
                    .into(image);
        }
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemListener {
        void onItemClick(AlbumEntity item);

        void onItemLongClick(AlbumEntity item);
    }

    public void setNotifyListener(AdapterNotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    /**
     * Redraws without calling the notify listener, for callers that must not trigger its follow-up
     * work.
     */
    public void notifyDataSetChangedSilently() {
        this.notifyDataSetChanged();
    }

    public void _notifyDataSetChanged() {
        this.notifyDataSetChanged();
        if (notifyListener != null) {
            notifyListener.afterNotifyDataSetChanged();
        }
    }
}
