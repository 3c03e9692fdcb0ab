/*
 * Shows a user's route photos in a staggered grid of half-screen-width cells, with status rows for
 * loading, empty and error that span the full width. Each photo cell's height keeps the photo's
 * aspect ratio. Glide loads the image into a target stored on the holder, so a recycled cell can
 * cancel its earlier load. Callers fill the backing RouteImageList and set flags inherited from
 * the base adapter, and getItemViewType turns those flags into a row type that onCreateViewHolder
 * and onBindViewHolder follow. Tapping a photo opens a gallery dialog on the whole list at that
 * position, and the grid is redrawn when the dialog closes.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.RouteImageEntity;
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.ui.dialogs.PhotoGalleryDetailDialog;
import com.melvolin.celebi.ui.views.DynamicImageView;

public class ProfilePhotoListAdapter extends BaseRecyclerViewAdapter {

    private RouteImageList photoList;
    private Activity activity;
    private RequestManager glide;

    private int emptyMessage;
    /**
     * Width of the default display in pixels, read once in the constructor; every photo cell size
     * is derived from it.
     */
    private int screenWidth;
    private DisplayMetrics metrics;
    private ErrorListener errorListener;

    public ProfilePhotoListAdapter(Activity activity, RequestManager glide, RouteImageList photoList) {
        this.photoList = photoList;
        this.activity = activity;
        this.glide = glide;

        // The width is read only here, so a later change of screen size is not picked up until a
        // new adapter is built.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    public <T> void addAll(@Nullable T result) {
        if (result != null) {
            RouteImageList deneme = (RouteImageList) result;
            for (RouteImageEntity photoList : deneme) {
                add(photoList);
            }
        }
    }

    @Override
    public void addItem() {
        add(new RouteImageEntity());
    }

    @Override
    public <T> @Nullable T getItem(int position) {
        T item = null;
        if (photoList != null) {
            if (photoList.size() > 0) {
                item = (T) photoList.get(position);
            }
        }
        return item;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (photoList != null) {
            count = photoList.size();
        }
        return count;
    }

    // 0 = item, 1 = empty, 2 = error, 3 = loading
    @Override
    public int getItemViewType(int position) {
        int type;
        // A null list maps to the error row. The last position becomes the error row when
        // errorAdded is set. emptyAdded is checked before loadingAdded, so with both set every
        // position is the empty row. On an empty list the last-position checks never match, since
        // size minus one is -1.
        if (photoList == null || (position == photoList.size() - 1 && errorAdded)) {
            type = 2;
        } else if (emptyAdded) {
            type = 1;
        } else if (position == photoList.size() - 1 && loadingAdded) {
            type = 3;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Cast to the staggered grid's layout params, so this adapter only works inside a
        // StaggeredGridLayoutManager; status rows use it to span all columns.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

        switch (getItemViewType(position)) {
            case 0:
                RouteImageEntity photo = photoList.get(position);
                float divisionFactor;
                divisionFactor = photo.getWidth();
                // Height keeps the photo's aspect ratio at half the screen width. For example,
                // with a 1080 px screen and an 800 x 600 photo, 1080 / 2 = 540 and 540 * 600 / 800
                // = 405, so the cell is 540 x 405. The halving is integer division, so an odd
                // width rounds down.
                float height = (float) (screenWidth / 2) * photo.getHeight() / divisionFactor;
                int photoWidth = screenWidth / 2;
                int photoHeight = (int) height;

                final ProfilePhotoVH holder = (ProfilePhotoVH) viewHolder;

                ViewGroup.LayoutParams photoParams = holder.photo.getLayoutParams();
                photoParams.height = photoHeight;
                photoParams.width = photoWidth;
                // Sizing the view before the load gives the cell its final size while the
                // placeholder is showing.
                holder.photo.setLayoutParams(photoParams);

                // Glide is asked for an image of full screen width and the computed height, with
                // the placeholder colour shown until it arrives and no fade animation.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.color.activities_text_light)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .dontAnimate()
                        .override(screenWidth, photoHeight);

                // Cancels the load left on a recycled holder, so an older image cannot land in
                // this cell after the new one is bound.
                glide.clear(holder.target);
                holder.target = glide.load(photo.getImageUrl())
                        .apply(options)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                holder.photo.setImageDrawable(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                holder.photo.setImageDrawable(placeholder);
                            }
                        });

                holder.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // The dialog receives the whole list and the tapped position; dismissing
                        // it refreshes the full grid.
                        final PhotoGalleryDetailDialog dialog = new PhotoGalleryDetailDialog(
                                activity, photoList, position);
                        dialog.show();
                        dialog.setDismissListener(() -> notifyDataSetChanged());
                    }
                });
                break;
            case 3:
                // Status rows span every column of the grid.
                layoutParams.setFullSpan(true);
                final EmptyVH loadingVH = (EmptyVH) viewHolder;
                loadingVH.errorLayout.setVisibility(View.GONE);
                loadingVH.progressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                layoutParams.setFullSpan(true);
                final EmptyVH emptyVH = (EmptyVH) viewHolder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                // The empty row uses a fixed camera icon; only its message comes from
                // setEmptyMessage.
                emptyVH.icon.setImageResource(R.drawable.ic_camera_enhance_grey600_48dp);
                emptyVH.emptyMessage.setText(emptyMessage);
                break;
            case 2:
                layoutParams.setFullSpan(true);
                final EmptyVH errorVH = (EmptyVH) viewHolder;
                errorVH.progressView.setVisibility(View.GONE);
                errorVH.errorLayout.setVisibility(View.VISIBLE);
                errorVH.icon.setImageResource(R.drawable.ic_retry);
                errorVH.emptyMessage.setText(R.string.user_photo_list_error);
                // Retrying calls the ErrorListener, which must have been set through
                // setErrorListener first.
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

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Types 2 and 3 both get the error layout, whose progress view and error layout are
        // toggled by the bind step.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_profile_photo_list, parent, false);
            viewHolder = new ProfilePhotoVH(view);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.item_empty_view, parent, false);
            viewHolder = new EmptyVH(view);
        } else {
            view = inflater.inflate(R.layout.item_error_view, parent, false);
            viewHolder = new EmptyVH(view);
        }
        return viewHolder;
    }

    @Override
    public <T> void add(T result) {
        // Unchecked cast: anything passed in must be a RouteImageEntity.
        photoList.add((RouteImageEntity) result);
    }

    @Override
    public void clearItems() {
        loadingAdded = false;
        errorAdded = false;
        emptyAdded = false;
        photoList.clear();
    }

    @Override
    public void removeLastItem() {
        if (photoList != null) {
            if (photoList.size() == 0) {
                return;
            }
            int position = photoList.size() - 1;
            RouteImageEntity photo = getItem(position);

            if (photo != null) {
                photoList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void setItemListener(ItemListener listener) {
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setEmptyMessage(int emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    static class ProfilePhotoVH extends RecyclerView.ViewHolder {

        public DynamicImageView photo;
        private CardView card;
        /**
         * Current Glide target for this cell, kept so the next bind can clear it.
         */
        private SimpleTarget<Drawable> target;

        public ProfilePhotoVH(@NonNull View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.img_photo);
            card = itemView.findViewById(R.id.card);
        }
    }
}
