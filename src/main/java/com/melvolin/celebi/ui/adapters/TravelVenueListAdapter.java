/*
 * Shows a travel's venues in a RecyclerView, binding each row from a VenueList and turning some
 * positions into empty, error or loading rows according to flags inherited from the base adapter.
 * A venue row shows name, address, distance from the location given to setLocation, a static map
 * thumbnail, a strip of photo thumbnails built by addPhotos, and its check-in state. Button clicks
 * go out through the TravelVenueListener set with setVenueItemListener. A check-in hands that
 * listener a CheckInCallback, whose result updates the venue and refreshes every row. add, addAll
 * and clearItems change the shared venueList without notifying the view, so the caller has to
 * trigger the refresh.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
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
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.ui.dialogs.PhotoGalleryDetailDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.DecimalFormat;
import java.util.Locale;

public class TravelVenueListAdapter extends BaseRecyclerViewAdapter {
    private Activity activity;
    private VenueList venueList;
    private TravelVenueListener listener;
    /**
     * Device position used only for the distance text; while it is null, onBindViewHolder does not
     * touch the distance view.
     */
    private Location location;
    private ErrorListener errorListener;
    /**
     * Passed to the photo gallery screen opened from the photo count overlay, together with the
     * venue id kept in the photo container's tag.
     */
    private String travelId;
    /**
     * When false, the direction button and the interaction layout are hidden on every venue row.
     */
    private boolean isOwner;
    private RequestManager glide;

    /**
     * The listener, location and error listener are not set here and stay null until their setters
     * run; the click handlers call listener and errorListener without a null check.
     */
    public TravelVenueListAdapter(Activity activity, RequestManager glide, VenueList venueList, String travelId, boolean isOwner) {
        this.venueList = venueList;
        this.activity = activity;
        this.travelId = travelId;
        this.isOwner = isOwner;
        this.glide = glide;
    }

    /**
     * Callbacks fired from a venue row's buttons; each one receives the VenueEntity bound to that
     * row.
     */
    public interface TravelVenueListener {
        void onCheckIn(VenueEntity venue, CheckInCallback callback);

        void onDirection(VenueEntity venue);

        void onAddPhoto(VenueEntity venue);
    }

    /**
     * Given to onCheckIn so the listener can report back; the adapter stores the result with
     * setCompleted and refreshes all rows.
     */
    public interface CheckInCallback {
        void resultCheckIn(boolean isCompleted);
    }


    /**
     * Holds the views of one venue row, looked up once in the constructor so that binding does not
     * search the view hierarchy again.
     */
    static class VenueVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        @NonNull
        public final CustomTextView venueName;
        @NonNull
        public final CustomTextView venueAddress;
        @NonNull
        public final CustomTextView venueDistance;
        @NonNull
        public final LinearLayout addPhoto;
        @NonNull
        public final LinearLayout checkIn;
        @NonNull
        public final LinearLayout container;
        @NonNull
        public final ImageView checkedIn;
        @NonNull
        public final CustomTextView checkInText;
        @NonNull
        public final CustomTextView photoCountText;
        @NonNull
        public final CustomTextView checkInDateText;
        @NonNull
        public final ImageView direction;
        @NonNull
        public final ImageView map;
        @NonNull
        public final LinearLayout interactionLayout;

        public VenueVH(@NonNull View itemView) {
            super(itemView);
            venueName = itemView.findViewById(R.id.txt_venue_name);
            venueAddress = itemView.findViewById(R.id.txt_venue_address);
            venueDistance = itemView.findViewById(R.id.txt_venue_distance);
            addPhoto = itemView.findViewById(R.id.img_add_photo);
            checkIn = itemView.findViewById(R.id.img_check_in);
            container = itemView.findViewById(R.id.photos_container);
            checkInText = itemView.findViewById(R.id.txt_check_in);
            photoCountText = itemView.findViewById(R.id.txt_photo_count);
            checkInDateText = itemView.findViewById(R.id.txt_check_in_date);
            direction = itemView.findViewById(R.id.img_direction);
            checkedIn = itemView.findViewById(R.id.img_checked_in);
            map = itemView.findViewById(R.id.img_thumb_map);
            interactionLayout = itemView.findViewById(R.id.ly_interaction);
        }

        /**
         * Gray background while the touch helper has this row selected; onItemClear resets it to
         * color 0, which is fully transparent.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // Only type 0 gets the venue layout, matching the code getItemViewType returns for a
            // venue.
            case 0:
                View viewItem = inflater.inflate(R.layout.item_travel_venue_list, parent, false);
                viewHolder = new VenueVH(viewItem);
                break;
            default:
                // empty, error and loading rows share the error layout
                View viewError = inflater.inflate(R.layout.item_error_view, parent, false);
                viewHolder = new EmptyVH(viewError);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding uses the same type codes as getItemViewType, and each case casts the holder to
        // the class that onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case 1: // empty
                EmptyVH emptyVH = (EmptyVH) holder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                emptyVH.icon.setImageResource(android.R.drawable.stat_notify_error);
                emptyVH.emptyMessage.setText(R.string.venue_list_empty);
                break;
            case 2: // error
                emptyVH = (EmptyVH) holder;
                emptyVH.progressView.setVisibility(View.GONE);
                emptyVH.errorLayout.setVisibility(View.VISIBLE);
                emptyVH.icon.setImageResource(R.drawable.ic_retry);
                emptyVH.emptyMessage.setText(R.string.venue_list_error);
                // The retry icon calls the error listener, so setErrorListener must have been
                // called before an error row is tapped.
                emptyVH.icon.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        errorListener.OnClick();
                    }
                });
                break;
            case 0: // venue item

                // Final because the click handlers below capture it, so each handler acts on this
                // row's venue.
                final VenueEntity venue = venueList.get(position);
                VenueVH vh = (VenueVH) holder;
                vh.venueName.setText(venue.getTitle());
                vh.venueAddress.setText(venue.getAddress());

                vh.addPhoto.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        listener.onAddPhoto(venue);
                    }
                });

                if (location != null) {
                    // The distance is treated as meters. It is divided by 1000 and shown in km
                    // with up to two decimals when it is at least 1, otherwise in whole meters.
                    // For example, 1534.7 gives 1.5347 and shows as 1.53 km, while 850.4 gives
                    // 0.8504, which is below 1, so the row shows 850 m.
                    double distance = SupportUtil.calculationByDistance(new LatLng(venue.getLatitude(), venue.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
                    double calculateDistance = distance / 1000;
                    String unit = calculateDistance >= 1 ? new DecimalFormat("#.##").format(calculateDistance) + " km" : new DecimalFormat("###").format(distance) + " m";
                    vh.venueDistance.setText(String.valueOf(unit));
                }

                vh.photoCountText.setText(String.format(Locale.getDefault(), activity.getString(R.string.venue_photo_count), venue.getTotalPhotoCount()));

                // The venue id is stored on the container so that the photo count overlay built in
                // addPhotos can read it when it opens the gallery screen.
                vh.container.setTag(venue.getVenueId());
                addPhotos(venue.getImages(), venue.getTotalPhotoCount(), vh.container);

                // Static map image URL centered on the venue's coordinates at zoom 15 and 200x200
                // pixels, loaded by Glide with a half-size thumbnail first.
                String url = "http://maps.google.com/maps/api/staticmap?" + "center=" + venue.getLatitude() + "," + venue.getLongitude() + "&zoom=15&size=200x200&sensor=false";
                glide.load(url)
                        .thumbnail(0.5f)
                        .into(vh.map);

                ((FrameLayout) vh.map.getParent()).setPadding(10, 10, 10, 10);

                // Both branches set visibility, so a recycled holder does not keep the other owner
                // state.
                if (isOwner) {
                    vh.direction.setVisibility(View.VISIBLE);
                    vh.interactionLayout.setVisibility(View.VISIBLE);
                } else {
                    vh.direction.setVisibility(View.GONE);
                    vh.interactionLayout.setVisibility(View.GONE);
                }

                vh.direction.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        listener.onDirection(venue);
                    }
                });

                // Every view set in one branch is also set in the other, because the holder may
                // last have shown a venue with the opposite check-in state.
                if (!venue.isCompleted()) {
                    vh.checkedIn.setVisibility(View.GONE);
                    vh.checkInDateText.setVisibility(View.GONE);
                    vh.photoCountText.setVisibility(View.GONE);
                    vh.checkIn.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_check_in_bg));
                    vh.checkInText.setText("Check-in");

                    vh.checkIn.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            listener.onCheckIn(venue, new CheckInCallback() {
                                @Override
                                public void resultCheckIn(boolean isCompleted) {
                                    // Only the in-memory venue changes; notifyDataSetChanged then
                                    // rebinds the row, and a true result moves it into the
                                    // checked-in branch.
                                    venue.setCompleted(isCompleted);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                } else {
                    vh.checkInText.setText("Checked-in");
                    vh.checkedIn.setVisibility(View.VISIBLE);
                    vh.photoCountText.setVisibility(View.VISIBLE);

                    vh.checkIn.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_checked_in));

                    // With no check-in record, the date text is hidden so a recycled holder does
                    // not show an earlier venue's date.
                    if (venue.getCheckIn() != null) {
                        vh.checkInDateText.setVisibility(View.VISIBLE);
                        vh.checkInDateText.setText(String.format(Locale.getDefault(), activity.getString(R.string.check_in_date), SupportUtil.convertDisplayFormat(venue.getCheckIn().getDate())));
                    } else {
                        vh.checkInDateText.setVisibility(View.GONE);
                    }

                    // Checked-in venues are not clickable; this also removes a handler that a
                    // recycled holder may carry from an unchecked venue.
                    vh.checkIn.setOnClickListener(null);
                }
                break;
            // Loading rows hide the error layout and show only the progress view.
            case 3: // loading
                emptyVH = (EmptyVH) holder;
                emptyVH.errorLayout.setVisibility(View.GONE);
                emptyVH.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Rebuilds the photo strip inside container from images. Old children are removed first,
     * because the holder and its container are reused across venues. With no images, one
     * placeholder picture is shown. Otherwise each image gets a padded frame with a center-cropped
     * thumbnail that opens the gallery dialog at that image's index.
     */
    private void addPhotos(RouteImageList images, int totalPhotoCount, LinearLayout container) {
        container.removeAllViews();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // A null list and an empty list take the same placeholder path, and the placeholder gets
        // no click handler.
        if (images == null || images.size() == 0) {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.travel_venue_image_size);
            ImageView imgView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            imgView.setPadding(10, 10, 10, 10);
            imgView.setLayoutParams(params);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            glide.load(R.drawable.ic_not_found_photo)
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.color.activities_text_light))
                    .into(imgView);
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.addView(imgView);
            container.addView(frameLayout);
        } else {
            // Every image in the list gets its own frame; nothing in this loop caps how many are
            // added.
            for (int i = 0; i < images.size(); i++) {
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setPadding(10, 10, 10, 10);

                final int imageSize = activity.getResources().getDimensionPixelSize(R.dimen.travel_venue_image_size);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
                frameLayout.setLayoutParams(layoutParams);

                final ImageView imgView = new ImageView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                imgView.setLayoutParams(params);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                glide.load(images.get(i).getImageUrl())
                        .thumbnail(0.5f)
                        .apply(new RequestOptions().placeholder(R.color.activities_text_light))
                        .into(imgView);

                frameLayout.addView(imgView);

                // The index is kept as the frame's tag and read back on click, so the dialog opens
                // at that photo.
                frameLayout.setTag(i);
                frameLayout.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        int index = (int) frameLayout.getTag();

                        PhotoGalleryDetailDialog dialog = new PhotoGalleryDetailDialog(activity, images, index);
                        dialog.show();

                        // The dismiss listener is set after show() and rebinds every row once the
                        // dialog closes.
                        dialog.setDismissListener(() -> notifyDataSetChanged());
                    }
                });

                // The second frame (index 1) gets an overlay counting the photos beyond two when
                // the venue has more than two in total. For a total of 7, the label receives 7 - 2
                // = 5. images.size() is already nonzero here because of the outer branch.
                if (i == 1 && images.size() != 0 && totalPhotoCount > 2) {

                    CustomTextView textView = new CustomTextView(activity);
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    frameParams.gravity = Gravity.BOTTOM;

                    textView.setPadding(0, 10, 0, 10);
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                    textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.mask_route_image));
                    // The number is formatted with the "tr" locale, not the default locale used
                    // elsewhere in this adapter.
                    textView.setText(String.format(new Locale("tr"), activity.getString(R.string.route_detail_photo_count), totalPhotoCount - 2));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.travel_venue_photo_count_text_size));
                    textView.setLayoutParams(frameParams);

                    frameLayout.addView(textView);

                    // Replaces the dialog handler set above, so tapping the overlay frame opens
                    // the gallery screen for this venue instead of the single-photo dialog.
                    frameLayout.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            NavigationUtil.goTravelPhotoGallery(activity, travelId, (String) container.getTag(), isOwner);
                        }
                    });
                }

                container.addView(frameLayout);
            }
        }
    }

    public void setVenueItemListener(TravelVenueListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh any rows; the new location shows in the distance text only after rows are
     * rebound.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setItemListener(ItemListener itemListener) {

    }

    @Override
    public int getItemCount() {
        return venueList != null ? venueList.size() : 0;
    }

    // 0 = venue, 1 = empty, 2 = error, 3 = loading
    @Override
    public int getItemViewType(int position) {
        // Checks run in this order. A null or empty list gives 2. The last position gives 2 when
        // errorAdded is set, otherwise 3 when loadingAdded is set. Any other position gives 1 when
        // emptyAdded is set and 0 otherwise. With 5 venues and only loadingAdded set, position 4
        // maps to 3 and positions 0 to 3 map to 0.
        return (venueList == null || venueList.size() == 0 || (position == venueList.size() - 1 && errorAdded)) ? 2 :
                position == venueList.size() - 1 && loadingAdded ? 3 :
                        emptyAdded ? 1 : 0;
    }

    @Override
    public <T> void add(@Nullable T item) {
        // Casts to VenueEntity, so any other type throws ClassCastException; no notify call is
        // made.
        venueList.add((VenueEntity) item);
    }

    @Override
    public <T> void addAll(@Nullable T items) {
        if (items != null) {
            // items must be a VenueList; each entry goes through add, so the entries are appended
            // in order without notifying the view.
            for (VenueEntity mc : (VenueList) items) {
                add(mc);
            }
        }
    }

    @Override
    public void addItem() {
        // Appends a blank VenueEntity that takes the last position, where getItemViewType renders
        // it as an error or loading row once the matching flag is set.
        add(new VenueEntity());
    }

    @Override
    @Nullable
    public <T> T getItem(int position) {
        // Returns null for a null or empty list; the cast to T is unchecked, so the caller's
        // expected type has to be VenueEntity.
        if (venueList != null && venueList.size() > 0)
            return (T) venueList.get(position);
        else
            return null;
    }

    public VenueList getItems() {
        return this.venueList;
    }

    /**
     * Removes a row only when getItem returns a non-null entry for it, then sends both a
     * single-item removal and a full refresh.
     */
    public void remove(int position) {
        if (venueList == null || venueList.size() == 0)
            return;
        VenueEntity item = getItem(position);
        if (item != null) {
            venueList.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clearItems() {
        // All three row flags are reset along with the data, so later positions bind as plain
        // venues again; the view is not notified here.
        emptyAdded = false;
        errorAdded = false;
        loadingAdded = false;
        venueList.clear();
    }

    @Override
    public void removeLastItem() {
        // Drops the trailing row and notifies only that single removal; an empty or null list is
        // left unchanged.
        if (venueList == null || venueList.size() == 0)
            return;
        int lastPosition = venueList.size() - 1;
        VenueEntity item = getItem(lastPosition);
        if (item != null) {
            venueList.remove(lastPosition);
            notifyItemRemoved(lastPosition);
        }
    }
}
