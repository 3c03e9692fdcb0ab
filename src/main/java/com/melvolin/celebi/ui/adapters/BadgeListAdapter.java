/*
 * Lists badges in a RecyclerView; its loading, error and empty rows are blank BadgeEntity items
 * appended to the same BadgeList by addItem. getItemViewType maps the base class flags and a row's
 * position to types 0 to 3. Type 0 gets a badge layout, the other types share a status layout, and
 * onBindViewHolder fills each one. Badge images load through Glide into a target kept on the
 * holder, and a loaded badge opens a BadgeDialog when tapped.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.BadgeEntity;
import com.melvolin.celebi.models.BadgeList;
import com.melvolin.celebi.ui.dialogs.BadgeDialog;
import com.melvolin.celebi.ui.views.CustomTextView;

import java.util.Iterator;

public class BadgeListAdapter extends BaseRecyclerViewAdapter {

    private BadgeList badgeList;
    private Activity activity;

    public BadgeListAdapter(Activity activity, @NonNull BadgeList badgeList) {
        this.badgeList = badgeList;
        this.activity = activity;
    }

    @SuppressWarnings(value = "unchecked")
    @Override
    public <T> void add(T item) {
        T clazz = item;
        // Any item that is not a BadgeEntity fails this cast with a ClassCastException.
        badgeList.add((BadgeEntity) clazz);
    }

    @SuppressWarnings(value = "unchecked")
    @Override
    public <T> void addAll(@Nullable T items) {
        // A null argument adds nothing; otherwise it must be a BadgeList, whose entries are
        // appended one by one through add.
        if (items != null) {
            T clazz = items;
            BadgeList entries = (BadgeList) clazz;
            Iterator<BadgeEntity> iterator = entries.iterator();
            while (iterator.hasNext()) {
                add((BadgeEntity) iterator.next());
            }
        }
    }

    @Override
    public void addItem() {
        // The blank entry only reserves a row for a status view; the base class's add*View methods
        // set the flag that says which.
        add(new BadgeEntity());
    }

    @Override
    public void clearItems() {
        // Resets the loading, error and empty flags together with the list, so no stale status row
        // type survives a clear.
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        badgeList.clear();
    }

    @SuppressWarnings(value = "unchecked")
    @Nullable
    @Override
    public <T> T getItem(int index) {
        // Returns null for an empty list; remove and removeLastItem skip the removal on null.
        if (badgeList != null && badgeList.size() > 0) {
            return (T)badgeList.get(index);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (badgeList != null) {
            return badgeList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order, and && binds tighter than ||. An empty list, or the last row while
        // an error is flagged, gives 2; the last row while loading gives 3; any row while empty is
        // flagged gives 1; the rest are 0. With five rows and loadingAdded set, row 4 is 3 and
        // rows 0 to 3 are 0.
        if (badgeList == null || badgeList.size() == 0 || position == badgeList.size() - 1 && errorAdded) {
            return 2;
        }
        if (position == badgeList.size() - 1 && loadingAdded) {
            return 3;
        }
        if (emptyAdded) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                final BadgeEntity badge = badgeList.get(position);
                // Clearing the holder's previous target cancels a load started for an earlier
                // position, so a recycled row does not receive another badge's image.
                Glide.with(activity).clear(((BadgeListVH) holder).target);
                ((BadgeListVH) holder).target = Glide.with(activity)
                        .load(badgeList.get(position)
                                .getImageUrl())
                        .into(new SimpleTarget<Drawable>() {
                            // The click listener is attached only once the image is ready, and the
                            // drawable is kept as the view's tag so the dialog shows the same
                            // picture.
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                ((BadgeListVH) holder).progressBar.setVisibility(View.GONE);
                                ((BadgeListVH) holder).badgeImage.setImageDrawable(resource);
                                ((BadgeListVH) holder).badgeImage.setTag(resource);

                                ((BadgeListVH) holder).itemView.setOnClickListener(new OnOneClickListener() {
                                    @Override
                                    public void onOneClick(View v) {
                                        BadgeDialog dialog = new BadgeDialog(activity, badge, (Drawable)((BadgeListVH) holder).badgeImage.getTag(), badge.isEarned());
                                        dialog.show();
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                ((BadgeListVH) holder).badgeImage.setImageDrawable(placeholder);
                            }
                        });
                // Unearned badges are drawn at 30% opacity, earned ones fully opaque.
                if (badge.isEarned()) {
                    ((BadgeListVH) holder).badgeImage.setAlpha(1.0f);
                } else {
                    ((BadgeListVH) holder).badgeImage.setAlpha(0.3f);
                }
                break;
            // Empty row: the status layout with the delete icon and empty-activity text, spinner
            // hidden.
            case 1:
                EmptyVH emptyVH = (EmptyVH) holder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                emptyVH.icon.setImageResource(android.R.drawable.ic_delete);
                emptyVH.emptyMessage.setText(R.string.activity_empty);
                break;
            // Error row: the same layout with a retry icon and the list-error text; no tap handler
            // is set because setErrorListener does nothing here.
            case 2:
                emptyVH = (EmptyVH) holder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                emptyVH.icon.setImageResource(R.drawable.ic_retry);
                emptyVH.emptyMessage.setText(R.string.do_list_error);
                break;
            case 3:
                emptyVH = (EmptyVH) holder;
                emptyVH.errorLayout.setVisibility(View.GONE);
                emptyVH.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Types 1, 2 and 3 all inflate the status layout, so each of them is bound as an EmptyVH.
        if (viewType == 0) {
            final View view = layoutInflater.inflate(R.layout.item_badge_list, parent, false);
            return new BadgeListVH(view);
        } else {
            final View view = layoutInflater.inflate(R.layout.item_error_view, parent, false);
            return new EmptyVH(view);
        }
    }

    public void remove(@IntRange(from = 0) int index) {
        if (badgeList == null) {
            return;
        }
        if (badgeList.size() == 0) {
            return;
        }
        // A non-null item means the index is removed, and the whole list is redrawn after the
        // removal notice.
        BadgeEntity item = getItem(index);
        if (item != null) {
            badgeList.remove(index);
            notifyItemRemoved(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeLastItem() {
        if (badgeList == null) {
            return;
        }
        if (badgeList.size() == 0) {
            return;
        }
        // Status rows sit at the end of the list, so dropping the last entry removes the row added
        // by an add*View method.
        int position = badgeList.size() - 1;
        BadgeEntity item = getItem(position);
        if (item != null) {
            badgeList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        //NOOP
    }

    @Override
    public void setItemListener(ItemListener itemListener) {
        //NOOP
    }

    static class BadgeListVH extends RecyclerView.ViewHolder {
        @NonNull
        final View mask;
        @NonNull
        final ImageView badgeImage;
        CircularProgressView progressBar;
        /**
         * Holds the running Glide request for this row so onBindViewHolder can clear it on rebind.
         */
        private SimpleTarget<Drawable> target;

        public BadgeListVH(@NonNull View view) {
            super(view);
            badgeImage = (ImageView) view.findViewById(R.id.img_badge);
            progressBar = (CircularProgressView) view.findViewById(R.id.progress_bar);
            mask = view.findViewById(R.id.mask);
        }
    }
}
