/*
 * Shows the user's notifications in a RecyclerView, one row per NotificationEntity in a
 * NotificationList that is passed in and changed directly. Row kinds come from the position and
 * the inherited error, empty and loading flags, using the same ordering as the friend request
 * adapter. Item rows go through bindData, which branches on the entity's push key to build the
 * message. clickText then turns the user's name, and for some kinds a second phrase, into tappable
 * bold links. The RequestManager given to the constructor loads avatars and liked photos, and taps
 * on the error row go to the ErrorListener.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.NotificationEntity;
import com.melvolin.celebi.models.NotificationList;
import com.melvolin.celebi.models.RouteLangEntity;
import com.melvolin.celebi.ui.dialogs.ActivityDetailDialog;
import com.melvolin.celebi.ui.dialogs.PhotoDetailDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.CustomTypefaceSpan;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;

public class NotificationListAdapter extends BaseRecyclerViewAdapter {

    private NotificationList notificationList;

    private Activity activity;

    /**
     * Internal notification kinds that bindData passes to clickText to choose the second link's
     * text and target. They are separate from the view type numbers used by getItemViewType.
     */
    private final int NOTIFICATION_TYPE_FOLLOW = 0, NOTIFICATION_TYPE_ROUTE = 1,
            NOTIFICATION_TYPE_LIKE_PHOTO = 2, NOTIFICATION_TYPE_LIKE_ACTIVITY = 3;

    private ErrorListener errorListener;

    /**
     * Used for images in the rows. ActivityDetailDialog is given its own Glide.with(activity)
     * instead.
     */
    private RequestManager glide;

    public NotificationListAdapter(Activity activity, RequestManager glide, NotificationList notificationList) {
        this.notificationList = notificationList;
        this.activity = activity;
        this.glide = glide;
    }

    @Override
    public <T> void add(T mc) {
        // Unchecked cast, so passing anything other than a NotificationEntity throws
        // ClassCastException.
        notificationList.add((NotificationEntity) mc);
    }

    @Override
    public <T> void addAll(@Nullable T mcList) {
        // A null argument is ignored. Otherwise it must be a NotificationList, and each element
        // goes through add.
        if (mcList!=null) {
            for (NotificationEntity mc : (NotificationList) mcList) {
                add(mc);
            }
        }
    }

    @Override
    public void addItem() {
        // Blank entity that gives the loading or error row its slot at the last position.
        add(new NotificationEntity());
    }

    @Override
    public void clearItems() {
        // Flags are cleared along with the list so that refilled data is not rendered as loading,
        // error or empty rows.
        loadingAdded = false;
        errorAdded = false;
        emptyAdded = false;
        notificationList.clear();
    }

    @Override
    @Nullable
    public <T> T getItem(int position) {
        // Returns null only when the list is missing or empty. Out-of-range positions still throw,
        // and the cast to T is unchecked.
        if (notificationList != null && notificationList.size() > 0)
            return (T) notificationList.get(position);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        return notificationList != null ? notificationList.size() : 0;
    }

    // View types: 0 item, 1 empty, 2 error, 3 loading
    @Override
    public int getItemViewType(int position) {
        // Example with 10 entries and loadingAdded set: position 9 gives 3 only if errorAdded and
        // emptyAdded are both clear, since those checks run first, and every other position gives
        // 0.
        return (notificationList==null || (position == notificationList.size() - 1 && errorAdded)) ? 2
                : emptyAdded ? 1
                : (position == notificationList.size() - 1 && loadingAdded) ? 3
                : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Item rows are handed to bindData, which relies on the ActivityVH created for
                // type 0.
                NotificationEntity entity = notificationList.get(position);
                bindData((ActivityVH) holder, entity);
                break;
            case 3:
                ((EmptyVH) holder).errorLayout.setVisibility(View.GONE);
                ((EmptyVH) holder).progressView.setVisibility(View.VISIBLE);
                break;
            case 1:
                ((EmptyVH) holder).progressView.setVisibility(View.GONE);
                ((EmptyVH) holder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH) holder).icon.setImageResource(R.drawable.ic_bell_ring_grey600_48dp);
                ((EmptyVH) holder).emptyMessage.setText(activity.getString(R.string.notification_empty));
                break;
            case 2:
                ((EmptyVH) holder).progressView.setVisibility(View.GONE);
                ((EmptyVH) holder).errorLayout.setVisibility(View.VISIBLE);
                ((EmptyVH) holder).icon.setImageResource(R.drawable.ic_retry);
                ((EmptyVH) holder).emptyMessage.setText(activity.getString(R.string.activity_error));
                // Replaces any listener left on this recycled view so that a tap reaches the
                // ErrorListener. That listener must be set by then.
                holder.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        errorListener.OnClick();
                    }
                });
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Types 2 and 3 both reach the last branch and share the error layout and EmptyVH.
        if (viewType== 0) {
            View v = inflater.inflate(R.layout.item_notification_list, parent, false);
            viewHolder = new ActivityVH(v);
        } else if (viewType==1) {
            View v = inflater.inflate(R.layout.item_empty_view, parent, false);
            viewHolder = new EmptyVH(v);
        } else {
            View v = inflater.inflate(R.layout.item_error_view, parent, false);
            viewHolder = new EmptyVH(v);
        }
        return viewHolder;
    }

    @Override
    public void removeLastItem() {
        if (notificationList!=null) {
            if (notificationList.size() == 0)
                return;

            int position = notificationList.size() - 1;
            NotificationEntity entity = getItem(position);
            if (entity != null) {
                notificationList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setItemListener(ItemListener itemListener) {

    }


    /**
     * Holds every view that any notification kind can use. bindData hides the optional parts on
     * each bind and shows them again only for the kind that needs them.
     */
    private static class ActivityVH extends RecyclerView.ViewHolder {
        @NonNull
        final RelativeLayout routeCard;
        @NonNull
        final CustomTextView activityText;
        @NonNull
        final CustomTextView activityDate;
        @NonNull
        final CustomTextView activityTextSecondary;
        @NonNull
        final CustomTextView routeDuration;
        @NonNull
        final CustomTextView routeVenues;
        @NonNull
        final LinearLayout routeTransport;
        @NonNull
        final LinearLayout routeType;
        @NonNull
        final ImageView profileAvatar;
        @NonNull
        final ImageView routeBackground;
        @NonNull
        final ImageView photo;
        @NonNull
        final FrameLayout avatarLayout;

        ActivityVH(@NonNull View itemView) {
            super(itemView);
            routeCard = (RelativeLayout) itemView.findViewById(R.id.route_card);
            activityText = (CustomTextView) itemView.findViewById(R.id.txt_activity_text);
            activityDate = (CustomTextView) itemView.findViewById(R.id.txt_activity_date);
            activityTextSecondary = (CustomTextView) itemView.findViewById(R.id.txt_activity_text_2);
            routeDuration = (CustomTextView) itemView.findViewById(R.id.txt_route_duration);
            routeVenues = (CustomTextView) itemView.findViewById(R.id.txt_route_venues);
            routeTransport = (LinearLayout) itemView.findViewById(R.id.ly_route_transport);
            routeType = (LinearLayout) itemView.findViewById(R.id.ly_route_type);
            profileAvatar = (ImageView) itemView.findViewById(R.id.img_profile_avatar);
            routeBackground = (ImageView) itemView.findViewById(R.id.img_route_bg);
            photo = (ImageView) itemView.findViewById(R.id.img_photo);
            avatarLayout = (FrameLayout) itemView.findViewById(R.id.layout_avatar);
        }
    }

    /**
     * A null push key skips binding entirely. A key other than the four handled cases still
     * updates the date and avatar but leaves the message text as the holder last had it.
     */
    private void bindData(@NonNull ActivityVH holder, @NonNull NotificationEntity data) {
        String notificationType = data.getPushKey();
        // The screen metrics are used only by the LIKE_PHOTO branch to size the photo.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (notificationType!=null) {
            holder.activityDate.setText(SupportUtil.calculateDate(activity, data.getPushDate()));
            RouteLangEntity entity = null;
            // The route's language entry is looked up only when the notification carries a route.
            // It supplies the title for the MY_ROUTE_ADDED message.
            if (data.getRoute()!=null)
                entity =SupportUtil.getRouteInfoByLanguage(data.getRoute().getRouteLang());
            // thumbnail(0.5f) first shows a half-resolution version while the full avatar loads.
            glide.load(data.getUser().getProfileImageUrl())
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.profile_bg))
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.profileAvatar);
            // Optional sections are hidden first because holders are recycled. Without this, a row
            // that earlier showed a liked photo would keep showing it.
            holder.routeCard.setVisibility(View.GONE);
            holder.activityTextSecondary.setVisibility(View.GONE);
            holder.avatarLayout.setVisibility(View.GONE);
            switch (notificationType) {
                case "FOLLOW":
                    // The formatted string goes through fromHtml and toString so that only plain
                    // text remains. clickText then searches that plain text for the name to place
                    // its link.
                    clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.notification_start_follow), data.getUser().getFullName())).toString(), data, NOTIFICATION_TYPE_FOLLOW);
                    break;
                case "MY_ROUTE_ADDED":
                    clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.notification_fav_route), data.getUser().getFullName(), entity.getTitle())).toString(), data, NOTIFICATION_TYPE_ROUTE);
                    break;
                case "LIKE_PHOTO":
                    holder.avatarLayout.setVisibility(View.VISIBLE);
                    // The photo dialog opens only when the image exists and reports a nonzero
                    // width.
                    holder.avatarLayout.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            if (data.getImage()!=null &&
                                    data.getImage().getWidth()!=0)
                                new PhotoDetailDialog(activity,
                                        String.valueOf(data.getObjId())).show();
                        }
                    });
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Makes the photo square at the screen width: a screen 1080 pixels wide gives
                    // a 1080 by 1080 photo.
                    ViewGroup.LayoutParams param = holder.photo.getLayoutParams();
                    param.height = metrics.widthPixels;
                    param.width = metrics.widthPixels;
                    clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.notification_like_photo), data.getUser().getFullName())).toString(), data, NOTIFICATION_TYPE_LIKE_PHOTO);
                    // Loads the liked photo with a half-size thumbnail first, showing the
                    // activities_line_vertical color until it arrives.
                    glide.load(data.getImage().getImageUrl())
                            .thumbnail(0.5f)
                            .apply(new RequestOptions()
                                    .placeholder(R.color.activities_line_vertical))
                            .into(holder.photo);
                    break;
                case "LIKE_ACTIVITY":
                    clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.notification_like_activity), data.getUser().getFullName())).toString(), data, NOTIFICATION_TYPE_LIKE_ACTIVITY);
                    break;
                default:
                    break;
            }
        }
    }

    private void clickText(@NonNull CustomTextView textView, String text, @NonNull NotificationEntity entity, int type) {
        // The first entry is the user's name, which always links to that user's profile. The
        // second entry is the route title for NOTIFICATION_TYPE_ROUTE, the activity_click string
        // for NOTIFICATION_TYPE_LIKE_ACTIVITY, and empty for the other kinds.
        String[] span_text = {entity.getUser().getFullName(), ""};

        if (type==NOTIFICATION_TYPE_ROUTE)
            span_text[1] = SupportUtil.getRouteInfoByLanguage(entity.getRoute().getRouteLang()).getTitle();
        else if (type== NOTIFICATION_TYPE_LIKE_ACTIVITY)
            span_text[1] = activity.getString(R.string.activity_click);

        SpannableString spannableString = new SpannableString(text);
        setSpanOnLink(spannableString, span_text[0], new ClickableSpan() {
            @Override
            public void onClick(View view) {
                NavigationUtil.goAnotherUser(activity, entity.getUser());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The name link is drawn in black without an underline, overriding the default
                // link styling of ClickableSpan.
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false);
            }
        });
        if (span_text[1]!=null) {
            setSpanOnLink(spannableString, span_text[1], new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The second link's target follows the type: FOLLOW opens the user, ROUTE
                    // opens the route detail by route id, and LIKE_ACTIVITY opens the activity
                    // dialog for objId. Each tap on this link also logs
                    // notification_detail_clicked.
                    if (type == NOTIFICATION_TYPE_FOLLOW)
                        NavigationUtil.goAnotherUser(activity, entity.getUser());
                    else if (type == NOTIFICATION_TYPE_ROUTE) {
                        NavigationUtil.goRouteDetail(activity, String.valueOf(entity.getRoute().getId()));
                    } else if (type == NOTIFICATION_TYPE_LIKE_ACTIVITY) {
                        new ActivityDetailDialog(activity, Glide.with(activity), String.valueOf(entity.getObjId())).show();
                    }
                    FirebaseLogUtil.event("notification_detail_clicked");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The second link is drawn in the activity_link color without an underline, so
                    // it stands apart from the black name.
                    ds.setColor(ContextCompat.getColor(activity, R.color.activity_link));
                    ds.setUnderlineText(false);
                }
            });
        }

        textView.setText(spannableString);
        // LinkMovementMethod lets the ClickableSpans receive taps. With setText alone, the links
        // would be drawn but would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the first occurrence is styled. If span_text is absent, nothing is styled.
     */
    private void setSpanOnLink(@NonNull SpannableString spannableString, @NonNull String span_text, ClickableSpan clickableSpan) {
        // The search runs on plain text: for a name "Sam" in "Sam liked your photo", startIndex is
        // 0 and endIndex is 3.
        int startIndex = spannableString.toString().indexOf(span_text);
        if (startIndex < 0)
            return;
        int endIndex = startIndex + span_text.length();
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A second span applies OpenSans Bold over the same range as the link. The typeface is
        // loaded from assets on every call.
        spannableString.setSpan(new CustomTypefaceSpan("OpenSans-Bold.ttf", Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Bold.ttf")), startIndex, endIndex, 0);
    }

}
