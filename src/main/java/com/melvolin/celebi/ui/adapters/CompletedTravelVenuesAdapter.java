/*
 * Shows the venues checked into on a completed travel as a RecyclerView list, with one row per
 * venue holding its name, address, check-in date and time, comment, time since the start date and
 * a strip of photo thumbnails. Rows are read from the VenueList passed to the constructor and
 * changed through add, addAll, remove, removeLastItem and clearItems. The emptyAdded, errorAdded
 * and loadingAdded flags from BaseRecyclerViewAdapter decide in getItemViewType whether a position
 * shows a venue, an empty message, an error with retry, or a progress view. onCreateViewHolder
 * builds a VenueVH for type 0 and an EmptyVH for every other type, and onBindViewHolder fills
 * them. addPhotos rebuilds the thumbnail strip on each bind, and a tap on a thumbnail opens either
 * a photo dialog or the travel's photo gallery.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.ItemTouchHelperViewHolder;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.DateEntity;
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.ui.dialogs.PhotoGalleryDetailDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Seyahatımda olduğum mekan listesi adapter sınıfı
 */
public class CompletedTravelVenuesAdapter extends BaseRecyclerViewAdapter {
    /**
     * Backing list for every position; the read methods check it for null, but add, addAll and
     * clearItems call it directly.
     */
    private VenueList venueList;
    /**
     * Used to read strings and dimensions, to build thumbnail views, and as the host for the photo
     * dialog and gallery navigation.
     */
    private Activity activity;
    private RequestManager glide;
    /**
     * travelId and isOwner are only passed on to the gallery screen opened from the "more photos"
     * tile in addPhotos.
     */
    private String travelId;
    private boolean isOwner;
    /**
     * Called when the retry icon on an error row (type 2) is tapped; set through setErrorListener.
     */
    private ErrorListener errorListener;

    public CompletedTravelVenuesAdapter(Activity activity, RequestManager glide, final String travelId, boolean isOwner, VenueList venues) {
        this.venueList = venues;
        this.activity = activity;
        this.isOwner = isOwner;
        this.travelId = travelId;
        this.glide = glide;

    }

    /**
     * Returns the same list object the adapter reads, so changes made by the caller show up at the
     * next bind.
     */
    public VenueList getItems() {
        return venueList;
    }

