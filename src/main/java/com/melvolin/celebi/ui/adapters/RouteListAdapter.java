/*
 * Feeds a RecyclerView of route cards from a RouteList, plus status rows for empty, error and
 * loading states that getItemViewType picks using flags inherited from BaseRecyclerViewAdapter.
 * onCreateViewHolder and onBindViewHolder share the same view-type codes. Type 0 binds a
 * RouteEntity into a RouteListVH, filling in the title, type chips, transport icons, counters,
 * duration and a Glide image, and wires up the card's buttons. Those buttons open the detail
 * screen, a share dialog or a SettingsRouteDialog, whose callbacks call VolleyRequests to
 * favourite, unfavourite, delete, report or share the route, and each request callback re-sends
 * itself when the error message is "100". Deletes and unfavourites are reported to the optional
 * ItemClickListener rather than removing the row here; deleteItem removes a row on request.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.RouteLangEntity;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.TransportEntity;
import com.melvolin.celebi.models.TransportList;
import com.melvolin.celebi.requests.RouteComplaintRequest;
import com.melvolin.celebi.requests.ShareRouteRequest;
import com.melvolin.celebi.ui.activities.RouteDetailActivity;
import com.melvolin.celebi.ui.dialogs.EditRouteDialog;
import com.melvolin.celebi.ui.dialogs.ReportDialog;
import com.melvolin.celebi.ui.dialogs.SettingsRouteDialog;
import com.melvolin.celebi.ui.dialogs.ShareRouteDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.SupportUtil;

public class RouteListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Callbacks fired from a card's settings menu with the position the row was bound at.
     * onItemDeleted fires as soon as the delete is confirmed, before the server answers.
     * onItemFavouriteDeleted fires before the unfavourite request is even sent.
     */
    public interface ItemClickListener {
        void onItemDeleted(int position);

        void onItemFavouriteDeleted(int position);
    }

    /**
     * Settings dialog most recently opened from any card. dismiss() closes this one, so the field
     * must be assigned before any of the dialog's callbacks run.
     */
    private SettingsRouteDialog settingsDialog;
    private FragmentActivity activity;
    private ItemClickListener listener;
    private RouteList routeList;
    private RouteLangEntity entity;
    /**
     * Resource ids for the icon and message shown by empty-list rows (view type 1). They stay 0
     * until setEmptyIcon and setEmptyMessage are called, so set them before the empty row binds.
     */
    private int emptyIcon;
    private int emptyMessage;

    /**
     * Selects the search-specific empty layout in onCreateViewHolder. It is false unless the
     * four-argument constructor sets it.
     */
    private boolean isSearchPage;

    /**
     * Glide request manager supplied by the caller and used to load each card's cover image.
     */
    private RequestManager glide;

    /**
     * Neither constructor copies the list, so add, remove and clear act on the caller's RouteList
     * object.
     */
    public RouteListAdapter(FragmentActivity activity, RequestManager glide, RouteList routeList) {
        this.routeList = routeList;
        this.activity = activity;
        this.glide = glide;
    }

    public RouteListAdapter(FragmentActivity activity, RequestManager glide, RouteList routeList, boolean isSearchPage) {
        this.routeList = routeList;
        this.activity = activity;
        this.isSearchPage = isSearchPage;
        this.glide = glide;
    }

    /**
     * Splits a minute count into days, hours and minutes for the duration_type format string,
     * which receives them in that order. Example: 1565 gives min 5 and totalHours (1565 - 5) / 60
     * = 26, then hour 26 % 24 = 2 and day (26 - 2) / 24 = 1. For 2880, min is 0 and totalHours is
     * 48; hour is then 0, and since 48 > 24 day becomes 2.
     */
    private String calculateDuration(int value) {
        int min, day, hour, totalHours;

        min = value % 60;
        if (min > 0)
            totalHours = (value - min) / 60;
        else {
            totalHours = value / 60;
            min = 0;
        }

        hour = totalHours % 24;
        if (hour > 0)
            day = (totalHours - hour) / 24;
        else {
            if (totalHours > 24) {
                day = totalHours / 24;
                hour = 0;
            } else {
                hour = totalHours;
                day = 0;
            }
        }

        // The format is read from resources on every call, so the text follows the activity's
        // current locale.
        return String.format(activity.getString(R.string.duration_type), day, hour, min);
    }

    /**
     * Removes the route from the user's favourites on the server. The local saved flag flips to
     * false only on a non-null success response, so isSaved() still reads true until the server
     * confirms.
     */
    private void deleteFavouriteRoute(@NonNull final RouteEntity routeEntity) {
        VolleyRequests.deleteFavouriteRoute(activity, String.valueOf(routeEntity.getId()), new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String message) {
                // Only the "100" message re-sends the request with the same entity. Any other
                // error, including null, leaves the flag unchanged and shows no toast.
                if (message != null) {
                    if ("100".equals(message))
                        deleteFavouriteRoute(routeEntity);
                }
            }

            @Override
            public void onSuccess(@Nullable Boolean response) {
                if (response != null)
                    routeEntity.setSaved(false);
            }
        });
    }

    /**
     * Sends a delete for the route id and only shows a toast with the result. The list row is not
     * touched here; the confirm handler in the settings menu notifies ItemClickListener.
     */
    private void deleteRoute(final String routeId) {
        VolleyRequests.deleteRoute(activity, routeId, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String message) {
                // A "100" message re-sends the same id. Any other message, or null, shows the
                // generic error toast.
                if (message != null && "100".equals(message))
                    deleteRoute(routeId);
                else
                    Toast.makeText(activity, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Boolean response) {
                Toast.makeText(activity, activity.getString(R.string.route_delete_successfully), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the dialog built in the settings-button handler. settingsDialog is null until some
     * card's settings button has been tapped.
     */
    private void dismiss() {
        settingsDialog.dismiss();
    }

    /**
     * Mirrors deleteFavouriteRoute: it sets the saved flag to true only after a non-null success
     * response and re-sends the request on a "100" error.
     */
    private void favouriteRoute(@NonNull final RouteEntity routeEntity) {
        VolleyRequests.favouriteRoute(activity, String.valueOf(routeEntity.getId()), new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String message) {
                if (message != null) {
                    if ("100".equals(message))
                        favouriteRoute(routeEntity);
                }
            }

            @Override
            public void onSuccess(@Nullable Boolean response) {
                if (response != null)
                    routeEntity.setSaved(true);
            }
        });
    }

    /**
     * The progress dialog opened by the report flow is closed on success or on a non-"100" error,
     * including a null error message.
     */
    private void sendComplaintReport(final RouteComplaintRequest request) {
        VolleyRequests.sendRouteComplaint(activity, request, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String message) {
                if ("100".equals(message))
                    sendComplaintReport(request);
                else {
                    Toast.makeText(activity, activity.getString(R.string.complaint_report_failed_sent), Toast.LENGTH_SHORT).show();
                    ProgressDialogUtil.dismiss();
                }
            }

            @Override
            public void onSuccess(Boolean response) {
                Toast.makeText(activity, activity.getString(R.string.complaint_report_successfully_sent), Toast.LENGTH_SHORT).show();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Rebuilds the transport icon strip from scratch, because recycled holders still hold the
     * previous card's icons. Each transport id is matched against
     * App.getDisplayTransportImageList(), and the first entry with the same id supplies the
     * drawable resource.
     */
    private void setTransport(@NonNull RouteListVH holder, @NonNull TransportList list) {
        holder.transportContainer.removeAllViews();

        int imageId = 0;

        for (TransportEntity transport : list) {
            for (TransportEntity t : App.getDisplayTransportImageList()) {
                if (transport.getId() == t.getId()) {
                    imageId = t.getImage();
                    break;
                }
            }

            // Inflating with a null parent means the item layout's root layout_ attributes are
            // ignored, so the container's default params apply.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_card_route_transport, null, false);

            ImageView imgTransport = (ImageView) view.findViewById(R.id.img_transport);
            imgTransport.setImageResource(imageId);

            holder.transportContainer.addView(view);
        }
    }

    /**
     * When ShareRouteDialog returns its data, a progress dialog is shown and shareRoute starts;
     * shareRoute's callbacks close the progress dialog. The data is cast to ShareRouteRequest, so
     * the dialog must return that type.
     */
    private void shareItem(RouteEntity routeEntity) {
        new ShareRouteDialog(activity, routeEntity, data -> {
            ProgressDialogUtil.show(activity, activity.getString(R.string.sharing_route_title));
            shareRoute((ShareRouteRequest) data);
            FirebaseLogUtil.event("share", "item_id", String.valueOf(routeEntity.getId()));
        }).show();
    }

    /**
     * Sends the given text with the share_social_media string appended directly, through a system
     * chooser for plain text. Any spacing between the two parts must come from the strings
     * themselves.
     */
    private void shareItemSocialMedia(String s) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, s + activity.getString(R.string.share_social_media));
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_route_box_title)));
    }

    /**
     * Posts the share request. The progress dialog is dismissed on success and on any non-"100"
     * error. A "100" error re-sends the same request and leaves the progress dialog up for the
     * retry.
     */
    private void shareRoute(final ShareRouteRequest request) {
        VolleyRequests.shareRoute(activity, request, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String message) {
                if ("100".equals(message))
                    shareRoute(request);
                else {
                    Toast.makeText(activity, activity.getString(R.string.share_route_failed_sent), Toast.LENGTH_SHORT).show();
                    ProgressDialogUtil.dismiss();
                }
            }

            @Override
            public void onSuccess(Boolean response) {
                Toast.makeText(activity, activity.getString(R.string.share_route_successfully_sent), Toast.LENGTH_SHORT).show();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Appends without notifying the RecyclerView. The cast throws ClassCastException if anything
     * other than a RouteEntity is passed.
     */
    @Override
    public <T> void add(T t) {
        routeList.add((RouteEntity) t);
    }

    /**
     * A null argument is ignored. Otherwise every element goes through add, so no notify call is
     * made here either.
     */
    @Override
    public <T> void addAll(@Nullable T collection) {
        if (collection != null) {
            RouteList list = (RouteList) collection;
            for (RouteEntity item : list) {
                add(item);
            }
        }
    }

    /**
     * Appends a blank RouteEntity as the trailing row. getItemViewType reports the last position
     * as an error or loading row when the matching flag is set.
     */
    @Override
    public void addItem() {
        add(new RouteEntity());
    }

    /**
     * Resets the three status-row flags together with the list, so the next fill starts with plain
     * route rows. No notify call is made here.
     */
    @Override
    public void clearItems() {
        loadingAdded = false;
        errorAdded = false;
        emptyAdded = false;

        routeList.clear();
    }

    /**
     * Removes by index and then calls notifyDataSetChanged. That rebinds the remaining cards, so
     * the positions captured by their click handlers match the new indexes.
     */
    public void deleteItem(int position) {
        routeList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns null only for a null or empty list; any other position goes straight to
     * routeList.get. The result is cast to whatever type the caller assigns it to.
     */
    @Override
    @Nullable
    public <T> T getItem(int position) {
        if (routeList != null && routeList.size() > 0)
            return (T) routeList.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        if (routeList != null)
            return routeList.size();
        else
            return 0;
    }

    /**
     * Uses the route's server id as the RecyclerView item id.
     */
    @Override
    public long getItemId(int position) {
        return routeList.get(position).getId();
    }

    // View types: 0 route item, 1 empty list message, 2 error, 3 loading
    @Override
    public int getItemViewType(int position) {
        // Checks run in priority order. The error flag claims only the last position, the empty
        // flag turns every position into an empty row, and the loading flag claims only the last
        // position. Example: with 4 entries and loadingAdded set, positions 0 to 2 return 0 and
        // position 3 returns 3; if errorAdded is also set, position 3 returns 2 instead.
        if (routeList == null || (position == routeList.size() - 1 && errorAdded))
            return 2;
        else if (emptyAdded)
            return 1;
        else if ((position == routeList.size() - 1 && loadingAdded))
            return 3;
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the codes that onCreateViewHolder used, so each holder cast below matches
        // the holder class created for that type.
        switch (getItemViewType(position)) {
            case 0:
                final RouteEntity routeEntity = routeList.get(position);
                // Null entities and entities with id 0 are not bound, so the holder keeps whatever
                // it showed before.
                if (routeEntity != null && routeEntity.getId() != 0) {
                    // This is stored in a field, so it holds the language info of the most
                    // recently bound row. onShare reads the clicked row's own language info.
                    entity = SupportUtil.getRouteInfoByLanguage(routeEntity.getRouteLang());

                    final RouteListVH routeVH = (RouteListVH) holder;
                    routeVH.name.setText(entity.getTitle());

                    // Recycled holders keep chips from their previous card, so the container is
                    // emptied before this route's types are added.
                    routeVH.typeContainer.removeAllViews();

                    if (routeEntity.getRouteType() != null) {
                        for (int i = 0; i < routeEntity.getRouteType().size(); i++) {
                            View view = activity.getLayoutInflater().inflate(R.layout.item_card_route_type, null);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Only chips after the first get a 10-pixel left margin (setMargins
                            // takes pixels), so the row starts flush.
                            if (i != 0)
                                params.setMargins(10, 0, 0, 0);
                            view.setLayoutParams(params);

                            CustomTextView textView = (CustomTextView) view.findViewById(R.id.txt_route_type);
                            textView.setText(routeEntity.getRouteType().get(i).getTypeName());

                            textView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.route_type_bg));
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

                            routeVH.typeContainer.addView(view);
                        }
                    }

                    if (routeEntity.getTransports() != null)
                        setTransport(routeVH, routeEntity.getTransports());

                    routeVH.photoCount.setText(String.valueOf(routeEntity.getTotalPhotoCount()));
                    routeVH.venuesCount.setText(String.valueOf(routeEntity.getTotalVenueCount()));
                    routeVH.likes.setText(String.valueOf(routeEntity.getFavouriteCount()));
                    routeVH.duration.setText(calculateDuration(routeEntity.getDuration()));

                    // DiskCacheStrategy.RESOURCE caches the decoded result, and dontAnimate skips
                    // the cross-fade on recycled views. thumbnail(0.5f) shows a half-size version
                    // first.
                    glide.load(routeEntity.getImage().getImageUrl())
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                            .thumbnail(0.5f)
                            .into(routeVH.routeImage);

                    // The detail screen receives the route id as a string and the image URL. The
                    // ly_route_image view is the shared element under the transition name
                    // RouteCard, and the target screen must use the same name for the animation to
                    // connect.
                    routeVH.routeLayout.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Log.d("RouteId", "" + routeEntity.getId());

                            Intent intent = new Intent(activity, RouteDetailActivity.class);
                            intent.putExtra("RouteId", String.valueOf(routeEntity.getId()));
                            intent.putExtra("Url", routeEntity.getImage().getImageUrl());

                            View sharedView = holder.itemView.findViewById(R.id.ly_route_image);
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "RouteCard");
                            ActivityCompat.startActivity(activity, intent, options.toBundle());

                            FirebaseLogUtil.event("route_detail_clicked", "route_id", String.valueOf(routeEntity.getId()));
                        }
                    });

                    routeVH.shareButton.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            shareItem(routeEntity);
                        }
                    });

                    routeVH.settingButton.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            // The owner id comes from the embedded user object when present,
                            // otherwise from the plain userId field. isMine is passed to the
                            // dialog together with the current saved flag.
                            int userID = routeEntity.getUser() != null ? routeEntity.getUser().getId()
                                    : routeEntity.getUserId();
                            boolean isMine = App.getUser_2().getId() == userID;

                            // Assigned to the field before show() because each callback below
                            // calls dismiss(), which reads settingsDialog.
                            settingsDialog = new SettingsRouteDialog(activity, isMine, routeEntity.isSaved(), new SettingsRouteDialog.SettingsRouteDialogListener() {
                                @Override
                                public void onAddFavourite() {
                                    dismiss();

                                    // The saved flag is read at tap time. For a saved route, the
                                    // listener learns of the removal before deleteFavouriteRoute
                                    // sends its request.
                                    if (routeEntity.isSaved()) {
                                        if (listener != null)
                                            listener.onItemFavouriteDeleted(position);
                                        deleteFavouriteRoute(routeEntity);
                                    } else
                                        favouriteRoute(routeEntity);

                                    FirebaseLogUtil.event("route_favourite_clicked");
                                }

                                @Override
                                public void onDelete() {
                                    dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setCancelable(true);
                                    builder.setTitle(activity.getString(R.string.delete_route_title));
                                    builder.setMessage(activity.getString(R.string.delete_route_message));
                                    builder.setNegativeButton(activity.getString(R.string.no), null);
                                    // Confirming sends the delete and notifies the listener at
                                    // once, without waiting for the server reply; a failed delete
                                    // only produces the error toast.
                                    builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                                        deleteRoute(String.valueOf(routeEntity.getId()));
                                        if (listener != null)
                                            listener.onItemDeleted(position);
                                        FirebaseLogUtil.event("route_delete_clicked");
                                    });

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }

                                @Override
                                public void onEdit() {
                                    // The edit dialog receives the whole entity serialized to JSON
                                    // by Gson rather than the object itself.
                                    Gson gson = new Gson();
                                    String jsonEntit = gson.toJson(routeEntity);

                                    EditRouteDialog editRouteDialog = new EditRouteDialog();
                                    editRouteDialog.newInstance(jsonEntit).show(activity.getSupportFragmentManager(), "EditRouteDialog");
                                }

                                @Override
                                public void onReport() {
                                    dismiss();
                                    // The complaint request starts with only the route id.
                                    // ReportDialog hands back the request it was given, filled in,
                                    // and sendComplaintReport's callbacks close the progress
                                    // dialog shown here.
                                    RouteComplaintRequest request = new RouteComplaintRequest();
                                    request.setRouteId(routeEntity.getId());

                                    new ReportDialog(activity, request, data -> {
                                        ProgressDialogUtil.show(activity, activity.getString(R.string.route_detail_complaint_message));
                                        sendComplaintReport((RouteComplaintRequest) data);

                                        FirebaseLogUtil.event("route_report_clicked");
                                    }).show();
                                }

                                @Override
                                public void onShare() {
                                    // Uses the title from this row's own language info.
                                    shareItemSocialMedia(SupportUtil.getRouteInfoByLanguage(routeEntity.getRouteLang()).getTitle());
                                }
                            });
                            settingsDialog.show();
                        }
                    });
                }
                break;
            case 1:
                // Empty and error rows share EmptyVH: the progress view is hidden and the message
                // area is shown. They differ only in icon and text, and type 1 uses the caller-set
                // resource ids.
                EmptyVH vhr = (EmptyVH) holder;
                vhr.progressView.setVisibility(View.GONE);
                vhr.errorLayout.setVisibility(View.VISIBLE);
                vhr.icon.setImageResource(emptyIcon);
                vhr.emptyMessage.setText(emptyMessage);
                break;
            case 2:
                EmptyVH vh = (EmptyVH) holder;
                vh.progressView.setVisibility(View.GONE);
                vh.errorLayout.setVisibility(View.VISIBLE);
                vh.icon.setImageResource(R.drawable.ic_retry);
                vh.emptyMessage.setText(R.string.route_list_error);
                break;
            case 3:
                // The loading row reuses EmptyVH with the opposite visibility, so only the
                // progress view shows.
                EmptyVH vr = (EmptyVH) holder;
                vr.errorLayout.setVisibility(View.GONE);
                vr.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 3 has no case of its own and falls to default, so loading rows are inflated from
        // item_error_view. Case 3 of onBindViewHolder then toggles that layout's progress view.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.item_route_list, parent, false);
                viewHolder = new RouteListVH(view);
                break;
            case 1:
                int layout = R.layout.item_empty_view;

                if (isSearchPage)
                    layout = R.layout.item_search_empty_view;

                View v2 = inflater.inflate(layout, parent, false);
                viewHolder = new EmptyVH(v2);
                break;
            case 2:
            default:
                View vw = inflater.inflate(R.layout.item_error_view, parent, false);
                viewHolder = new EmptyVH(vw);
        }
        return viewHolder;
    }

    /**
     * Removes the trailing entry and animates it out with notifyItemRemoved. A null or empty list
     * is left alone.
     */
    @Override
    public void removeLastItem() {
        if (routeList != null) {
            if (routeList.size() == 0) return;

            int position = routeList.size() - 1;
            RouteEntity item = getItem(position);

            if (item != null) {
                routeList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public void setEmptyIcon(int emptyIcon) {
        this.emptyIcon = emptyIcon;
    }

    public void setEmptyMessage(int emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {

    }

    @Override
    public void setItemListener(ItemListener listener) {

    }

    /**
     * Optional listener; every call site checks it for null first.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the card's child views once per inflated item_route_list layout, so binding does
     * not repeat findViewById.
     */
    private static class RouteListVH extends RecyclerView.ViewHolder {
        @NonNull
        final CustomTextView name, duration, likes, venuesCount, photoCount;
        @NonNull
        final ImageView routeImage, shareButton, settingButton;
        @NonNull
        final LinearLayout typeContainer, transportContainer;
        @NonNull
        final RelativeLayout routeLayout;

        RouteListVH(@NonNull View itemView) {
            super(itemView);

            photoCount = (CustomTextView) itemView.findViewById(R.id.txt_route_photo_count);
            routeImage = (ImageView) itemView.findViewById(R.id.img_route_bg);
            settingButton = (ImageView) itemView.findViewById(R.id.img_setting);
            shareButton = (ImageView) itemView.findViewById(R.id.img_share);
            duration = (CustomTextView) itemView.findViewById(R.id.txt_route_duration);
            likes = (CustomTextView) itemView.findViewById(R.id.txt_route_likes);
            venuesCount = (CustomTextView) itemView.findViewById(R.id.txt_venues_count);
            name = (CustomTextView) itemView.findViewById(R.id.txt_route_name);
            typeContainer = (LinearLayout) itemView.findViewById(R.id.ly_route_type);
            transportContainer = (LinearLayout) itemView.findViewById(R.id.ly_route_transport);
            routeLayout = (RelativeLayout) itemView.findViewById(R.id.ly_route);
        }
    }
}
