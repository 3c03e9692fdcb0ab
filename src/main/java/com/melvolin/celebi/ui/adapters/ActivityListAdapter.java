/*
 * Binds a RecyclerView feed of user activities, where each entry is either a real activity row or
 * a trailing placeholder row for the loading, error or empty state. getItemViewType reads the
 * inherited loadingAdded, errorAdded and emptyAdded flags to choose the row kind, and
 * onCreateViewHolder and onBindViewHolder follow that choice. Activity rows go through bindData,
 * which first resets the recycled views and then switches on the entity's action key to fill in
 * text, photos, route cards and ratings. Clickable names and titles are built as spans by the
 * click*Text helpers through setSpanOnLink. Like taps and the comment dialogs change the
 * ActivityEntity in place and then redraw only the affected views of that row.
 */
package com.melvolin.celebi.ui.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.ActivityEntity;
import com.melvolin.celebi.models.ActivityList;
import com.melvolin.celebi.models.CommentEntity;
import com.melvolin.celebi.models.CommentList;
import com.melvolin.celebi.models.RouteImageEntity;
import com.melvolin.celebi.models.RouteLangEntity;
import com.melvolin.celebi.models.TransportEntity;
import com.melvolin.celebi.models.TransportList;
import com.melvolin.celebi.requests.ActivityLikeRequest;
import com.melvolin.celebi.ui.dialogs.ActivityDetailDialog;
import com.melvolin.celebi.ui.dialogs.CommentDialog;
import com.melvolin.celebi.ui.dialogs.PhotoDetailDialog;
import com.melvolin.celebi.ui.dialogs.PhotoGalleryDetailDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.CustomTypefaceSpan;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Adapter for the list of user activities.
 */
public class ActivityListAdapter extends BaseRecyclerViewAdapter {
    /**
     * Shared by every changeSizeWithAnimation call: the decelerating one eases the grow step and
     * the accelerating one eases the shrink step.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * Codes passed as the last argument of clickText to choose what its second link opens. The
     * literal 2 is passed by several cases and compared as a literal, and it opens route detail by
     * object id.
     */
    private final int ACTIVITY_TYPE_FOLLOW = 0;
    private final int ACTIVITY_TYPE_ROUTE = 1;
    private final int ACTIVITY_TYPE_PHOTO = 2;
    private final int ACTIVITY_TYPE_CHECK_IN = 3;
    private final int ACTIVITY_TYPE_LEVEL_UP = 4;
    /**
     * Backing list for every row, including a trailing placeholder entry, because getItemViewType
     * treats the last position as the loading or error row when the flags say so. add, addAll and
     * clearItems change it directly and do not notify the RecyclerView.
     */
    private ActivityList activityList;
    private Activity activity;
    /**
     * Glide request manager used for every image this adapter loads itself. ActivityDetailDialog
     * gets its own Glide.with(activity) instead.
     */
    private RequestManager glide;
    /**
     * Called when the error row is tapped. It stays null until setErrorListener is called, so it
     * has to be set before an error row can be bound and tapped.
     */
    private ErrorListener errorListener;
    /**
     * Resource ids for the empty row's icon and message. Both are 0 until setEmptyIcon and
     * setEmptyMessage are called, and activity.getString(emptyMessage) is only reached when an
     * empty row is bound.
     */
    private int emptyIcon, emptyMessage;
    /**
     * Decides whether the route link in clickTravelText opens goAnotherTravelPage or goTravelPage.
     */
    private boolean isHomeActivity;

    /**
     * Keeps the caller's list reference rather than a copy. Items added or cleared through this
     * adapter therefore also change the caller's list.
     */
    public ActivityListAdapter(Activity activity, RequestManager requestManager, ActivityList activityList, boolean isHomeActivity) {
        this.isHomeActivity = isHomeActivity;
        this.activityList = activityList;
        this.activity = activity;
        this.glide = requestManager;
    }

