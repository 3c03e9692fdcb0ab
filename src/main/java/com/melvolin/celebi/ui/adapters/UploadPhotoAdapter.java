/*
 * Shows the photos chosen for upload in a RecyclerView, working directly on the list passed to the
 * constructor, so deletions and tag edits change the caller's list. Besides photo rows,
 * getItemViewType turns rows into empty, error or loading rows according to three inherited flags.
 * onCreateViewHolder and onBindViewHolder then inflate and fill the matching holder. Each photo
 * row loads its image with Glide, sizes itself to half the screen width and offers delete and edit
 * buttons, the edit going through EditPhotoDialog.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.ItemClickListener;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.PhotoEntity;
import com.melvolin.celebi.models.UploadPhotoEntity;
import com.melvolin.celebi.ui.dialogs.EditPhotoDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.SquareImageView;

import java.util.ArrayList;

public class UploadPhotoAdapter extends BaseRecyclerViewAdapter {

    private ArrayList<PhotoEntity> selectedItems;
    private ErrorListener errorListener;
    private Activity activity;

    public UploadPhotoAdapter(Activity activity, ArrayList<PhotoEntity> selectedItems) {
        this.selectedItems = selectedItems;
        this.activity = activity;
    }

    /**
     * Holds the views of one photo row; squareView is the container that onBindViewHolder resizes.
     */
    private static class UploadPhotoVH extends RecyclerView.ViewHolder {

        SquareImageView photoImage;
        CustomTextView tagText;
        ImageView editButton;
        ImageView deleteButton;
        View squareView;

        UploadPhotoVH(@NonNull View itemView) {
            super(itemView);

            squareView = itemView.findViewById(R.id.ly_square_view);
            photoImage = (SquareImageView) itemView.findViewById(R.id.img_photo);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete);
            editButton = (ImageView) itemView.findViewById(R.id.img_edit);
            tagText = (CustomTextView) itemView.findViewById(R.id.txt_tag);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Type 0 gets the photo layout and type 1 the empty layout. Every other type, both error 2
        // and loading 3, gets the error layout; all but the photo row are wrapped in EmptyVH.
        if(viewType == 0) {
            view = inflater.inflate(R.layout.item_upload_photo_list, parent, false);
            holder = new UploadPhotoVH(view);
        } else if(viewType == 1) {
            view = inflater.inflate(R.layout.item_empty_view, parent, false);
            holder = new EmptyVH(view);
        } else {
            view = inflater.inflate(R.layout.item_error_view, parent, false);
            holder = new EmptyVH(view);
        }

        return holder;

    }

    @Override
    @Nullable
    public <T> T getItem(int position) {
        // A null or empty list yields null for any position. Otherwise the position goes straight
        // to get, and the return type is an unchecked cast chosen by the caller.
        if(selectedItems != null && selectedItems.size() > 0) {
            return (T) selectedItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return selectedItems != null ? selectedItems.size() : 0;
    }


    // 0 = photo item, 1 = empty list, 2 = error, 3 = loading
    @Override
    public int getItemViewType(int position) {
        // A null list, or the last position while errorAdded is set, gives 2. Otherwise emptyAdded
        // gives 1 for every row; failing that, the last position with loadingAdded gives 3 and all
        // others give 0. For example, with three items and only loadingAdded set, positions 0 and
        // 1 are 0 and position 2 is 3.
        return (selectedItems != null && (position != selectedItems.size() - 1 || !errorAdded))
                ? (emptyAdded) ? 1
                : (position == selectedItems.size() - 1 && loadingAdded) ? 3 : 0
                : 2;
    }

    @Override
    public void addItem() {
        add(new PhotoEntity());
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setItemListener(ItemListener listener) {// listener not need
    }

    public void setItemDeleteListener(ItemClickListener listener) {// listener not need
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // The entity is fetched before the type is checked, so every row type, including empty,
        // error and loading, needs an element at its position in selectedItems.
        final PhotoEntity entity = selectedItems.get(position);

        switch (getItemViewType(position)) {
            case 0:
                RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                        .load(entity.getPath())
                        .apply(new RequestOptions()
                                .placeholder(R.color.activities_text_light));

                UploadPhotoVH uploadPhotoVH = (UploadPhotoVH) holder;
                requestBuilder.into(uploadPhotoVH.photoImage);
                uploadPhotoVH.tagText.setText(entity.getTags());

                uploadPhotoVH.deleteButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Removes by the position captured at bind time, then notifyDataSetChanged
                        // rebinds every row so the remaining buttons capture their new positions.
                        // When the last photo goes, addEmptyView is called before the refresh.
                        selectedItems.remove(position);
                        if(selectedItems.size() == 0) {
                            addEmptyView();
                        }
                        notifyDataSetChanged();
                    }
                });

                uploadPhotoVH.editButton.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        EditPhotoDialog dialog = new EditPhotoDialog(activity, entity);
                        // The dialog result updates the row's tag text and copies tags and photo
                        // name into the list's own entity, so the edit survives rebinding.
                        dialog.setListener(selectedEntity -> {
                            PhotoEntity resultEntity = (PhotoEntity) selectedEntity;
                            ((UploadPhotoVH)holder).tagText.setText(resultEntity.getTags());
                            entity.setTags(resultEntity.getTags());
                            entity.setPhotoName(resultEntity.getPhotoName());
                        });
                        dialog.show();
                    }
                });

                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The square is half the display width on each side; for example, a
                // 1080-pixel-wide screen gives 540 by 540 pixels.
                FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 2);
                ((UploadPhotoVH)holder).squareView.setLayoutParams(parms);

                break;
            case 2:
                ((EmptyVH)holder).progressView.setVisibility(View.GONE);
                ((EmptyVH)holder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH)holder).icon.setImageResource(R.drawable.ic_retry);
                ((EmptyVH)holder).emptyMessage.setText(R.string.photo_list_error);
                ((EmptyVH)holder).icon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Retry is delegated to the listener given to setErrorListener.
                        errorListener.OnClick();
                    }
                });
                break;
            case 3:
                ((EmptyVH)holder).errorLayout.setVisibility(View.GONE);
                ((EmptyVH)holder).progressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                ((EmptyVH)holder).progressView.setVisibility(View.GONE);
                ((EmptyVH)holder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH)holder).icon.setImageResource(R.drawable.ic_camera_enhance_grey600_48dp);
                ((EmptyVH)holder).emptyMessage.setText(R.string.photo_list_empty);
                break;
        }

     }

    @Override
    public void clearItems() {
        // Resets all three flags so getItemViewType falls back to photo rows, then empties the
        // caller's list.
        errorAdded = false;
        emptyAdded = false;
        loadingAdded = false;
        selectedItems.clear();
    }

    @Override
    public <T> void add(T item) {
        selectedItems.add((PhotoEntity) item);
    }

    @Override
    public <T> void addAll(@Nullable T item) {
        if(item != null) {
            // The argument must be an ArrayList of PhotoEntity, since each element is cast to
            // PhotoEntity inside add.
            for(T entity : ((ArrayList<T>)item)) {
                add(entity);
            }
        }
    }

    @Override
    public void removeLastItem() {
        // Only the last row is touched and only notifyItemRemoved is sent, so the other rows keep
        // their bindings.
        if(selectedItems != null && selectedItems.size() != 0) {
            final int position = selectedItems.size() - 1;
            // Assigning to PhotoEntity is an unchecked cast from getItem; the row is removed
            // only when the item is not null.
            PhotoEntity uploadPhotoEntity = getItem(position);
            if (uploadPhotoEntity != null) {
                selectedItems.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

}