    @Override
    public void setItemListener(ItemListener itemListener) {

    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void addItem() {
        add(new VenueEntity());
    }

    @Override
    public <T> void add(T model) {
        venueList.add((VenueEntity) model);
    }

    @Override
    public <T> void addAll(@Nullable T newItems) {
        if (newItems != null) {
            for (VenueEntity venueEntity : (VenueList) newItems) {
                add(venueEntity);
            }
        }
    }

    @Override
    public void clearItems() {
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        venueList.clear();
    }

    @Override
    public int getItemViewType(int position) {
        return  (venueList == null || venueList.size() == 0) ? 2 :
                (position != venueList.size() - 1 || !errorAdded) ? (position == venueList.size() - 1 && loadingAdded) ? 3 : (emptyAdded ? 1 : 0) : 2;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return venueList != null ? venueList.size() : 0;
    }

    @Override
    public void removeLastItem() {
        if (venueList != null) {
            if (venueList.size() == 0) return;
            int position = venueList.size() - 1;
            VenueEntity item = getItem(position);

            if (item != null) {
                venueList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    @Nullable
    public <T> T getItem(int position) {
        if (venueList == null || venueList.size() <= 0) return null;
        return (T) venueList.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only type 0 gets the venue layout; types 1, 2 and 3 share the error view layout, and
        // onBindViewHolder switches its parts on and off.
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.item_completed_travel_venue_list, parent, false);
                viewHolder = new VenueVH(view);
                break;
            default:
                view = inflater.inflate(R.layout.item_error_view, parent, false);
                viewHolder = new EmptyVH(view);
                break;
        }
        return viewHolder;
    }

    /**
     * gezilen mekan için herbir item oluşturuluyor
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VenueEntity item;
        switch (getItemViewType(position)) {
            //mekan itemlarının oluşturulduğu kısım
            case 0:
                // A venue row uses the position directly as the list index.
                item = venueList.get(position);
                VenueVH vh = (VenueVH) holder;
                vh.venueName.setText(item.getTitle());
                vh.venueAddress.setText(item.getAddress());
                // Every venue row needs a non-null check-in, since its date and comment are read
                // without a check.
                vh.checkInTime.setText(SupportUtil.convertDateToTimeFormat(item.getCheckIn().getDate()));
                vh.checkInDate.setText(SupportUtil.convertDisplayFormat(item.getCheckIn().getDate()));
                // The venue id is stored on the photo container so that the "more photos" tile in
                // addPhotos can read it back as a String.
                vh.container.setTag(item.getVenueId());

                // The loaded image list decides which tiles are built, while the total photo count
                // decides the "more" overlay on the third tile.
                addPhotos(item.getImages(), item.getTotalPhotoCount(), vh.container);
                // Both comment views are set in each branch because a recycled holder may still
                // show the state of another venue.
                if (!ValidationUtil.isEmpty(item.getCheckIn().getComment())) {
                    vh.noComment.setVisibility(View.GONE);
                    vh.comment.setVisibility(View.VISIBLE);
                    // The stored comment carries Java escape sequences, which are turned back into
                    // characters, for example a literal backslash-n into a line break.
                    String comment = StringEscapeUtils.unescapeJava(item.getCheckIn().getComment());
                    vh.comment.setText(comment);
                } else {
                    vh.noComment.setVisibility(View.VISIBLE);
                    vh.comment.setVisibility(View.GONE);
                }
                // With no start date the duration text is cleared, so a recycled holder does not
                // keep the text from an earlier row.
                if (item.getStartDate() != null) {

                    // The gap between the travel start and this check-in is split into day, hour
                    // and minute parts.
                    DateEntity subDate = SupportUtil.calculateBetweenTime(item.getStartDate(), item.getCheckIn().getDate());
                    // The format is chosen by the largest non-zero unit. A gap of 1 day, 3 hours,
                    // 20 minutes uses duration_type with (1, 3, 20). A gap of 0 days, 2 hours, 15
                    // minutes uses duration_type_2 with (2, 15). A gap of 0 days and 0 hours uses
                    // duration_type_3 with the minutes only.
                    String date = subDate.getDay() != 0 ? String.format(Locale.getDefault(), activity.getString(R.string.duration_type), subDate.getDay(), subDate.getHour(), subDate.getMinute()) :
                            subDate.getHour() != 0 ? String.format(Locale.getDefault(), activity.getString(R.string.duration_type_2), subDate.getHour(), subDate.getMinute()) :
                                    String.format(Locale.getDefault(), activity.getString(R.string.duration_type_3), subDate.getMinute());

                    vh.checkInDuration.setText(date);
                } else {
                    vh.checkInDuration.setText("");
                }
                break;
            case 1:
                EmptyVH eh1 = (EmptyVH) holder;
                // Empty state: hides the progress view and shows the error layout with the system
                // error icon and the empty-list message.
                eh1.progressView.setVisibility(View.GONE);
                eh1.errorLayout.setVisibility(View.VISIBLE);
                eh1.icon.setImageResource(android.R.drawable.stat_notify_error);
                eh1.emptyMessage.setText(R.string.venue_list_empty);
                break;
            case 2:
                EmptyVH eh2 = (EmptyVH) holder;
                eh2.progressView.setVisibility(View.GONE);
                eh2.errorLayout.setVisibility(View.VISIBLE);
                // Error state: shows a retry icon whose click handler is replaced on every bind.
                eh2.icon.setImageResource(R.drawable.ic_retry);
                eh2.emptyMessage.setText(R.string.venue_list_error);
                eh2.icon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        errorListener.OnClick();
                    }
                });
                break;
            case 3:
                EmptyVH eh3 = (EmptyVH) holder;
                // Loading state: only the progress view is shown.
                eh3.errorLayout.setVisibility(View.GONE);
                eh3.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Ignored for a null or empty list. When the entry at the position is non-null, it is removed
     * and the view gets both a removal notice and a full refresh.
     */
    public void remove(int position) {
        if (venueList != null) {
            if (venueList.size() == 0) return;

            VenueEntity item = getItem(position);

            if (item != null) {
                venueList.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * her bir mekan itemının içindeki photoar oluşturuluyor
     */
    private void addPhotos(final RouteImageList prof, int count, final LinearLayout container) {
        // The container belongs to a recycled holder, so tiles left over from an earlier venue are
        // removed before new ones are added.
        container.removeAllViews();
        //create and load image
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // With no images, a single "not found" placeholder is shown; it has no click handler and
        // no count overlay.
        if (prof == null || prof.size() == 0) {
            int imageSize = (int) activity.getResources().getDimensionPixelSize(R.dimen.travel_venue_image_size);
            ImageView image = new ImageView(activity);
            image.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            glide.load(R.drawable.ic_not_found_photo).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.color.activities_text_light)).into(image);

            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.addView(image);
            container.addView(frameLayout);
        } else {
            // Builds one padded square tile per image in the list, sized from the
            // travel_venue_image_size dimension.
            for (int i = 0; i < prof.size(); i++) {
                final FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setPadding(10, 10, 10, 10);

                int imageSize = (int) activity.getResources().getDimensionPixelSize(R.dimen.travel_venue_image_size);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
                frameLayout.setLayoutParams(frameLayoutParams);

                ImageView image = new ImageView(activity);

                image.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each image is loaded through Glide with a half-size thumbnail first and a flat
                // colour placeholder until it arrives.
                glide.load(prof.get(i).getImageUrl()).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.color.activities_text_light)).into(image);
                frameLayout.addView(image);
                // The tile index is kept as the tag, so a tap opens the detail dialog at that
                // image.
                frameLayout.setTag(i);
                final int filteredSize = count;
                frameLayout.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {

                        PhotoGalleryDetailDialog dialog = new PhotoGalleryDetailDialog(activity, prof, (Integer) frameLayout.getTag());
                        dialog.show();
                        // Closing the dialog refreshes the whole list.
                        dialog.setDismissListener(() -> notifyDataSetChanged());
                    }
                });

                // The third tile (index 2) gets a bottom overlay when the venue's total photo
                // count is above 2. The overlay shows the count minus 2; for example, a total of 7
                // gives 5. Tapping that tile then opens the full gallery instead of the dialog.
                if (i == 2 && prof.size() != 0) {
                    if (filteredSize > 2) {
                        CustomTextView textView = new CustomTextView(activity);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.BOTTOM;
                        textView.setPadding(0, 10, 0, 10);
                        int textColor = ContextCompat.getColor(activity, R.color.white);
                        textView.setTextColor(textColor);
                        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        int maskColor = ContextCompat.getColor(activity, R.color.mask_route_image);
                        textView.setBackgroundColor(maskColor);
                        // The number is formatted with the Turkish locale, whatever the device
                        // locale is.
                        textView.setText(String.format(new Locale("tr"), activity.getString(R.string.route_detail_photo_count), filteredSize - 2));
                        int pixel = 4;
                        textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, pixel, activity.getResources().getDisplayMetrics()));
                        textView.setLayoutParams(params);
                        frameLayout.addView(textView);
                        // Replaces the dialog listener set above on the same tile, so only gallery
                        // navigation remains for this tile.
                        frameLayout.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View view) {
                                // Reads the venue id that onBindViewHolder stored as the
                                // container's tag.
                                NavigationUtil.goTravelPhotoGallery(activity, travelId, (String) container.getTag(), isOwner);
                            }
                        });
                    }
                }
                container.addView(frameLayout);
            }
        }
    }

    /**
     * Holds the row's views, looked up once when the holder is created, for reuse across binds.
     */
    static class VenueVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        @NonNull
        public final CustomTextView venueName;
        @NonNull
        public final CustomTextView venueAddress;
        @NonNull
        public final CustomTextView checkInDuration;
        @NonNull
        public final CustomTextView checkInDate;
        @NonNull
        public final CustomTextView checkInTime;
        @NonNull
        public final CustomTextView comment;
        @NonNull
        public final CustomTextView noComment;
        @NonNull
        public final LinearLayout container;

        public VenueVH(@NonNull View itemView) {
            super(itemView);
            venueName = (CustomTextView) itemView.findViewById(R.id.txt_venue_name);
            venueAddress = (CustomTextView) itemView.findViewById(R.id.txt_venue_address);
            checkInDuration = (CustomTextView) itemView.findViewById(R.id.txt_check_in_duration);
            checkInDate = (CustomTextView) itemView.findViewById(R.id.txt_check_in_date);
            comment = (CustomTextView) itemView.findViewById(R.id.txt_comment);
            noComment = (CustomTextView) itemView.findViewById(R.id.txt_no_comments);
            checkInTime = (CustomTextView) itemView.findViewById(R.id.txt_check_in_time);
            container = (LinearLayout) itemView.findViewById(R.id.photos_container);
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
