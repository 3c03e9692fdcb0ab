/*
 * Shows a full-screen dialog with the details of one feed activity: its author, date, like line,
 * up to two comments, and a section chosen by the activity's action key (a route card, a photo, a
 * photo strip, rating stars or a linked headline). The constructor sets the fields and calls init,
 * which builds the dialog, finds its views and then either binds a supplied entity at once or
 * fetches it by id and binds it on success, with a spinner showing until then. bindData wires the
 * shared parts and then dispatches by type to setRouteData, addPhotos and the click-text helpers,
 * which all build their links through setSpanOnLink. The bound entity is shared mutable state:
 * like taps and comment dialogs change its counts and lists in place and then redraw from it.
 * Callers must call show to display it and can set listeners to hear about likes and comment
 * changes.
 */
package com.melvolin.celebi.ui.dialogs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.ActivityEntity;
import com.melvolin.celebi.models.CommentEntity;
import com.melvolin.celebi.models.CommentList;
import com.melvolin.celebi.models.RouteImageEntity;
import com.melvolin.celebi.models.RouteLangEntity;
import com.melvolin.celebi.models.TransportEntity;
import com.melvolin.celebi.models.TransportList;
import com.melvolin.celebi.requests.ActivityLikeRequest;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.CustomTypefaceSpan;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Wraps a Dialog rather than extending one, and keeps the host activity, the image loader and the
 * views found in init for the whole time one activity is shown.
 */
public class ActivityDetailDialog {

    /**
     * Shared by every like animation: the grow phase decelerates and the shrink phase accelerates.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();

    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Codes passed to clickText to choose where its destination link goes. FOLLOW opens a user and
     * PHOTO opens a route from objId, CHECK_IN opens a venue, and LEVEL_UP matches no branch, so
     * that link is only styled.
     */
    private final int ACTIVITY_TYPE_FOLLOW = 0;
    private final int ACTIVITY_TYPE_ROUTE = 1;
    private final int ACTIVITY_TYPE_PHOTO = 2;
    private final int ACTIVITY_TYPE_CHECK_IN = 3;
    private final int ACTIVITY_TYPE_LEVEL_UP = 4;

    /**
     * Every view field is assigned once in init from the dialog layout. They must be set before
     * bindData runs, because each binding step writes to them.
     */
    @NonNull
    private LinearLayout activityLayout;
    private CircularProgressView progressView;
    @NonNull
    private RelativeLayout routeCard;
    private CustomTextView activityText;
    @NonNull
    private CustomTextView activityDate;
    @NonNull
    private CustomTextView activityText2;
    @NonNull
    private CustomTextView likeCount;
    @NonNull
    private CustomTextView routeDuration;
    @NonNull
    private CustomTextView routeVenueCount;
    @NonNull
    private LinearLayout routeTransportLayout;
    /**
     * Second transport row; setTransportData puts every transport after the third one here.
     */
    private LinearLayout routeTransportLayout2;
    @NonNull
    private LinearLayout routeTypeLayout;
    @NonNull
    private LinearLayout rateLayout;
    @NonNull
    private LinearLayout commentContainer;
    @NonNull
    private CustomTextView showAllComments;
    @NonNull
    private ImageView avatar;
    @NonNull
    private ImageView likeButton;
    @NonNull
    private View addComment;
    @NonNull
    private ImageView routeBg;
    @NonNull
    private FrameLayout photoLayout;
    @NonNull
    private ImageView photo;
    /**
     * Photo strip filled by addPhotos for custom posts; it is made visible only when the entity
     * has photos.
     */
    private LinearLayout postPhotoLayout;

    private Dialog dialog;
    private Activity activity;

    /**
     * Used only when no entity was supplied, as the id for the detail request.
     */
    private String activityId;
    /**
     * Stays null until the fetch succeeds when the id-only constructor is used. Like and comment
     * handlers change this object in place, so callers holding the same reference see the new
     * counts.
     */
    private ActivityEntity activityEntity;
    /**
     * Optional; it is called after each local like toggle and before the network request.
     */
    private LikeButtonListener likeButtonListener;
    /**
     * Optional; it is fired only from the comment dialog opened by the add-comment button, not
     * from the dialogs opened by the comment texts.
     */
    private CommentChangeListener commentChangeListener;
    /**
     * Tap target for the whole like row; its handler toggles the like optimistically.
     */
    private View likeLayout;
    private RequestManager glide;

    /**
     * Binds the given entity at once, so no network fetch takes place and the spinner is hidden in
     * init.
     */
    public ActivityDetailDialog(Activity activity, RequestManager glide, ActivityEntity activityEntity, String id) {
        this.activity = activity;
        this.activityId = id;
        this.activityEntity = activityEntity;
        this.glide = glide;
        init();
    }

