/*
 * Shows route photos as RecyclerView rows, plus marker rows for the empty, error and loading
 * states, driven by flags kept in BaseRecyclerViewAdapter. The error and loading markers occupy
 * the last slot of routeImageList, so a placeholder entry from addItem has to sit there while they
 * show, and removeLastItem takes it out. getItemViewType maps each position to a row type,
 * onCreateViewHolder picks a layout for that type and onBindViewHolder fills it. Tapping a photo
 * opens a detail dialog over the whole list.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.RouteImageEntity;
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.ui.dialogs.PhotoGalleryDetailDialog;
import com.melvolin.celebi.ui.views.SquareImageView;

public class PhotoGalleryAdapter extends BaseRecyclerViewAdapter {
    private RouteImageList routeImageList;
    private Activity activity;
    private String title;
    private BaseRecyclerViewAdapter.ErrorListener errorListener;
    private boolean isSearchPage;

    /**
     * Leaves isSearchPage false, so the empty row uses the general empty layout.
     */
    public PhotoGalleryAdapter(Activity activity, String title, RouteImageList routeImageList) {
        this.routeImageList = routeImageList;
        this.activity = activity;
        this.title = title;
    }

    public PhotoGalleryAdapter(Activity activity, String title, RouteImageList routeImageList, boolean isSearchPage) {
        this.routeImageList = routeImageList;
        this.activity = activity;
        this.isSearchPage = isSearchPage;
        this.title = title;
    }


    @Override
    public int getItemViewType(int position) {
        // Checks run in order: error, then empty for every position, then loading, then photo.
        // With ten photos plus a placeholder and loadingAdded set, size is 11, so position 10
        // returns 3 and positions 0 to 9 return 0.
        if (routeImageList == null || (position == routeImageList.size() - 1 && errorAdded)) {
           return 2; // error view
        }
        else if (emptyAdded) {
            return 1; //empty view
        } else if (position == routeImageList.size() - 1 && loadingAdded) {
            return 3; //loading view
        } else {
            return 0; //regular view
        }
    }

    @Override
    public void setItemListener(ItemListener listener) {
        //Not used
    }

    @Override
    public int getItemCount() {
        if (routeImageList != null) {
            return routeImageList.size();
        }

        return 0;
    }

    @Override
    public <T> void add(T t) {
        // Casts to RouteImageEntity, so any other type throws ClassCastException.
        routeImageList.add((RouteImageEntity) t);
    }

    @Override
    public <T> void addAll(@Nullable T t) {
        // A null argument adds nothing; otherwise it must be a RouteImageList, whose entries go
        // through add one by one.
        if (t != null) {
            RouteImageList categoryList = (RouteImageList) t;

            for (RouteImageEntity categoryEntity : categoryList) {
                add(categoryEntity);
            }
        }
    }

    @Override
    @Nullable
    public <T> T getItem(int i) {
        // Returns null for a null or empty list; the caller chooses T, and the cast is unchecked.
        if (routeImageList != null && routeImageList.size() > 0) {
            return (T) routeImageList.get(i);
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 1 picks the search or general empty layout by isSearchPage; types 2 and 3 both
        // inflate the error layout and differ only in binding.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_photo_gallery_list, parent, false);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            return new PhotoGalleryVH(view);

        } else if (viewType == 1) {
            view = inflater.inflate(isSearchPage ? R.layout.item_search_empty_view : R.layout.item_empty_view, parent, false);
            return new EmptyVH(view);
        } else {
            view = inflater.inflate(R.layout.item_error_view, parent, false);
            return new EmptyVH(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read for every row type, so a marker row needs a list entry at its position, normally
        // the placeholder from addItem.
        RouteImageEntity item = routeImageList.get(position);

        switch (getItemViewType(position)) {
            case 0:
                PhotoGalleryVH photoGalleryVH = (PhotoGalleryVH) holder;
                Glide.with(activity).load(item.getImageUrl())
                        .thumbnail(0.5f)
                        .apply(new RequestOptions().placeholder(R.color.activities_text_light))
                        .into(photoGalleryVH.photoImage);

                holder.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // The dialog gets the full list and the tapped position; closing it
                        // redraws every row.
                        PhotoGalleryDetailDialog photoDialog = new PhotoGalleryDetailDialog(activity, routeImageList, position);
                        photoDialog.show();
                        photoDialog.setDismissListener(() -> {
                            notifyDataSetChanged();
                        });
                    }
                });
                break;
            case 1:
                ((EmptyVH) holder).progressView.setVisibility(View.GONE);
                ((EmptyVH) holder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH) holder).icon.setImageResource(R.drawable.ic_image_multiple_grey600_48dp);
                ((EmptyVH) holder).emptyMessage.setText(R.string.photo_list_empty);
                break;
            case 2:
                ((EmptyVH) holder).progressView.setVisibility(View.GONE);
                ((EmptyVH) holder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH) holder).icon.setImageResource(R.drawable.ic_retry);
                ((EmptyVH) holder).emptyMessage.setText(R.string.photo_list_error);
                ((EmptyVH) holder).icon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // errorListener is set only by setErrorListener, which must be called
                        // before a retry icon is tapped.
                        errorListener.OnClick();
                    }
                });
                break;
            case 3:
                ((EmptyVH) holder).errorLayout.setVisibility(View.GONE);
                ((EmptyVH) holder).progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setErrorListener(BaseRecyclerViewAdapter.ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void removeLastItem() {
        if (routeImageList != null) {

            // An empty list returns early; otherwise the last entry is removed only when getItem
            // finds it, and only that position is notified.
            if (routeImageList.size() == 0) {
                return;
            }

            int position = routeImageList.size() - 1;
            RouteImageEntity item = getItem(position);

            if (item != null) {
                routeImageList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void clearItems() {
        // Resets the three marker flags along with the list but sends no change notification, so
        // the view updates only when the caller notifies.
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        routeImageList.clear();
    }

    @Override
    public void addItem() {
        // Blank entry that serves as the list slot for a marker row.
        RouteImageEntity item = new RouteImageEntity();
        add(item);
    }

    /**
     * Holds the image view that onBindViewHolder loads each photo URL into.
     */
    private static class PhotoGalleryVH extends RecyclerView.ViewHolder {

        SquareImageView photoImage;

        PhotoGalleryVH(@NonNull View itemView) {
            super(itemView);

            photoImage = itemView.findViewById(R.id.img_photo);
        }
    }

}