    /**
     * Rebuilds the comment preview for one row: it clears the container, inflates a row for each
     * of the first two comments at most, and shows a "more comments" label when the total is above
     * two. It runs at bind time and again after each comment dialog change, so it must always
     * clear the container first, or rows would pile up on every redraw.
     */
    private void addComments(final ActivityEntity activityEntity, final ViewGroup linearLayout, final CustomTextView larText) {
        // A null or empty comment list hides the label and clears any preview rows left by a
        // previous bind of this recycled holder.
        if (activityEntity.getComments() == null || activityEntity.getComments().size() == 0) {
            larText.setVisibility(View.GONE);
            linearLayout.removeAllViews();
        } else {
            linearLayout.removeAllViews();
            // Caps the preview at two entries, for example three stored comments show only the
            // first two.
            int size = activityEntity.getComments().size() > 2 ? 2 : activityEntity.getComments().size();

            for (int i = 0; i < size; i++) {
                final CommentEntity entity = activityEntity.getComments().get(i);
                View commentView = activity.getLayoutInflater().inflate(R.layout.item_activity_comment_list, null);
                CustomTextView textView = (CustomTextView) commentView.findViewById(R.id.txt_comment);

                // Turns Java-style escape sequences stored in the comment text back into real
                // characters. clickCommentText unescapes the same way, so its span search finds
                // the same substring inside the formatted line.
                String text = StringEscapeUtils.unescapeJava(entity.getCommentText());
                // Formats the commenter's full name and the text into the comment template.
                // clickCommentText then styles both parts.
                clickCommentText(textView, String.format(activity.getString(R.string.comment), entity.getUser().getFullName(), text), entity);

                commentView.setVisibility(View.VISIBLE);

                // Depends only on the total count, so every pass of the loop makes the same choice
                // and sets the same listener again.
                if (activityEntity.getTotalCommentCount() > 2) {
                    larText.setVisibility(View.VISIBLE);
                    // The label counts comments beyond the two shown, for example a total of 7
                    // shows 5 more.
                    larText.setText(String.format(activity.getString(R.string.more_comments), activityEntity.getTotalCommentCount() - 2));
                    larText.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            // Opens the full comment dialog. The boolean tells it whether the
                            // activity's owner is the signed-in user, the id is the activity's,
                            // and the last argument is false here but true when it is opened from
                            // the add-comment icon.
                            CommentDialog commentDialog = new CommentDialog(activity, activityEntity.getUser().getId() == App.getUser_2().getId(), "500", String.valueOf(activityEntity.getId()), false);
                            commentDialog.setListener(new CommentDialog.CommentChangeListener() {
                                @Override
                                public void onAddComment(CommentEntity commentEntity) {
                                    // The entity may have no comment list yet, so a new one is
                                    // created before the new comment is inserted.
                                    CommentList commentList = activityEntity.getComments();
                                    if (commentList == null) {
                                        commentList = new CommentList();
                                    }

                                    // Inserted at the front so the preview, which shows the first
                                    // two entries, shows the newest comment first.
                                    commentList.add(0, commentEntity);

                                    activityEntity.setComments(commentList);
                                    // The total count drives the "more comments" label, so it has
                                    // to change together with the list before the redraw.
                                    activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() + 1);
                                    addComments(activityEntity, linearLayout, larText);
                                }

                                @Override
                                public void onDeleteComment(CommentList commentList) {
                                    // Copies every entry the dialog returns into a fresh list. The
                                    // add-comment path in bindData keeps at most two entries
                                    // instead, but addComments shows no more than two either way.
                                    CommentList commentList1 = new CommentList();
                                    for (int i = 0; i < commentList.size(); i++) {
                                        commentList1.add(commentList.get(i));
                                    }

                                    activityEntity.setComments(commentList1);
                                    // Lowers the total by exactly one for each delete callback,
                                    // and the redraw recomputes the "more" label from it.
                                    activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() - 1);
                                    addComments(activityEntity, linearLayout, larText);
                                }
                            });
                            commentDialog.show();
                            // Logged after the dialog is shown.
                            FirebaseLogUtil.event("show_all_comment_clicked");
                        }
                    });
                } else {
                    // Totals of two or fewer need no "more" label.
                    larText.setVisibility(View.GONE);
                }

                linearLayout.addView(commentView);
            }
        }
    }

    /**
     * Lays out up to three square photo tiles in one row and lets each tile open the gallery. Tile
     * width comes from the full list size: one photo spans the screen width, two take half each,
     * and three or more take a third each. For example, on a 1080 px screen with 5 photos, three
     * 360 px tiles are built and the third carries a "+2" overlay.
     */
    private void addPhotos(final ArrayList<RouteImageEntity> routeImageList, LinearLayout photoLayout) {
        int size = routeImageList.size();
        // Clears tiles from a previous bind of this recycled holder before adding new ones.
        photoLayout.removeAllViews();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Reads the current display size on every call, so the tile widths follow the screen width
        // at bind time.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int count = size > 3 ? 3 : size;
        for (int i = 0; i < count; i++) {
            final FrameLayout frame = new FrameLayout(activity);
            // Pads each tile by 10 px on every side, inside the square set by the layout params.
            frame.setPadding(10, 10, 10, 10);
            int width = routeImageList.size() == 1 ? displaymetrics.widthPixels : routeImageList.size() == 2 ? displaymetrics.widthPixels / 2 : displaymetrics.widthPixels / 3;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
            frame.setLayoutParams(layoutParams);

            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Shows a flat color placeholder, keeps decoded resources in the disk cache, skips the
            // cross-fade, and loads a half-size thumbnail first.
            glide.load(routeImageList.get(i).getImageUrl())
                    .apply(new RequestOptions().placeholder(R.color.activities_text_light).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                    .thumbnail(0.5f)
                    .into(imageView);

            frame.addView(imageView);
            // The tile index is stored as the tag, so the gallery opens at the tapped photo. The
            // final frame captured by the listener reads its own tag back.
            frame.setTag(i);
            frame.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    PhotoGalleryDetailDialog photoDetailDialog = new PhotoGalleryDetailDialog(activity, routeImageList, (Integer) frame.getTag());
                    photoDetailDialog.show();
                    photoDetailDialog.setDismissListener(new PhotoGalleryDetailDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Rebinds every row when the gallery closes, so any change the gallery
                            // made to the shared image list is redrawn.
                            ActivityListAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            });

            // The third tile shows how many more photos there are
            if (routeImageList.size() != 0 && (size > 3) && (i == 2)) {
                // Overlays a centred count of the photos that were not given a tile, for example 6
                // photos show "+3" on the third tile.
                final CustomTextView textView = new CustomTextView(activity);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams2.gravity = Gravity.CENTER;
                textView.setPadding(0, 10, 0, 10);
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                textView.setGravity(Gravity.CENTER);
                textView.setText("+" + (size - 3));
                // The size is read in pixels from a dimension resource, so COMPLEX_UNIT_PX is used
                // to avoid scaling it a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.post_photo_count_text_size));
                textView.setLayoutParams(layoutParams2);
                frame.addView(textView);

                // Replaces the listener set above, so the overlaid tile opens the gallery at the
                // first photo rather than at index 2.
                frame.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        PhotoGalleryDetailDialog photoDetailDialog = new PhotoGalleryDetailDialog(activity, routeImageList, 0);
                        photoDetailDialog.show();
                        photoDetailDialog.setDismissListener(new PhotoGalleryDetailDialog.DismissListener() {
                            @Override
                            public void onDismiss() {
                                ActivityListAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }

            photoLayout.addView(frame);
        }
    }

    /**
     * Fills one recycled activity row. When the action key is null nothing at all is bound, so the
     * holder keeps whatever the previous bind left. Otherwise common parts (row click, date,
     * comments, likes, avatar) are set first, every optional part is hidden, and the switch
     * reveals and fills only what the action key needs.
     */
    private void bindData(@NonNull final ActivityVH holder, @NonNull final ActivityEntity activityEntity) {
        String actionKey = activityEntity.getActionKey();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // These display metrics size the square and full-width photos in several of the cases
        // below.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        if (actionKey != null) {
            // Public activities get no detail dialog. Other rows open ActivityDetailDialog, whose
            // callbacks write comment and like changes back into this holder's views.
            if (!actionKey.equals("ACTIVITY_PUBLIC")) {
                holder.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        ActivityDetailDialog activityDetailDialog = new ActivityDetailDialog(activity, Glide.with(activity), activityEntity, String.valueOf(activityEntity.getId()));
                        activityDetailDialog.show();
                        activityDetailDialog.setCommentChangeListener(new ActivityDetailDialog.CommentChangeListener() {
                            @Override
                            public void onChanged() {
                                // Uses this holder's own views, so a change made in the dialog
                                // refreshes the comment preview without a full rebind.
                                addComments(activityEntity, holder.commentLayout, holder.showAllComments);
                            }
                        });

                        activityDetailDialog.setLikeButtonListener(new ActivityDetailDialog.LikeButtonListener() {
                            @Override
                            public void onClick(ActivityEntity entity) {
                                // Liked rows with one like show the plain liked label with the
                                // count. Liked rows with more likes use count minus one in both
                                // strings, so the user is counted apart, for example 4 likes show
                                // 3 with the "me liked" text. Unliked rows show the full count.
                                if (entity.isLiked()) {
                                    holder.likeImage.setImageResource(R.drawable.ic_selected_like);
                                    if (entity.getLikeCount() == 1) {
                                        clickLikeText(holder.likeCount, String.format(activity.getString(R.string.activity_liked), entity.getLikeCount()), String.format(activity.getString(R.string.activity_liked), entity.getLikeCount()), entity);
                                    } else {
                                        clickLikeText(holder.likeCount, String.format(activity.getString(R.string.activity_liked), entity.getLikeCount() - 1), String.format(activity.getString(R.string.activity_me_liked), entity.getLikeCount() - 1), entity);
                                    }
                                } else {
                                    holder.likeImage.setImageResource(R.drawable.ic_like);
                                    clickLikeText(holder.likeCount, String.format(activity.getString(R.string.activity_liked), entity.getLikeCount()), String.format(activity.getString(R.string.activity_liked), entity.getLikeCount()), entity);
                                }
                            }
                        });
                    }
                });
            } else {
                // A recycled holder may still carry a detail-dialog listener from an earlier row,
                // so it is cleared explicitly.
                holder.itemView.setOnClickListener(null);
            }

            // Reset on every bind because the public case switches this view to FIT_XY and holders
            // are reused.
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.activityDate.setText(SupportUtil.calculateDate(activity, activityEntity.getDate()));
            holder.addCommentImage.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // Opened from the add-comment icon with true as the last argument, unlike the
                    // "more comments" label, which passes false.
                    CommentDialog commentDialog = new CommentDialog(activity, activityEntity.getUser().getId() == App.getUser_2().getId(), "500", String.valueOf(activityEntity.getId()), true);
                    commentDialog.setListener(new CommentDialog.CommentChangeListener() {
                        @Override
                        public void onAddComment(CommentEntity commentEntity) {
                            // Same front insert and count update as in addComments, so the new
                            // comment shows first in the preview.
                            CommentList commentList = activityEntity.getComments();
                            if (commentList == null) {
                                commentList = new CommentList();
                            }

                            commentList.add(0, commentEntity);

                            activityEntity.setComments(commentList);

                            activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() + 1);
                            addComments(activityEntity, holder.commentLayout, holder.showAllComments);
                        }

                        @Override
                        public void onDeleteComment(CommentList commentList) {
                            // Keeps at most the first two entries the dialog returns, for example
                            // 5 returned comments store 2, and a null list stores an empty one.
                            // The total count still drops by one.
                            CommentList commentList1 = new CommentList();
                            if (commentList != null) {
                                int size = commentList.size() > 2 ? 2 : commentList.size();
                                for (int i = 0; i < size; i++) {
                                    commentList1.add(commentList.get(i));
                                }
                            }

                            activityEntity.setComments(commentList1);

                            activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() - 1);
                            addComments(activityEntity, holder.commentLayout, holder.showAllComments);
                        }
                    });
                    // The event is logged before the dialog is shown.
                    FirebaseLogUtil.event("add_comment_clicked");
                    commentDialog.show();
                }
            });

            // Draws the preview from the entity's current comments and total count.
            addComments(activityEntity, holder.commentLayout, holder.showAllComments);

            // Same three-way label rule as the dialog's like callback, applied to the stored like
            // state at bind time.
            if (activityEntity.isLiked()) {
                holder.likeImage.setImageResource(R.drawable.ic_selected_like);
                if (activityEntity.getLikeCount() == 1) {
                    clickLikeText(holder.likeCount, String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount()), String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount()), activityEntity);
                } else {
                    clickLikeText(holder.likeCount, String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount() - 1), String.format(activity.getString(R.string.activity_me_liked), activityEntity.getLikeCount() - 1), activityEntity);
                }
            } else {
                holder.likeImage.setImageResource(R.drawable.ic_like);
                clickLikeText(holder.likeCount, String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount()), String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount()), activityEntity);
            }

            // Without a user, the avatar image and its listener are left as the previous bind set
            // them.
            if (activityEntity.getUser() != null) {
                glide.load(activityEntity.getUser().getProfileImageUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.profile_bg))
                        .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                        .thumbnail(0.5f)
                        .into(holder.profileAvatar);
                holder.profileAvatar.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        // No navigation for the signed-in user's own avatar or for public
                        // activities.
                        if (App.getUser_2().getId() == activityEntity.getUser().getId()) {
                            return;
                        }

                        if (activityEntity.getActionKey().equals("ACTIVITY_PUBLIC")) {
                            return;
                        }

                        NavigationUtil.goAnotherUser(activity, activityEntity.getUser());
                    }
                });
            }

            // Toggles the like at once in the entity and the views, then sends the new state to
            // the server. Failures other than the retry code roll the local change back.
            holder.likeLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    if (activityEntity == null) {
                        return;
                    }
                    // Liking fills the heart, plays the pop animation and adds one. For example, 0
                    // likes become 1 and show the single-like label, while 3 become 4 and show 3
                    // others plus the user.
                    if (!activityEntity.isLiked()) {
                        holder.likeImage.setImageResource(R.drawable.ic_selected_like);
                        ActivityListAdapter.this.changeSizeWithAnimation(holder.likeImage);
                        activityEntity.setLikeCount(activityEntity.getLikeCount() + 1);
                        activityEntity.setLiked(true);
                        if (activityEntity.getLikeCount() == 1) {
                            clickLikeText(holder.likeCount, String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount()), String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount()), activityEntity);
                        } else {
                            clickLikeText(holder.likeCount, String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount() - 1), String.format(activity.getString(R.string.activity_me_liked), activityEntity.getLikeCount() - 1), activityEntity);
                        }
                    } else {
                        // Unliking skips the animation, subtracts one and shows the plain count.
                        holder.likeImage.setImageResource(R.drawable.ic_like);
                        activityEntity.setLikeCount(activityEntity.getLikeCount() - 1);
                        activityEntity.setLiked(false);

                        clickLikeText(holder.likeCount, String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount()), String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount()), activityEntity);
                    }

                    FirebaseLogUtil.event("like_activity_clicked");

                    // Built after the toggle, so it carries the new liked state.
                    ActivityLikeRequest activityLikeRequest = new ActivityLikeRequest();
                    activityLikeRequest.setActivityId(activityEntity.getId());
                    activityLikeRequest.setLike(activityEntity.isLiked());
                    VolleyRequests.likeActivity(activity, activityLikeRequest, new ResponseListener<Boolean>() {
                        @Override
                        public void onError(@Nullable String errorMessage) {
                            // The error "100" sends the same request again with the refreshed token.
                            if (errorMessage != null && "100".equals(errorMessage)) {
                                // Sends the same request again with this same listener, so the
                                // retry's response is handled in the same way.
                                VolleyRequests.likeActivity(activity, activityLikeRequest, this);
                            } else {
                                // Rolls back the optimistic toggle. The label is set from the
                                // count before the revert, and then the count, the icon and the
                                // flag are restored. For example, a like that raised 3 to 4 shows
                                // "4" as text, then the count returns to 3 and the heart to
                                // outline.
                                holder.likeCount.setText(String.format(activity.getString(R.string.activity_liked), activityEntity.getLikeCount()));

                                if (!activityEntity.isLiked()) {
                                    activityEntity.setLikeCount(activityEntity.getLikeCount() + 1);
                                    holder.likeImage.setImageResource(R.drawable.ic_selected_like);
                                } else {
                                    activityEntity.setLikeCount(activityEntity.getLikeCount() - 1);
                                    holder.likeImage.setImageResource(R.drawable.ic_like);
                                }

                                activityEntity.setLiked(!activityEntity.isLiked());
                            }
                        }

                        // Nothing to do on success, because the views were already updated before
                        // the request.
                        @Override
                        public void onSuccess(Boolean result) {

                        }
                    });
                }
            });

            // Hides every optional part and shows the default like and comment controls, so a
            // recycled holder starts clean. Each case below then reveals only what it uses.
            holder.routeCard.setVisibility(View.GONE);
            holder.activityText2.setVisibility(View.GONE);
            holder.postImageLayout.setVisibility(View.GONE);
            holder.avatarLayout.setVisibility(View.GONE);
            holder.rateLayout.setVisibility(View.GONE);
            holder.addCommentImage.setVisibility(View.VISIBLE);
            holder.likeLayout.setVisibility(View.VISIBLE);
            holder.likeCount.setVisibility(View.VISIBLE);
            // Keys not listed here leave just the common parts bound above.
            switch (actionKey) {
                case "ACTIVITY_CUSTOM":
                    if (activityEntity.getUser() != null) {
                        // fromHtml(...).toString() strips markup, so setSpanOnLink searches plain
                        // text. Type 2 makes the destination link open route detail by object id.
                        clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.post_shared), activityEntity.getUser().getFullName())).toString(), activityEntity, 2);
                    }

                    // Photo tiles are added only when there is at least one photo, and the layout
                    // is made visible only then.
                    if (activityEntity.getPhotos() != null && activityEntity.getPhotos().size() != 0) {
                        addPhotos(activityEntity.getPhotos(), holder.postImageLayout);
                        holder.postImageLayout.setVisibility(View.VISIBLE);
                    }

                    // The optional free text goes in the second text view after unescaping.
                    if (!TextUtils.isEmpty(activityEntity.getActivityText())) {
                        holder.activityText2.setVisibility(View.VISIBLE);

                        String text = StringEscapeUtils.unescapeJava(activityEntity.getActivityText());
                        holder.activityText2.setText(text);
                    }
                    break;
                case "ACTIVITY_FOLLOW":
                    if (activityEntity.getUser() != null) {

                        // Type 0 makes the destination link open the followed user, whose id is
                        // read from the object id as an int.
                        clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.start_follow), activityEntity.getUser().getFullName(), activityEntity.getActionDestination())).toString(), activityEntity, 0);
                    }
                    break;
                case "ACTIVITY_LIKE_PHOTO":
                    // Tapping the photo area opens the first photo in detail, so getPhotos must
                    // hold at least one entry when tapped.
                    holder.avatarLayout.setVisibility(View.VISIBLE);
                    holder.avatarLayout.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            PhotoDetailDialog photoDetailDialog = new PhotoDetailDialog(activity, String.valueOf(activityEntity.getPhotos().get(0).getId()));
                            photoDetailDialog.show();
                        }
                    });

                    if (activityEntity.getUser() != null) {
                        clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.like_photo), activityEntity.getUser().getFullName())).toString(), activityEntity, 2);
                    }
                    // Liked-photo rows offer no like or comment controls.
                    holder.addCommentImage.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.GONE);
                    holder.likeCount.setVisibility(View.GONE);
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    // Sizes the photo as a full-width square by changing its existing layout
                    // params in place.
                    ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
                    params.height = displaymetrics.widthPixels;
                    params.width = displaymetrics.widthPixels;
                    glide.load(activityEntity.getImageUrl())
                            .apply(new RequestOptions().placeholder(R.color.activities_line_vertical).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                            .thumbnail(0.5f)
                            .into(holder.photo);
                    break;
                case "ACTIVITY_ADD_ROUTE":
                    // Each route case shares setRouteData and differs only in the headline string
                    // resource.
                    setRouteData(holder, activityEntity, R.string.add_route);
                    break;
                case "ACTIVITY_PUBLIC": {
                    holder.avatarLayout.setVisibility(View.VISIBLE);
                    // FIT_XY stretches the image to the view, and the height computed below keeps
                    // the image's proportions.
                    holder.photo.setScaleType(ImageView.ScaleType.FIT_XY);
                    glide.load(activityEntity.getImageUrl())
                            .apply(new RequestOptions().placeholder(R.color.divide_profile).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                            .thumbnail(0.5f)
                            .into(holder.photo);

                    // Keep the image's aspect ratio at full screen width
                    int width = activityEntity.getWidth();
                    int height = activityEntity.getHeight();
                    // A zero dimension would divide by zero, so then the size is left as the
                    // layout params already hold it.
                    if (width != 0 && height != 0) {
                        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        ViewGroup.LayoutParams photoParams = holder.photo.getLayoutParams();
                        photoParams.width = displaymetrics.widthPixels;
                        // Multiplies before dividing to keep integer precision. For example, a
                        // 1080 px screen and an 800 x 600 image give 1080 * 600 / 800 = 810 px.
                        photoParams.height = displaymetrics.widthPixels * height / width;
                    }

                    // The Turkish language code picks the default activity text, and any other
                    // language picks the English text. The result is set as plain HTML text with
                    // no clickable spans, and the user here must be non-null.
                    if (App.getLanguage().equals("TR")) {
                        holder.activityText.setText(SupportUtil.fromHtml(String.format(Locale.getDefault(), activity.getString(R.string.activity_public_text), activityEntity.getUser().getFullName(), activityEntity.getActivityText())));
                    } else {
                        holder.activityText.setText(SupportUtil.fromHtml(String.format(Locale.getDefault(), activity.getString(R.string.activity_public_text), activityEntity.getUser().getFullName(), activityEntity.getActivityTextEn())));
                    }
                    break;
                }
                case "ACTIVITY_EDIT_ROUTE":
                    setRouteData(holder, activityEntity, R.string.update_route);
                    break;
                case "ACTIVITY_START_ROUTE":
                    setRouteData(holder, activityEntity, R.string.start_route);
                    break;
                case "ACTIVITY_FINISH_ROUTE":
                    setRouteData(holder, activityEntity, R.string.finish_route);
                    break;
                case "ACTIVITY_POINT_ROUTE":
                    // Old stars are removed first, then one filled star is added per unit of the
                    // point text. For example "4" draws 4 stars, and "0" or a negative value draws
                    // none. The point text must parse as an integer.
                    holder.rateLayout.removeAllViews();
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    for (int i = 0; i < Integer.parseInt(activityEntity.getPointText()); i++) {
                        ImageView starView = new ImageView(activity);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.rating_star_size), activity.getResources().getDimensionPixelSize(R.dimen.rating_star_size));
                        starView.setPadding(0, 0, 10, 0);
                        starView.setLayoutParams(layoutParams);
                        starView.setImageResource(R.drawable.star_filled);
                        linearLayout.addView(starView);
                    }

                    holder.rateLayout.addView(linearLayout);
                    holder.rateLayout.setVisibility(View.VISIBLE);
                    setRouteData(holder, activityEntity, R.string.rate_route);
                    break;
                case "ACTIVITY_SHARE_ROUTE":
                    // The share text is optional. When present it is unescaped and shown under the
                    // headline.
                    if (!TextUtils.isEmpty(activityEntity.getShareText())) {
                        holder.activityText2.setVisibility(View.VISIBLE);

                        String text = StringEscapeUtils.unescapeJava(activityEntity.getShareText());
                        holder.activityText2.setText(text);
                    }

                    setRouteData(holder, activityEntity, R.string.shared_route);
                    break;
                case "ACTIVITY_COMMENT_ROUTE":
                    // Comment rows always show the comment text and hide the like and comment
                    // controls.
                    holder.activityText2.setVisibility(View.VISIBLE);

                    String text = StringEscapeUtils.unescapeJava(activityEntity.getCommentText());
                    holder.activityText2.setText(text);
                    holder.addCommentImage.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.GONE);
                    holder.likeCount.setVisibility(View.GONE);
                    setRouteData(holder, activityEntity, R.string.comment_route);
                    break;
                case "ACTIVITY_LEVEL_UP":
                    if (activityEntity.getUser() != null) {
                        // Type 4 gives the destination link no action, so it is only styled.
                        clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.user_level_up), activityEntity.getUser().getFullName(), activityEntity.getActionDestination())).toString(), activityEntity, 4);
                    }
                    break;
                case "ACTIVITY_EARN_BADGE":
                    // Badge activities show only the common parts bound before the switch.
                    break;
                case "ACTIVITY_PROFIL_PHOTO_CHANGE":
                    holder.avatarLayout.setVisibility(View.VISIBLE);

                    if (activityEntity.getUser() != null) {
                        clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.profile_photo_change), activityEntity.getUser().getFullName())).toString(), activityEntity, 2);
                    }

                    // Profile photo changes show the new photo as a full-width square.
                    ViewGroup.LayoutParams params2 = holder.photo.getLayoutParams();
                    params2.height = displaymetrics.widthPixels;
                    params2.width = displaymetrics.widthPixels;

                    // An empty listener replaces any listener left by an earlier bind, so tapping
                    // this photo does nothing.
                    holder.avatarLayout.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {

                        }
                    });

                    glide.load(activityEntity.getImageUrl())
                            .apply(new RequestOptions().placeholder(R.color.divide_profile).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                            .thumbnail(0.5f)
                            .into(holder.photo);

                    break;
                case "ACTIVITY_CHECK_IN":
                    // Type 3 makes the destination link open the venue by object id. The user is
                    // not null-checked in this case.
                    clickText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.check_in_route), activityEntity.getUser().getFullName(), activityEntity.getActionDestination())).toString(), activityEntity, 3);
                    break;
                case "ACTIVITY_ADD_ROUTE_PHOTO":
                    holder.avatarLayout.setVisibility(View.VISIBLE);
                    // Route photos are shown as a full-width square.
                    ViewGroup.LayoutParams layoutParams = holder.photo.getLayoutParams();
                    layoutParams.height = displaymetrics.widthPixels;
                    layoutParams.width = displaymetrics.widthPixels;
                    // The detail listener is set only when there is a photo list whose first entry
                    // has a non-zero width. When the list is non-null, it must hold at least one
                    // entry.
                    if (activityEntity.getPhotos() != null && activityEntity.getPhotos().get(0).getWidth()!=0) {
                        holder.avatarLayout.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View view) {
                                PhotoDetailDialog photoDetailDialog = new PhotoDetailDialog(activity, String.valueOf(activityEntity.getPhotos().get(0).getId()));
                                photoDetailDialog.show();
                            }
                        });
                    }                    
                    glide.load(activityEntity.getImageUrl())
                            .apply(new RequestOptions().placeholder(R.color.activities_line_vertical).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                            .thumbnail(0.5f)
                            .into(holder.photo);
                    // The name links to the user's profile and the route title links to route
                    // detail.
                    clickRouteText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.add_route_photo), activityEntity.getUser().getFullName(), SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle())).toString(), activityEntity);
                    break;
                case "ACTIVITY_ADD_VENUE_PHOTO":
                    holder.avatarLayout.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams2 = holder.photo.getLayoutParams();
                    layoutParams2.height = displaymetrics.widthPixels;
                    layoutParams2.width = displaymetrics.widthPixels;
                    if (activityEntity.getPhotos() != null && activityEntity.getPhotos().get(0).getWidth()!=0) {
                        holder.avatarLayout.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View view) {
                                PhotoDetailDialog photoDetailDialog = new PhotoDetailDialog(activity, String.valueOf(activityEntity.getPhotos().get(0).getId()));
                                photoDetailDialog.show();
                            }
                        });
                    }
                    // Same full-width square load as the route photo case.
                    glide.load(activityEntity.getImageUrl())
                            .apply(new RequestOptions().placeholder(R.color.activities_line_vertical).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                            .thumbnail(0.5f)
                            .into(holder.photo);

                    if (activityEntity.getUser() != null) {
                        // Unlike the route-photo case, the title link opens the travel page built
                        // in clickTravelText.
                        clickTravelText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.add_travel_photo), activityEntity.getUser().getFullName(), SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle())).toString(), activityEntity);
                    }
                    break;
            }
        }
    }

    /**
     * Splits the value by 60 and then by 24, and formats the result as (largest, middle,
     * smallest). For example, 90 gives (0, 1, 30), 1500 gives (1, 1, 0), and 2880 gives (2, 0, 0).
     * Exactly 1440 gives (0, 24, 0), because the middle branch needs a quotient above 24.
     */
    private String calculateDuration(int duration) {
        int duration1 = duration % 60;
        int duration2;
        if (duration1 > 0) {
            // When there is a remainder, subtracting it first makes the division exact, for
            // example (90 - 30) / 60 = 1.
            duration2 = (duration - duration1) / 60;
        } else {
            duration2 = duration / 60;
            duration1 = 0;
        }
        int duration3 = 0;
        int duration4 = duration2 % 24;
        if (duration4 > 0) {
            duration3 = (duration2 - duration4) / 24;
        } else if (duration2 > 24) {
            duration3 = duration2 / 24;
            duration4 = 0;
        } else {
            // Covers quotients below 24 that divide evenly, which leaves the value unchanged, and
            // exactly 24.
            duration4 = duration2;
        }

        return String.format(activity.getString(R.string.duration_type), duration3, duration4, duration1);

    }    

    /**
     * Pops a view to 1.2x scale and back. The two grow animators run together for 150 ms, and the
     * two shrink animators start only after both have ended, about 300 ms in total. The variable
     * names do not match the property each one animates, but the set still pairs the two axes
     * correctly.
     */
    private void changeSizeWithAnimation(@NonNull final View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f);
        scaleYAnim.setDuration(150);
        scaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f);
        scaleXAnim.setDuration(150);
        scaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator scaleDownXAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        scaleDownXAnim.setDuration(150);
        scaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator scaleDownYAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        scaleDownYAnim.setDuration(150);
        scaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

        // after() on the builder makes the shrink pair wait for each listed grow animation to
        // finish.
        animatorSet.play(scaleDownYAnim).with(scaleDownXAnim).after(scaleXAnim).after(scaleYAnim);
        animatorSet.start();
    }

    /**
     * Styles a formatted comment line. The commenter's name is bold and opens their profile unless
     * it is the signed-in user. The comment body gets the same color, is not bold and does nothing
     * on tap.
     */
    private void clickCommentText(@NonNull final CustomTextView textView, String text, @NonNull final CommentEntity entity) {
        final String[] keys = new String[2];
        // Unescaped the same way as in addComments, so this key matches the body inside the
        // already formatted text.
        String text2 = StringEscapeUtils.unescapeJava(entity.getCommentText());
        keys[0] = entity.getUser().getFullName();
        keys[1] = text2;
        SpannableString spannableString = new SpannableString(text);
        setSpanOnLink(spannableString, keys[0], true, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (App.getUser_2().getId() == entity.getUser().getId()) {
                    return;
                }

                NavigationUtil.goAnotherUser(activity, entity.getUser());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.comment_name));
                ds.setUnderlineText(false);
            }
        });

        setSpanOnLink(spannableString, keys[1], false, new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.comment_name));
                ds.setUnderlineText(false);
            }

        });

        textView.setText(spannableString);
        // ClickableSpan only receives taps when the text view uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the like line. likedString is the substring to link, text is what is displayed, and
     * the link opens the follow list for this activity. When the user liked the entry and there
     * are other likes, the word for "you" gets a styled span with no action.
     */
    private void clickLikeText(@NonNull CustomTextView textView, String likedString, String text, @NonNull final ActivityEntity activityEntity) {
        final String[] keys = new String[2];
        keys[0] = likedString;
        if (activityEntity.isLiked() && activityEntity.getLikeCount() > 1) {
            keys[1] = activity.getString(R.string.you);
        } else {
            keys[1] = null;
        }

        // With zero likes the text view is disabled.
        if (activityEntity.getLikeCount() == 0) {
            textView.setEnabled(false);
        } else {
            textView.setEnabled(true);
        }

        SpannableString spannableString = new SpannableString(text);
        // setSpanOnLink returns without a span when likedString does not occur in text, so only a
        // matching label becomes a link.
        setSpanOnLink(spannableString, keys[0], true, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                NavigationUtil.goFollow(activity, activityEntity.getId(), 1003);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.activity_like_text));
                ds.setUnderlineText(false);
            }
        });

        if (keys[1] != null) {
            setSpanOnLink(spannableString, keys[1], true, new ClickableSpan() {
                @Override
                public void onClick(View view) {

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.activity_like_text));
                    ds.setUnderlineText(false);
                }

            });
        }
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Links the user's name to their profile, except for the signed-in user, and the
     * language-specific route title to route detail.
     */
    private void clickRouteText(@NonNull final CustomTextView textView, String str, @NonNull final ActivityEntity activityEntity) {
        final String[] keys = new String[2];
        keys[0] = activityEntity.getUser().getFullName();
        keys[1] = SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle();

        SpannableString spannableString = new SpannableString(str);
        setSpanOnLink(spannableString, keys[0], true, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (App.getUser_2().getId() == activityEntity.getUser().getId()) {
                    return;
                }

                NavigationUtil.goAnotherUser(activity, activityEntity.getUser());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.activity_user_link));
                ds.setUnderlineText(false);
            }

        });

        if (keys[1] != null) {
            setSpanOnLink(spannableString, keys[1], true, new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    NavigationUtil.goRouteDetail(activity, String.valueOf(activityEntity.getRoute().getId()));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.activity_link));
                    ds.setUnderlineText(false);
                }

            });
        }

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Links the user's name to their profile and the action destination according to isFollow. A
     * null destination leaves only the name as a link.
     */
    private void clickText(@NonNull CustomTextView textView, String str, @NonNull final ActivityEntity activityEntity, final int isFollow) {
        final String[] keys = new String[2];
        keys[0] = activityEntity.getUser().getFullName();
        keys[1] = activityEntity.getActionDestination();


        SpannableString spannableString = new SpannableString(str);
        setSpanOnLink(spannableString, keys[0], true, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (App.getUser_2().getId() == activityEntity.getUser().getId()) {
                    return;
                }

                NavigationUtil.goAnotherUser(activity, activityEntity.getUser());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.activity_user_link));
                ds.setUnderlineText(false);
            }

        });

        if (keys[1] != null) {
            setSpanOnLink(spannableString, keys[1], true, new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Dispatches on the type code. Follow and check-in both read the object id, as
                    // an int user id or a venue id string.
                    if (isFollow == ACTIVITY_TYPE_FOLLOW) {
                        // The object id must parse as an integer. A tap on the signed-in user's
                        // own name does nothing.
                        if (App.getUser_2().getId() == Integer.parseInt(activityEntity.getObjId())) {
                            return;
                        }

                        NavigationUtil.goAnotherUserNotification(activity, Integer.parseInt(activityEntity.getObjId()));
                    } else if (isFollow == ACTIVITY_TYPE_ROUTE) {
                        NavigationUtil.goRouteDetail(activity, String.valueOf(activityEntity.getRoute().getId()));
                    } else if (isFollow == ACTIVITY_TYPE_LEVEL_UP) {

                    } else if (isFollow == 2) {
                        NavigationUtil.goRouteDetail(activity, activityEntity.getObjId());
                    } else if (isFollow == ACTIVITY_TYPE_CHECK_IN) {
                        NavigationUtil.goVenueDetail(activity, activityEntity.getObjId());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.activity_link));
                    ds.setUnderlineText(false);
                }

            });
        }

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Links the name to the profile and the route title to a travel page. That page is built from
     * the route image, the travel id, the distance, the start date and the completed venue count,
     * so getRoute, its image and getTravel must be non-null when the title is tapped.
     */
    private void clickTravelText(@NonNull final CustomTextView textView, String str, @NonNull final ActivityEntity activityEntity) {
        final String[] keys = new String[2];
        keys[0] = activityEntity.getUser().getFullName();
        keys[1] = SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle();

        SpannableString spannableString = new SpannableString(str);
        setSpanOnLink(spannableString, keys[0], true, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (App.getUser_2().getId() == activityEntity.getUser().getId()) {
                    return;
                }

                NavigationUtil.goAnotherUser(activity, activityEntity.getUser());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.activity_user_link));
                ds.setUnderlineText(false);
            }

        });

        if (keys[1] != null) {
            setSpanOnLink(spannableString, keys[1], true, new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The title is looked up again at tap time from the route's language entries.
                    RouteLangEntity langEntity = SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang());

                    // The two navigation helpers take nearly the same data, and goTravelPage gets
                    // an extra literal 0 before the venue count.
                    if (isHomeActivity) {
                        NavigationUtil.goAnotherTravelPage(activity,
                                activityEntity.getRoute().getImage().getImageUrl(),
                                activityEntity.getUserId(),
                                langEntity.getTitle(),
                                String.valueOf(activityEntity.getRoute().getId()),
                                String.valueOf(activityEntity.getTravel().getTravelId()),
                                activityEntity.getRoute().getCompletedVenueCount(),
                                activityEntity.getTravel().getDistance(),
                                activityEntity.getTravel().getStartDate());
                    } else {
                        NavigationUtil.goTravelPage(activity,
                                activityEntity.getRoute().getImage().getImageUrl(),
                                activityEntity.getUserId(),
                                langEntity.getTitle(),
                                String.valueOf(activityEntity.getRoute().getId()),
                                String.valueOf(activityEntity.getTravel().getTravelId()),
                                0,
                                activityEntity.getRoute().getCompletedVenueCount(),
                                activityEntity.getTravel().getDistance(),
                                activityEntity.getTravel().getStartDate());
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.activity_link));
                    ds.setUnderlineText(false);
                }

            });
        }

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the route card and fills its headline, venue count, duration, background and transport
     * icons. The route, its image and the user are read before the null check below, so all three
     * must be non-null here.
     */
    private void setRouteData(@NonNull ActivityVH holder, @NonNull final ActivityEntity activityEntity, int textResourceId) {
        holder.routeCard.setVisibility(View.VISIBLE);
        holder.routeCard.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Tapping anywhere on the card opens route detail, the same target as the title
                // link.
                NavigationUtil.goRouteDetail(activity, String.valueOf(activityEntity.getRoute().getId()));
            }
        });
        clickRouteText(holder.activityText, SupportUtil.fromHtml(String.format(activity.getString(textResourceId), activityEntity.getUser().getFullName(), SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle())).toString(), activityEntity);

        holder.routeVenues.setText(String.valueOf(activityEntity.getRoute().getTotalVenueCount()));
        holder.routeDuration.setText(calculateDuration(activityEntity.getRoute().getDuration()));
        glide.load(activityEntity.getRoute().getImage().getImageUrl())
                .apply(new RequestOptions().placeholder(R.color.activities_text_light).diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                .thumbnail(0.5f)
                .into(holder.routeBackground);

        // Transport icons are redrawn only when the route has a transport list. Otherwise the two
        // rows keep whatever the previous bind added.
        if (activityEntity.getRoute() != null && activityEntity.getRoute().getTransports() != null) {
            setTransportData(holder, activityEntity.getRoute().getTransports());
        }
    }

    /**
     * Attaches a clickable span, plus a bold typeface span when asked, to the first occurrence of
     * key in the text. For example, the key "Ann  Lee " becomes "Ann Lee" for the second search,
     * because runs of two or more whitespace characters turn into one space and the ends are
     * trimmed.
     */
    private void setSpanOnLink(@NonNull SpannableString spannableString, @NonNull String key, boolean bold, ClickableSpan clickableSpan) {
        String text = spannableString.toString();
        String trim = key.replaceAll("\\s{2,}", " ").trim();
        // The search tries the raw key first, then the key with runs of whitespace collapsed; the
        // end offset uses the length of whichever was matched, and no span is set if neither is
        // found.
        String found = key;
        int start = text.indexOf(key);
        if (start < 0) {
            start = text.indexOf(trim);
            found = trim;
        }
        if (start < 0) {
            return;
        }
        int end = found.length() + start;
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (bold) {
            // The bold font is loaded from assets each time a bold span is set.
            spannableString.setSpan(new CustomTypefaceSpan("OpenSans-Bold.ttf", Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Bold.ttf")), start, end, 0);
        }
    }

    /**
     * Draws one icon per transport. Each image is found by matching the transport id in the app's
     * display list. The first three icons go in the first row and the rest in the second row,
     * which is visible only when there are more than three.
     */
    private void setTransportData(@NonNull ActivityVH item, @NonNull TransportList transportList) {
        int j = 0;
        item.routeTransport.removeAllViews();
        item.routeTransport2.removeAllViews();

        // Declared outside the loop, so an id with no match keeps the image found for the previous
        // transport, or 0 for the first.
        int drawable = 0;
        for (TransportEntity entity : transportList) {
            for (TransportEntity entity1 : App.getDisplayTransportImageList()) {
                if (entity.getId() == entity1.getId()) {
                    drawable = entity1.getImage();
                    break;
                }
            }
            View inflate = LayoutInflater.from(activity).inflate(R.layout.item_card_route_transport, null, false);

            ImageView img = (ImageView) inflate.findViewById(R.id.img_transport);
            img.setImageResource(drawable);
            // The first three icons go in the first row, the rest in the second
            if (j < 3) {
                item.routeTransport.addView(inflate);
                // Hidden for each of the first three icons. Only a fourth icon makes the second
                // row visible.
                item.routeTransport2.setVisibility(View.GONE);
            } else {
                item.routeTransport2.setVisibility(View.VISIBLE);
                item.routeTransport2.addView(inflate);
            }

            j++;
        }

    }

    /**
     * Appends without notifying the RecyclerView. The argument must be an ActivityEntity or the
     * cast fails.
     */
    @Override
    public <T> void add(T result) {
        ActivityEntity activityEntity = (ActivityEntity) result;
        activityList.add(activityEntity);
    }

    /**
     * A null argument is ignored. Each entry goes through add, and the caller must notify the
     * RecyclerView afterwards.
     */
    @Override
    public <T> void addAll(@Nullable T results) {
        if (results != null) {
            ActivityList activityEntities = (ActivityList) results;
            for (ActivityEntity activityEntity : activityEntities) {
                add(activityEntity);
            }
        }
    }

    /**
     * Appends a blank entity to hold the last position, which getItemViewType then shows as
     * loading, error or empty depending on the flags.
     */
    @Override
    public void addItem() {
        ActivityEntity activityEntity = new ActivityEntity();
        add(activityEntity);
    }

    /**
     * Resets the inherited placeholder flags together with the list, so stale flags cannot turn
     * the next last row into a loading or error row. It does not notify.
     */
    @Override
    public void clearItems() {
        loadingAdded = false;
        errorAdded = false;
        emptyAdded = false;
        activityList.clear();
    }

    /**
     * Returns null for a null or empty list. Otherwise the position must be in range, and the
     * unchecked cast hands the entity back as the caller's type.
     */
    @Override
    @Nullable
    public <T> T getItem(int position) {
        return (activityList != null && activityList.size() > 0) ? (T) activityList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return activityList != null ? activityList.size() : 0;
    }

    // 0: activity, 1: empty, 2: error, 3: loading
    @Override
    public int getItemViewType(int position) {
        // A null list, or the last position while errorAdded is set, gives the error row. This
        // takes precedence over the empty and loading checks.
        if (activityList == null || ((position == activityList.size() - 1) && errorAdded)) {
            return 2;
        }
        // emptyAdded makes every position an empty row. Otherwise only the last position can be
        // loading, for example with 11 entries and loadingAdded set, position 10 is type 3 and the
        // rest are type 0.
        return emptyAdded ? 1 : (position == activityList.size() - 1) && loadingAdded ? 3 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Row kinds are read the same way here as in onCreateViewHolder, so each holder cast
        // matches the layout that was created.
        switch (getItemViewType(position)) {
            case 0:
                ActivityEntity activityEntity = activityList.get(position);
                bindData((ActivityVH) holder, activityEntity);
                break;
            case 1:
                final EmptyVH vh = (EmptyVH) holder;
                // The empty row hides the spinner and shows the icon and message set through the
                // setters.
                vh.progressView.setVisibility(View.GONE);
                vh.errorLayout.setVisibility(View.VISIBLE);
                vh.icon.setImageResource(emptyIcon);
                vh.emptyMessage.setText(activity.getString(emptyMessage));
                break;
            case 2:
                final EmptyVH vh2 = (EmptyVH) holder;
                vh2.progressView.setVisibility(View.GONE);
                vh2.errorLayout.setVisibility(View.VISIBLE);
                vh2.icon.setImageResource(R.drawable.ic_retry);
                vh2.emptyMessage.setText(activity.getString(R.string.activity_error));
                // Tapping anywhere on the error row asks the owner to retry through errorListener.
                holder.itemView.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        errorListener.OnClick();
                    }
                });
                break;
            case 3:
                // The loading row shows only the spinner.
                final EmptyVH loadingViewHolder = (EmptyVH) holder;
                loadingViewHolder.errorLayout.setVisibility(View.GONE);
                loadingViewHolder.progressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 gets the activity layout and type 1 the empty layout. Types 2 and 3 share the
        // error layout, and binding switches between its spinner and its message.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_activity_route, parent, false);
            ActivityVH itemRow = new ActivityVH(view);
            return itemRow;
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.item_empty_view, parent, false);
            EmptyVH itemRow = new EmptyVH(view);
            return itemRow;
        } else {
            view = inflater.inflate(R.layout.item_error_view, parent, false);
            EmptyVH itemRow = new EmptyVH(view);
            return itemRow;
        }


    }

    /**
     * Removes the last entry, for example the placeholder row, and notifies that single removal so
     * the RecyclerView can animate it.
     */
    @Override
    public void removeLastItem() {
        if (activityList == null || activityList.size() == 0) {
            return;
        }
        int position = activityList.size() - 1;
        ActivityEntity activityEntity = getItem(position);

        if (activityEntity != null) {
            activityList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Item clicks are handled inside bindData, so this listener is not stored.
     */
    @Override
    public void setItemListener(ItemListener listener) {

    }

    /**
     * Takes a drawable resource id for the empty row's icon.
     */
    public void setEmptyIcon(int icon) {
        this.emptyIcon = icon;
    }

    /**
     * Takes a string resource id, which onBindViewHolder resolves with getString.
     */
    public void setEmptyMessage(int message) {
        this.emptyMessage = message;
    }

    /**
     * Holds the views of one activity row so that bindData and its helpers can reach them without
     * looking them up again. The ids are looked up once, in the constructor.
     */
    private static class ActivityVH extends RecyclerView.ViewHolder {
        @NonNull
        final RelativeLayout routeCard;
        @NonNull
        final CustomTextView activityText, activityDate, activityText2, likeCount, routeDuration, routeVenues, showAllComments;
        @NonNull
        final LinearLayout routeTransport, routeTransport2, routeType, rateLayout, commentLayout;
        @NonNull
        final ImageView profileAvatar, likeImage, routeBackground, photo;
        @NonNull
        final View likeLayout, addCommentImage;
        @NonNull
        final FrameLayout avatarLayout;
        /**
         * Not final, unlike the other views; it receives the photo tiles built by addPhotos.
         */
        LinearLayout postImageLayout;

        ActivityVH(@NonNull View itemView) {
            super(itemView);
            this.routeCard = (RelativeLayout) itemView.findViewById(R.id.route_card);
            this.activityText = (CustomTextView) itemView.findViewById(R.id.txt_activity_text);
            this.activityDate = (CustomTextView) itemView.findViewById(R.id.txt_activity_date);
            this.activityText2 = (CustomTextView) itemView.findViewById(R.id.txt_activity_text_2);
            this.likeCount = (CustomTextView) itemView.findViewById(R.id.txt_like_count);
            this.routeDuration = (CustomTextView) itemView.findViewById(R.id.txt_route_duration);
            this.routeVenues = (CustomTextView) itemView.findViewById(R.id.txt_route_venues);
            this.showAllComments = (CustomTextView) itemView.findViewById(R.id.txt_show_all_comments);
            this.routeTransport = (LinearLayout) itemView.findViewById(R.id.ly_route_transport);
            this.routeTransport2 = (LinearLayout) itemView.findViewById(R.id.ly_route_transport_2);
            this.routeType = (LinearLayout) itemView.findViewById(R.id.ly_route_type);
            this.rateLayout = (LinearLayout) itemView.findViewById(R.id.ly_rate);
            this.commentLayout = (LinearLayout) itemView.findViewById(R.id.ly_comment);

            this.profileAvatar = (ImageView) itemView.findViewById(R.id.img_profile_avatar);
            this.likeImage = (ImageView) itemView.findViewById(R.id.img_like);
            this.likeLayout = itemView.findViewById(R.id.ly_like);
            this.addCommentImage = itemView.findViewById(R.id.img_add_comment);
            this.routeBackground = (ImageView) itemView.findViewById(R.id.img_route_bg);
            this.photo = (ImageView) itemView.findViewById(R.id.img_photo);
            this.avatarLayout = (FrameLayout) itemView.findViewById(R.id.layout_avatar);
            this.postImageLayout = (LinearLayout) itemView.findViewById(R.id.ly_post_image);
        }
    }
}