    /**
     * Leaves activityEntity null, so init requests the activity by id and binds it when the
     * response arrives.
     */
    public ActivityDetailDialog(Activity activity, RequestManager glide, String id) {
        this.activity = activity;
        this.activityId = id;
        this.glide = glide;
        init();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Rebuilds the comment area from the entity: it clears the container and inflates one row for
     * each of the first two comments. When the server total is over two it also shows a "more"
     * label that opens the full comment dialog. If the list is null or empty, the label is hidden
     * and the container is emptied.
     */
    private void addComments(final ActivityEntity activityEntity, final ViewGroup viewGroup, final CustomTextView showAllComments) {
        if (activityEntity.getComments() != null && activityEntity.getComments().size() != 0) {
            viewGroup.removeAllViews();
            int size;
            // Caps the rows at two: five comments give size 2, one comment gives size 1.
            if (activityEntity.getComments().size() > 2) {
                size = 2;
            } else {
                size = activityEntity.getComments().size();
            }

            for (int i = 0; i < size; i++) {
                final CommentEntity commentEntity = activityEntity.getComments().get(i);

                View view = activity.getLayoutInflater().inflate(R.layout.item_activity_comment_list, null);
                CustomTextView textView = view.findViewById(R.id.txt_comment);
                // The stored text is Java-escaped; it is unescaped here and again in
                // clickCommentText so the search string there matches the formatted text exactly.
                String commentText = StringEscapeUtils.unescapeJava(commentEntity.getCommentText());
                clickCommentText(textView, String.format(activity.getString(R.string.comment), commentEntity.getUser().getFullName(), commentText), commentEntity);
                view.setVisibility(View.VISIBLE);
                // The label counts the comments not shown: a total of 7 shows 5. It depends on
                // getTotalCommentCount, not on the list size, so the total can exceed the loaded
                // list.
                if (activityEntity.getTotalCommentCount() > 2) {
                    showAllComments.setVisibility(View.VISIBLE);
                    showAllComments.setText(String.format(activity.getString(R.string.more_comments), (activityEntity.getTotalCommentCount() - 2)));
                    showAllComments.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            // The boolean tells the comment dialog whether the current user owns
                            // this activity, by comparing the author id with App.getUser_2().
                            CommentDialog commentDialog = new CommentDialog(activity, activityEntity.getUser().getId() == App.getUser_2().getId(), "500", String.valueOf(activityEntity.getId()), false);
                            commentDialog.setListener(new CommentDialog.CommentChangeListener() {
                                @Override
                                public void onAddComment(CommentEntity commentEntity) {
                                    CommentList commentList = activityEntity.getComments();
                                    if (commentList == null) {
                                        commentList = new CommentList();
                                    }
                                    // A new comment goes to the front and the total grows by one;
                                    // the recursive addComments call then clears and redraws the
                                    // area, so the new comment appears first.
                                    commentList.add(0, commentEntity);
                                    activityEntity.setComments(commentList);
                                    activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() + 1);
                                    addComments(activityEntity, viewGroup, showAllComments);
                                }

                                @Override
                                public void onDeleteComment(CommentList commentList) {
                                    // Replaces the entity's list with a copy of the list returned
                                    // by the dialog and lowers the total by one before redrawing.
                                    CommentList commentList1 = new CommentList();
                                    for (int i = 0; i < commentList.size(); i++) {
                                        commentList1.add(commentList.get(i));
                                    }
                                    activityEntity.setComments(commentList1);
                                    activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() - 1);
                                    addComments(activityEntity, viewGroup, showAllComments);
                                }
                            });
                            commentDialog.show();
                            FirebaseLogUtil.event("show_all_comment_clicked");
                        }
                    });
                } else {
                    showAllComments.setVisibility(View.GONE);
                }

                viewGroup.addView(view);
            }
        } else {
            showAllComments.setVisibility(View.GONE);
            viewGroup.removeAllViews();
        }
    }

    /**
     * Lays out up to three square tiles in the given row, each loading one photo through Glide and
     * opening the gallery at its own index. When there are more than three photos, the third tile
     * gets a "+N" overlay and opens the gallery from the start.
     */
    private void addPhotos(final ArrayList<RouteImageEntity> photos, LinearLayout linearLayout) {
        int count = 0;
        int size2 = photos.size();

        linearLayout.removeAllViews();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (size2 > 3) {
            count = 3;
        } else {
            count = size2;
        }
        for (int i = 0; i < count; i++) {

            final FrameLayout layout = new FrameLayout(activity);
            layout.setPadding(10, 10, 10, 10);

            int size;
            // The tile side depends on the total photo count: on a 1080-pixel-wide screen one
            // photo gives 1080, two give 540 each, and three or more give 360 each.
            if (size2 == 1) {
                size = dm.widthPixels;
            } else if (size2 == 2) {
                size = (dm.widthPixels / 2);
            } else {
                size = (dm.widthPixels / 3);
            }

            layout.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            glide.load(photos.get(i).getImageUrl()).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.color.activities_text_light)).into(imageView);
            layout.addView(imageView);
            // The tag holds the tile's index so the click handler can pass it as the gallery start
            // position.
            layout.setTag(i);
            layout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    new PhotoGalleryDetailDialog(activity, photos, (Integer) layout.getTag()).show();
                }
            });
            // Example: with 5 photos the third tile (i == 2) shows "+2" over its image.
            if (photos.size() != 0 && size2 > 3 && i == 2) {
                CustomTextView textView = new CustomTextView(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                textView.setPadding(0, 10, 0, 10);
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                textView.setGravity(Gravity.CENTER);
                textView.setText("+" + (size2 - 3));
                textView.setTextSize(0, activity.getResources().getDimensionPixelSize(R.dimen.post_photo_count_text_size));
                textView.setLayoutParams(params);
                layout.addView(textView);

                // Replaces the index-based listener set above, so the overflow tile opens the
                // gallery at position 0.
                layout.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        new PhotoGalleryDetailDialog(activity, photos, 0).show();
                    }
                });
            }
            linearLayout.addView(layout);
        }
    }

    /**
     * Binds an entity into the views. Nothing is bound when the action key is null. Otherwise the
     * date, comments, like line, avatar and like toggle are wired for every type, and the switch
     * then shows the one section that matches the key. Keys not in the switch keep only these
     * shared parts.
     */
    private void bindData(@NonNull final ActivityEntity activityEntity) {
        String type = activityEntity.getActionKey();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (type != null) {
            activityDate.setText(SupportUtil.calculateDate(activity, activityEntity.getDate()));

            // The comment dialog opened from this button is the only one whose callbacks also
            // notify commentChangeListener.
            addComment.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    CommentDialog commentDialog = new CommentDialog(activity, activityEntity.getUser().getId() == App.getUser_2().getId(), "500", String.valueOf(activityEntity.getId()), true);
                    commentDialog.setListener(new CommentDialog.CommentChangeListener() {
                        @Override
                        public void onAddComment(CommentEntity commentEntity) {
                            CommentList commentList = activityEntity.getComments();
                            if (commentList == null) {
                                commentList = new CommentList();
                            }
                            commentList.add(0, commentEntity);
                            activityEntity.setComments(commentList);
                            activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() + 1);
                            addComments(activityEntity, commentContainer, showAllComments);
                            if (commentChangeListener != null) commentChangeListener.onChanged();
                        }

                        @Override
                        public void onDeleteComment(CommentList commentList) {
                            CommentList commentList1 = new CommentList();
                            if (commentList != null) {
                                // After a delete, this path keeps at most the first two comments
                                // the dialog returns; addComments shows no more than two anyway.
                                int count = 0;
                                if (commentList.size() > 2) {
                                    count = 2;
                                } else {
                                    count = commentList.size();
                                }
                                for (int i = 0; i < count; i++) {
                                    commentList1.add(commentList.get(i));
                                }
                            }
                            activityEntity.setComments(commentList1);
                            activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() - 1);
                            addComments(activityEntity, commentContainer, showAllComments);
                            if (commentChangeListener != null) commentChangeListener.onChanged();
                        }
                    });
                    commentDialog.show();
                }
            });


            addComments(activityEntity, commentContainer, showAllComments);

            // The like line derives its number from the count and the liked flag. When the current
            // user liked it and the count is 5, both strings are formatted with 4, the other
            // likers. When the count is 1, only the plain string with 1 is used.
            if (activityEntity.isLiked()) {
                likeButton.setImageResource(R.drawable.ic_selected_like);

                if (activityEntity.getLikeCount() != 1) {
                    clickLikeText(
                            likeCount,
                            String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount() - 1)),
                            String.format(activity.getString(R.string.activity_me_liked), (activityEntity.getLikeCount() - 1)),
                            activityEntity);
                } else {
                    clickLikeText(
                            likeCount,
                            String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount())),
                            String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount())),
                            activityEntity);
                }
            } else {
                likeButton.setImageResource(R.drawable.ic_like);
                clickLikeText(
                        likeCount,
                        String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount())),
                        String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount())),
                        activityEntity);
            }

            // The avatar is circle-cropped and opens the author's profile, unless the author is
            // the signed-in user.
            glide.load(activityEntity.getUser().getProfileImageUrl()).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.drawable.profile_bg)).apply(RequestOptions.circleCropTransform()).into(avatar);
            avatar.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (App.getUser_2().getId() == activityEntity.getUser().getId()) {
                        return;
                    }
                    NavigationUtil.goAnotherUser(activity, activityEntity.getUser());
                }
            });

            // Toggles the like locally first (icon, count, flag and label), then informs
            // likeButtonListener, then sends the new state to the server. The error path reverses
            // the local change.
            likeLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    if (activityEntity == null) {
                        return;
                    }

                    // Liking increments before the label is rebuilt, so a count going from 0 to 1
                    // takes the single-like branch, while 4 to 5 takes the "me" branch with 4.
                    if (!activityEntity.isLiked()) {
                        likeButton.setImageResource(R.drawable.ic_selected_like);
                        changeSizeWithAnimation(likeButton);
                        activityEntity.setLikeCount(activityEntity.getLikeCount() + 1);
                        activityEntity.setLiked(true);
                        if (activityEntity.getLikeCount() != 1) {
                            clickLikeText(
                                    likeCount,
                                    String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount() - 1)),
                                    String.format(activity.getString(R.string.activity_me_liked), (activityEntity.getLikeCount() - 1)),
                                    activityEntity);
                        } else {
                            clickLikeText(
                                    likeCount,
                                    String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount())),
                                    String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount())),
                                    activityEntity);
                        }
                    } else {
                        likeButton.setImageResource(R.drawable.ic_like);
                        activityEntity.setLikeCount(activityEntity.getLikeCount() - 1);
                        activityEntity.setLiked(false);
                        clickLikeText(
                                likeCount,
                                String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount())),
                                String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount())),
                                activityEntity);
                    }

                    if (likeButtonListener != null) {
                        likeButtonListener.onClick(activityEntity);
                    }

                    // The request carries the flag after the toggle, so it asks the server for the
                    // state now shown on screen.
                    ActivityLikeRequest likeRequest = new ActivityLikeRequest();
                    likeRequest.setActivityId(activityEntity.getId());
                    likeRequest.setLike(activityEntity.isLiked());

                    VolleyRequests.likeActivity(activity, likeRequest, new ResponseListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {

                        }

                        @Override
                        public void onError(@Nullable String errorCode) {
                            // Error code "100" sends the same request again with the refreshed
                            // token. Other errors undo the change made before the request.
                            if (errorCode != null && "100".equals(errorCode)) {
                                VolleyRequests.likeActivity(activity, likeRequest, this);
                            } else {
                                // Reverses the optimistic change. The flag is still the toggled
                                // value here, so an unliked item is set back to liked with the
                                // count plus one, and the other way round.
                                likeCount.setText(String.format(activity.getString(R.string.activity_liked), (activityEntity.getLikeCount())));
                                //up liked
                                if (!activityEntity.isLiked()) {
                                    activityEntity.setLikeCount(activityEntity.getLikeCount() + 1);
                                    likeButton.setImageResource(R.drawable.ic_selected_like);
                                }

                                //down liked
                                else {
                                    activityEntity.setLikeCount(activityEntity.getLikeCount() - 1);
                                    likeButton.setImageResource(R.drawable.ic_like);
                                }
                                activityEntity.setLiked(!activityEntity.isLiked());
                            }
                        }
                    });
                }
            });
            // Hides every type-specific section first, so each case below reveals only what it
            // needs.
            routeCard.setVisibility(View.GONE);
            activityText2.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
            rateLayout.setVisibility(View.GONE);

            switch (type) {
                case "ACTIVITY_CUSTOM":
                    if (activityEntity.getUser() != null) {
                        // Custom posts show a headline, an optional photo strip and an optional
                        // free text. The headline's second link falls under ACTIVITY_TYPE_PHOTO,
                        // so it opens a route using objId.
                        clickText(activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.post_shared), activityEntity.getUser().getFullName())).toString(), activityEntity, ACTIVITY_TYPE_PHOTO);
                    }

                    if (activityEntity.getPhotos() != null && activityEntity.getPhotos().size() != 0) {
                        addPhotos(activityEntity.getPhotos(), postPhotoLayout);
                        postPhotoLayout.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(activityEntity.getActivityText())) {
                        activityText2.setVisibility(View.VISIBLE);
                        activityText2.setText(activityEntity.getActivityText());
                    }
                    break;

                case "ACTIVITY_FOLLOW":
                    clickText(activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.start_follow), activityEntity.getUser().getFullName(), activityEntity.getActionDestination())).toString(), activityEntity, ACTIVITY_TYPE_FOLLOW);
                    break;

                // Shows the liked photo as a square the width of the screen. Tapping it opens the
                // photo detail for the first photo's id, so this type expects a non-empty photo
                // list.
                case "ACTIVITY_LIKE_PHOTO":
                    photoLayout.setVisibility(View.VISIBLE);
                    photoLayout.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            new PhotoDetailDialog(activity, String.valueOf(activityEntity.getPhotos().get(0).getId())).show();
                        }
                    });
                    activityText.setText(SupportUtil.fromHtml(String.format(activity.getString(R.string.like_photo), activityEntity.getUser().getFullName())));
                    // The existing layout params are changed in place, making the photo square at
                    // the screen width, for example 1080 by 1080.
                    ViewGroup.LayoutParams params = photo.getLayoutParams();
                    params.height = dm.widthPixels;
                    params.width = dm.widthPixels;
                    glide.load(activityEntity.getImageUrl()).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.color.activities_line_vertical)).into(photo);
                    break;

                case "ACTIVITY_ADD_ROUTE":
                    setRouteData(activityEntity, R.string.add_route);
                    break;

                case "ACTIVITY_EDIT_ROUTE":
                    setRouteData(activityEntity, R.string.update_route);
                    break;

                case "ACTIVITY_SHARE_ROUTE":
                    // The share text is shown above the route card only when it is present, and it
                    // is unescaped like the comment text.
                    if (!TextUtils.isEmpty(activityEntity.getShareText())) {
                        activityText2.setVisibility(View.VISIBLE);
                        String shareText = StringEscapeUtils.unescapeJava(activityEntity.getShareText());
                        activityText2.setText(shareText);
                    }
                    setRouteData(activityEntity, R.string.shared_route);
                    break;

                case "ACTIVITY_START_ROUTE":
                    setRouteData(activityEntity, R.string.start_route);
                    break;

                case "ACTIVITY_POINT_ROUTE":
                    // Draws one filled star for each point. Example: a point text of "4" yields
                    // four stars. Integer.parseInt throws on text that is not a number.
                    rateLayout.removeAllViews();
                    LinearLayout ratingLayout = new LinearLayout(activity);
                    ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
                    for (int i = 0; i < Integer.parseInt(activityEntity.getPointText()); i++) {
                        ImageView star = new ImageView(activity);
                        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(activity.getResources().getDimensionPixelSize(R.dimen.rating_star_size), activity.getResources().getDimensionPixelSize(R.dimen.rating_star_size));
                        star.setPadding(0, 0, 10, 0);
                        star.setLayoutParams(ratingParams);
                        star.setImageResource(R.drawable.star_filled);
                        ratingLayout.addView(star);
                    }
                    rateLayout.addView(ratingLayout);
                    rateLayout.setVisibility(View.VISIBLE);
                    setRouteData(activityEntity, R.string.rate_route);
                    break;

                // Unlike the share case, the text line is shown even when the comment text is
                // empty.
                case "ACTIVITY_COMMENT_ROUTE":
                    activityText2.setVisibility(View.VISIBLE);
                    String text = StringEscapeUtils.unescapeJava(activityEntity.getCommentText());
                    activityText2.setText(text);
                    setRouteData(activityEntity, R.string.comment_route);
                    break;

                case "ACTIVITY_FINISH_ROUTE":
                    setRouteData(activityEntity, R.string.finish_route);
                    break;

                // Badge activities get only the shared parts bound above.
                case "ACTIVITY_EARN_BADGE":
                    break;

                case "ACTIVITY_LEVEL_UP":
                    if (activityEntity.getUser() != null) {
                        clickText(activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.user_level_up), activityEntity.getUser().getFullName(), activityEntity.getActionDestination())).toString(), activityEntity, ACTIVITY_TYPE_LEVEL_UP);
                    }
                    break;
                // Shows the new profile photo square, with no click action and a plain, unlinked
                // headline.
                case "ACTIVITY_PROFIL_PHOTO_CHANGE":
                    photoLayout.setVisibility(View.VISIBLE);
                    activityText.setText(SupportUtil.fromHtml(String.format(activity.getString(R.string.profile_photo_change), activityEntity.getUser().getFullName())));
                    ViewGroup.LayoutParams paramsProfile = photo.getLayoutParams();
                    paramsProfile.height = dm.widthPixels;
                    paramsProfile.width = dm.widthPixels;
                    glide.load(activityEntity.getImageUrl()).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.color.divide_profile)).into(photo);
                    break;
                case "ACTIVITY_CHECK_IN":
                    clickText(activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.check_in_route), activityEntity.getUser().getFullName(), activityEntity.getActionDestination())).toString(), activityEntity, ACTIVITY_TYPE_CHECK_IN);
                    break;

                case "ACTIVITY_ADD_ROUTE_PHOTO":
                    photoLayout.setVisibility(View.VISIBLE);

                    // The photo becomes clickable only when the first photo reports a non-zero
                    // width; otherwise it only displays the image.
                    if (activityEntity.getPhotos() != null && activityEntity.getPhotos().get(0).getWidth() != 0) {
                        photoLayout.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                new PhotoDetailDialog(activity, String.valueOf(activityEntity.getPhotos().get(0).getId())).show();
                            }
                        });
                    }
                    glide.load(activityEntity.getImageUrl()).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.color.activities_line_vertical)).into(photo);
                    ViewGroup.LayoutParams par = photo.getLayoutParams();
                    par.height = dm.widthPixels;
                    par.width = dm.widthPixels;

                    clickText(activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.add_route_photo), activityEntity.getUser().getFullName(), activityEntity.getActionDestination())).toString(), activityEntity, ACTIVITY_TYPE_PHOTO);
                    break;

                case "ACTIVITY_ADD_VENUE_PHOTO":
                    photoLayout.setVisibility(View.VISIBLE);

                    if (activityEntity.getPhotos() != null && activityEntity.getPhotos().get(0).getWidth() != 0) {
                        photoLayout.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                new PhotoDetailDialog(activity, String.valueOf(activityEntity.getPhotos().get(0).getId())).show();
                            }
                        });
                    }
                    ViewGroup.LayoutParams param = photo.getLayoutParams();
                    param.height = dm.widthPixels;
                    param.width = dm.widthPixels;
                    glide.load(activityEntity.getImageUrl()).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.color.activities_line_vertical)).into(photo);
                    clickText(activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.add_travel_photo), activityEntity.getUser().getFullName()
                            , SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle())).toString(), activityEntity, ACTIVITY_TYPE_PHOTO);

                    // This runs after clickText on the same view and with the same text, so its
                    // spans (author and travel-page route title) are the ones left on screen.
                    clickTravelText(activityText, SupportUtil.fromHtml(String.format(activity.getString(R.string.add_travel_photo), activityEntity.getUser().getFullName()
                            , SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle())).toString(), activityEntity);
                    break;
            }
        }
    }

    /**
     * Splits a count of minutes into days, hours and minutes. Example: 1530 gives 30 minutes and
     * 25 hours; 25 % 24 = 1, so days = 1 and hours = 1. Example: 2880 gives 0 minutes and 48
     * hours; 48 % 24 = 0 and 48 > 24, so days = 2 and hours = 0.
     */
    private String calculateDuration(int duration) {
        int minutes;
        int hours;
        int days = 0;

        minutes = duration % 60;
        if (minutes > 0) {
            hours = (duration - minutes) / 60;
        } else {
            hours = duration / 60;
            minutes = 0;
        }

        int totalDay = hours % 24;
        if (totalDay > 0) {
            days = (hours - totalDay) / 24;
            hours = totalDay;
        } else if (hours > 24) {
            days = hours / 24;
            hours = totalDay;
        }

        return String.format(activity.getString(R.string.duration_type), days, hours, minutes);
    }

    /**
     * Pulses the view to 1.2 times its size and back. Both grow animators run together for 300 ms,
     * then both shrink animators run for 300 ms, 600 ms in all.
     */
    private void changeSizeWithAnimation(@NonNull View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f);
        scaleDownY.setDuration(300);
        scaleDownY.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f);
        scaleDownX.setDuration(300);
        scaleDownX.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator scaleDownY2 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        scaleDownY2.setDuration(300);
        scaleDownY2.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        scaleDownX2.setDuration(300);
        scaleDownX2.setInterpolator(ACCELERATE_INTERPOLATOR);

        // The two after calls make the shrink pair wait for both grow animators; the grow pair has
        // no ordering between its two animators, so they start together.
        animatorSet.play(scaleDownX2).with(scaleDownY2).after(scaleDownX).after(scaleDownY);
        animatorSet.start();
    }

    /**
     * Turns a formatted comment line into two links: the commenter's name opens their profile
     * (nothing happens for the signed-in user), and the comment body opens the full comment dialog
     * for this activity.
     */
    private void clickCommentText(@NonNull CustomTextView customTextView, String text, @NonNull final CommentEntity commentEntity) {
        String[] spanTxt = new String[2];

        String commentText = StringEscapeUtils.unescapeJava(commentEntity.getCommentText());
        spanTxt[0] = commentEntity.getUser().getFullName();
        spanTxt[1] = commentText;

        // Each span is placed at the first match in the text, so a name that also appears earlier
        // in the text is linked where it first appears.
        SpannableString ss = new SpannableString(text);
        setSpanOnLink(ss, spanTxt[0], true, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (App.getUser_2().getId() == commentEntity.getUser().getId()) {
                    return;
                }

                NavigationUtil.goAnotherUser(activity, commentEntity.getUser());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.comment_name));
                ds.setUnderlineText(false);
            }
        });

        setSpanOnLink(ss, spanTxt[1], false, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommentDialog commentDialog = new CommentDialog(activity, activityEntity.getUser().getId() == App.getUser_2().getId(), "500", String.valueOf(activityEntity.getId()), false);
                commentDialog.setListener(new CommentDialog.CommentChangeListener() {
                    @Override
                    public void onAddComment(CommentEntity commentEntity) {
                        CommentList commentList = activityEntity.getComments();
                        if (commentList == null) {
                            commentList = new CommentList();
                        }
                        commentList.add(0, commentEntity);
                        activityEntity.setComments(commentList);
                        activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() + 1);
                        addComments(activityEntity, commentContainer, showAllComments);
                    }

                    @Override
                    public void onDeleteComment(CommentList commentList) {
                        CommentList commentList1 = new CommentList();
                        for (int i = 0; i < commentList.size(); i++) {
                            commentList1.add(commentList.get(i));
                        }
                        activityEntity.setComments(commentList1);
                        activityEntity.setTotalCommentCount(activityEntity.getTotalCommentCount() - 1);
                        addComments(activityEntity, commentContainer, showAllComments);
                    }
                });
                commentDialog.show();
                FirebaseLogUtil.event("show_all_comment_clicked");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.comment_name));
                ds.setUnderlineText(false);
            }
        });

        customTextView.setText(ss);
        customTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the like line from likeText, linking the first occurrence of fullText to the likers
     * list. When fullText is not inside likeText, that link is not added. Likes of zero disable
     * the view. The "you" word is bold only, and tapping it does nothing.
     */
    private void clickLikeText(@NonNull CustomTextView customTextView, String fullText, String likeText, @NonNull final ActivityEntity activityEntity) {
        String[] spanTxt = new String[2];

        spanTxt[0] = fullText;
        // "You" is added only when the current user liked it and at least one other person did,
        // which matches the "me" string bindData picks.
        if (activityEntity.isLiked() && activityEntity.getLikeCount() > 1) {
            spanTxt[1] = activity.getString(R.string.you);
        } else {
            spanTxt[1] = null;
        }
        if (activityEntity.getLikeCount() == 0) {
            customTextView.setEnabled(false);
        } else {
            customTextView.setEnabled(true);
        }
        SpannableString ss = new SpannableString(likeText);
        setSpanOnLink(ss, spanTxt[0], true, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the likers list for this activity id; 1003 is passed through to
                // NavigationUtil as given.
                NavigationUtil.goFollow(activity, activityEntity.getId(), 1003);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(activity, R.color.activity_like_text));
                ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                ds.setUnderlineText(false);
            }
        });

        if (spanTxt[1] != null) {
            setSpanOnLink(ss, spanTxt[1], true, new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.activity_like_text));
                    ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    ds.setUnderlineText(false);
                }
            });
        }

        customTextView.setText(ss);
        customTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Links the author's name to their profile and the localized route title to the route detail
     * page. Both searches run on the plain text built in setRouteData.
     */
    private void clickRouteText(@NonNull CustomTextView customTextView, String txt, @NonNull final ActivityEntity activityEntity) {
        String[] spanTxt = {activityEntity.getUser().getFullName(), SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle()};

        SpannableString ss = new SpannableString(txt);
        setSpanOnLink(ss, spanTxt[0], true, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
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

        if (spanTxt[1] != null) {
            setSpanOnLink(ss, spanTxt[1], true, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NavigationUtil.goRouteDetail(activity, String.valueOf(activityEntity.getRoute().getId()));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.activity_link));
                    ds.setUnderlineText(false);
                }
            });
        }


        customTextView.setText(ss);
        customTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Links the author's name to their profile and the action destination to a page chosen by the
     * type code. A null destination gets no second link, which keeps indexOf in setSpanOnLink from
     * receiving null.
     */
    private void clickText(@NonNull CustomTextView customTextView, String txt, @NonNull final ActivityEntity activityEntity, final int type) {
        String[] spanTxt = {activityEntity.getUser().getFullName(), activityEntity.getActionDestination()};

        SpannableString ss = new SpannableString(txt);
        setSpanOnLink(ss, spanTxt[0], true, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (App.getUser_2().getId() == activityEntity.getUser().getId()) {
                    return;
                }

                NavigationUtil.goAnotherUser(activity, activityEntity.getUser());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        });

        if (spanTxt[1] != null) {
            setSpanOnLink(ss, spanTxt[1], true, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (type == ACTIVITY_TYPE_FOLLOW) {
                        // For follow items, objId holds the followed user's numeric id; nothing
                        // opens when that id is the signed-in user, and an id that is not a number
                        // makes parseInt throw.
                        if (App.getUser_2().getId() == Integer.parseInt(activityEntity.getObjId())) {
                            return;
                        }
                        NavigationUtil.goAnotherUserNotification(activity, Integer.parseInt(activityEntity.getObjId()));
                    } else if (type == ACTIVITY_TYPE_ROUTE) {
                        NavigationUtil.goRouteDetail(activity, String.valueOf(activityEntity.getRoute().getId()));
                    } else if (type == ACTIVITY_TYPE_PHOTO) {
                        NavigationUtil.goRouteDetail(activity, String.valueOf(activityEntity.getObjId()));
                    } else if (type == ACTIVITY_TYPE_CHECK_IN) {
                        NavigationUtil.goVenueDetail(activity, String.valueOf(activityEntity.getObjId()));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.activity_link));
                    ds.setUnderlineText(false);
                }
            });
        }

        customTextView.setText(ss);
        customTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Like clickRouteText, but the route title opens the travel page and passes route image, user
     * id, title, route id, travel id, completed venue count, distance and start date. This type
     * expects a travel and a route with an image on the entity.
     */
    private void clickTravelText(@NonNull CustomTextView customTextView, String txt, @NonNull final ActivityEntity activityEntity) {
        String[] spanTxt = {activityEntity.getUser().getFullName(), SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle()};

        SpannableString ss = new SpannableString(txt);
        setSpanOnLink(ss, spanTxt[0], true, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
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

        if (spanTxt[1] != null) {
            setSpanOnLink(ss, spanTxt[1], true, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    final RouteLangEntity routeLangEntity = SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang());

                    NavigationUtil.goTravelPage(activity, activityEntity.getRoute().getImage().getImageUrl(), activityEntity.getUserId(), routeLangEntity.getTitle(), String.valueOf(activityEntity.getRoute().getId()),
                            String.valueOf(activityEntity.getTravel().getTravelId()), 0, activityEntity.getRoute().getCompletedVenueCount(), activityEntity.getTravel().getDistance(), activityEntity.getTravel().getStartDate());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activity, R.color.activity_link));
                    ds.setUnderlineText(false);
                }
            });
        }

        customTextView.setText(ss);
        customTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Requests the activity by id. On a non-null response it stores and binds the entity, then
     * swaps the spinner for the content. A null response or any error code other than "100" leaves
     * the spinner up; "100" repeats the same request with no retry limit.
     */
    private void getActivityDetail(final String id) {
        VolleyRequests.getActivityDetail(activity, id, new ResponseListener<ActivityEntity>() {
            @Override
            public void onSuccess(ActivityEntity response) {
                if (response != null) {
                    activityEntity = response;
                    bindData(response);
                    activityLayout.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errorCode) {
                if (errorCode != null) {
                    if ("100".equals(errorCode)) {
                        getActivityDetail(id);
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog and must run after the constructor sets the fields, because it reads
     * activityEntity and activityId to choose between binding now and fetching.
     */
    private void init() {
        dialog = new Dialog(activity, R.style.AppTheme_Dialog);
        dialog.setContentView(R.layout.dialog_activity_detail);
        //noinspection ConstantConditions
        dialog.getWindow().getAttributes().windowAnimations = R.style.AppTheme_Dialog;
        dialog.setCancelable(true);

        // Every view is looked up before any binding, because bindData and the helpers write to
        // these fields without checks.
        activityLayout = dialog.findViewById(R.id.ly_activity);
        progressView = dialog.findViewById(R.id.progress_bar);
        routeCard = dialog.findViewById(R.id.route_card);
        activityText = dialog.findViewById(R.id.txt_activity_text);
        activityDate = dialog.findViewById(R.id.txt_activity_date);
        activityText2 = dialog.findViewById(R.id.txt_activity_text_2);
        likeCount = dialog.findViewById(R.id.txt_like_count);
        routeDuration = dialog.findViewById(R.id.txt_route_duration);
        routeVenueCount = dialog.findViewById(R.id.txt_route_venues);
        showAllComments = dialog.findViewById(R.id.txt_show_all_comments);
        routeTransportLayout = dialog.findViewById(R.id.ly_route_transport);
        routeTransportLayout2 = dialog.findViewById(R.id.ly_route_transport_2);
        routeTypeLayout = dialog.findViewById(R.id.ly_route_type);
        rateLayout = dialog.findViewById(R.id.ly_rate);
        commentContainer = dialog.findViewById(R.id.ly_comment);
        avatar = dialog.findViewById(R.id.img_profile_avatar);
        likeButton = dialog.findViewById(R.id.img_like);
        likeLayout = dialog.findViewById(R.id.ly_like);
        addComment = dialog.findViewById(R.id.img_add_comment);
        routeBg = dialog.findViewById(R.id.img_route_bg);
        photo = dialog.findViewById(R.id.img_photo);
        photoLayout = dialog.findViewById(R.id.layout_avatar);
        postPhotoLayout = dialog.findViewById(R.id.ly_post_image);


        // With an entity already supplied, binding happens before show is called, so the content
        // is ready when the dialog appears.
        if (activityEntity != null) {
            bindData(activityEntity);
            activityLayout.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            getActivityDetail(activityId);
        }

        dialog.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the route card (tapping it opens the route detail) and fills the headline from textId.
     * The string is formatted with the author's name and the localized route title. It then sets
     * the venue count, the duration text, the background image and, when present, the transport
     * icons.
     */
    private void setRouteData(@NonNull final ActivityEntity activityEntity, int textId) {
        routeCard.setVisibility(View.VISIBLE);
        routeCard.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                NavigationUtil.goRouteDetail(activity, String.valueOf(activityEntity.getRoute().getId()));
            }
        });
        // The HTML-formatted string is made plain with toString, so clickRouteText searches the
        // visible characters for the name and the title.
        clickRouteText(activityText, SupportUtil.fromHtml(String.format(activity.getString(textId), activityEntity.getUser().getFullName(), SupportUtil.getRouteInfoByLanguage(activityEntity.getRoute().getRouteLang()).getTitle())).toString(), activityEntity);
        routeVenueCount.setText(String.valueOf(activityEntity.getRoute().getTotalVenueCount()));
        routeDuration.setText(calculateDuration(activityEntity.getRoute().getDuration()));
        glide.load(activityEntity.getRoute().getImage().getImageUrl()).thumbnail(0.5f).apply(new RequestOptions().placeholder(R.color.activities_text_light)).into(routeBg);

        if (activityEntity.getRoute() != null) {
            if (activityEntity.getRoute().getTransports() != null) {
                setTransportData(activityEntity.getRoute().getTransports());
            }
        }

    }

    /**
     * Spans the first occurrence of the given text inside ss. If the text is absent, nothing is
     * spanned.
     */
    private void setSpanOnLink(@NonNull SpannableString ss, @NonNull String userName, boolean isCustomFont, ClickableSpan clickableSpan) {
        int linkIndex = ss.toString().indexOf(userName);
        if (linkIndex < 0)
            return;

        // The span covers characters linkIndex up to endIndex: a name of length 5 found at index 3
        // is spanned over 3 to 8. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside
        // the link.
        int endIndex = linkIndex + userName.length();

        ss.setSpan(clickableSpan, linkIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // When requested, a bold OpenSans typeface is loaded from the app assets on each call and
        // applied over the same range.
        if (isCustomFont) {
            ss.setSpan(new CustomTypefaceSpan("OpenSans-Bold.ttf",
                            Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Bold.ttf")),
                    linkIndex, endIndex, 0);
        }
    }

    /**
     * Adds one icon view per transport, looked up by id in App.getDisplayTransportImageList. The
     * first three go into the first row, which is cleared beforehand, and every later one goes
     * into the second row, which is then made visible. Example: five transports put three icons in
     * the first row and two in the second.
     */
    private void setTransportData(@NonNull TransportList transportList) {
        int transportImageId = 0;
        int length = 1;
        routeTransportLayout.removeAllViews();

        for (TransportEntity transportEntity : transportList) {
            for (TransportEntity transportEntity2 : App.getDisplayTransportImageList()) {
                if (transportEntity.getId() == transportEntity2.getId()) {
                    transportImageId = transportEntity2.getImage();
                    break;
                }
            }

            View transportView = LayoutInflater.from(activity).inflate(R.layout.item_card_route_transport, null, false);
            ImageView imageView = transportView.findViewById(R.id.img_transport);
            imageView.setImageResource(transportImageId);

            // length counts from 1, so the second row stays hidden when there are three transports
            // or fewer.
            if (length < 4) {
                routeTransportLayout.addView(transportView);
                routeTransportLayout2.setVisibility(View.GONE);
            } else {
                routeTransportLayout2.setVisibility(View.VISIBLE);
                routeTransportLayout2.addView(transportView);
            }
            length++;
        }
    }

    /**
     * Set before comments change; the listener fires only for adds and deletes made through the
     * add-comment button's dialog.
     */
    public void setCommentChangeListener(CommentChangeListener commentChangeListener) {
        this.commentChangeListener = commentChangeListener;
    }

    /**
     * Receives the entity after its liked flag and count have already been toggled locally.
     */
    public void setLikeButtonListener(LikeButtonListener likeButtonListener) {
        this.likeButtonListener = likeButtonListener;
    }

    /**
     * Does nothing when FragmentUtil reports the activity as down. Otherwise it shows the dialog
     * and sets the window to match the parent in both directions, so it covers the screen.
     */
    public void show() {
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }

        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public interface LikeButtonListener {
        void onClick(ActivityEntity activityEntity);
    }

    public interface CommentChangeListener {
        void onChanged();
    }
}
