/*
 * Shows the detail screen for one route whose id arrives in the "RouteId" extra. onCreate binds
 * views and listeners, then posts getRouteDetail, whose success callback stores the RouteEntity
 * and hands its parts to the add* helpers that rebuild each section. Fields such as route,
 * routeLang, languageCode, commentList, imageList and the rating totals are shared state that
 * later taps read and update locally. Each user action (favorite, rate, comment, start, share,
 * report, delete) sends a VolleyRequests call whose error callback repeats the request on code
 * "100". Long texts are shortened by helpers that wait for the first layout pass.
 */
package com.melvolin.celebi.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.CommentEntity;
import com.melvolin.celebi.models.CommentList;
import com.melvolin.celebi.models.CountryEntity;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.RouteImageList;
import com.melvolin.celebi.models.RouteLangEntity;
import com.melvolin.celebi.models.RouteTypeEntity;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.models.ToDoEntity;
import com.melvolin.celebi.models.ToDoList;
import com.melvolin.celebi.models.TransportEntity;
import com.melvolin.celebi.models.TransportList;
import com.melvolin.celebi.models.UploadImageEntity;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.requests.CommentRequest;
import com.melvolin.celebi.requests.ComplaintRequest;
import com.melvolin.celebi.requests.RatingRequest;
import com.melvolin.celebi.requests.RouteComplaintRequest;
import com.melvolin.celebi.requests.ShareRouteRequest;
import com.melvolin.celebi.ui.dialogs.CommentDialog;
import com.melvolin.celebi.ui.dialogs.DialogWithImage;
import com.melvolin.celebi.ui.dialogs.EditRouteDialog;
import com.melvolin.celebi.ui.dialogs.GalleryDialog;
import com.melvolin.celebi.ui.dialogs.PhotoGalleryDetailDialog;
import com.melvolin.celebi.ui.dialogs.RateDialog;
import com.melvolin.celebi.ui.dialogs.ReportDialog;
import com.melvolin.celebi.ui.dialogs.ShareRouteDialog;
import com.melvolin.celebi.ui.fragments.MapViewFragment;
import com.melvolin.celebi.ui.views.CustomNestedScrollView;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.Constants;
import com.melvolin.celebi.utils.DialogUtil;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.PermissionUtil;
import com.melvolin.celebi.utils.PhotoUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Implements three listener interfaces: the app bar offset callback drives the collapsing-toolbar
 * title, View.OnClickListener handles the five rating stars, and PhotoUtil.ImageAttachmentListener
 * receives a captured image and opens the upload dialog in camera mode.
 */
public class RouteDetailActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, PhotoUtil.ImageAttachmentListener {
    /**
     * Collapse fraction of the app bar, from 0 to 1, at which the toolbar title fades in and the
     * favorite button and language switch hide.
     */
    private static final float PERCENTAGE_HIDE_TITLE_AT_TOOLBAR = 0.9f;
    /**
     * Fade length in milliseconds for the toolbar title.
     */
    private static final int INFO_ALPHA_ANIMATIONS_DURATION = 100;
    private boolean isFavorite = false;
    private boolean isRated = false;
    /**
     * True while the app bar is mostly expanded. onOffsetChanged flips it only when the threshold
     * is crossed, so the fade runs once per crossing rather than on every offset callback.
     */
    private boolean isTitleVisible = true;
    private CustomNestedScrollView root;
    private RequestManager glide;
    private CircularProgressView progressBar;
    private AppBarLayout appBarLayout;
    private CustomTextView toolbarRouteName, routeDescription, routeName, routeDoCount, routeVenueCount, ratingCount, routeCommentCount, ratingTitle, routeRatingCount;
    private CustomTextView routeDuration, routeOwner, routeDate, routeCountry;
    private LinearLayout routeTypeLayout, ratingLayout, toDoLayout, routeTransportLayout;
    private FloatingActionButton favButton;
    private View shadow, commentCountLayout, languageLayout;
    /**
     * Null until getRouteDetail succeeds. changeLanguage and the comment dialog callbacks
     * dereference it, so they must only run after a successful load.
     */
    @Nullable
    private RouteEntity route;
    /**
     * Server comment total captured at load time. saveComment displays this value plus one without
     * changing the field.
     */
    private int totalCommentCount;
    private ImageView menu;
    private ImageView routeBg;
    /**
     * Rebuilt on every successful load with either the owner menu or the visitor menu. It is null
     * until then, which the menu button checks.
     */
    private PopupMenu popup;
    /**
     * routeNameText is the title in the language currently shown. It is reused as the last tag of
     * uploaded photos and as the travel page title.
     */
    private String routeId, routeNameText;
    private boolean isOwner, showRationale;
    private FrameLayout addButtonLayout;
    /**
     * Set to true as soon as Start is tapped, so a second tap shows the active-tour dialog
     * instead. startRoute resets it on an error that is not retried.
     */
    private boolean isStarted = false;
    private String routeImageUrl;
    private PhotoUtil imageUtil;
    /**
     * Becomes true on the first successful detail response and stays true afterwards. The map and
     * menu buttons ignore taps until then.
     */
    private boolean isLoadingData;
    private ImageView buttonTurkish, buttonEnglish;
    private RouteLangEntity routeLang;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by the swipe-to-refresh listener. Both getRouteDetail callbacks clear it and re-enable
     * scrolling.
     */
    private boolean isRefreshing;
    /**
     * Distinct language codes of the route's translations, in response order.
     */
    private ArrayList<String> langCodes;
    /**
     * Language of the displayed texts. It starts as the app language and is changed by the
     * language buttons and, for single-language routes, by the to-do link.
     */
    private String languageCode;
    private View star1;
    private View star2;
    private View star3;
    private View star4;
    private View star5;
    /**
     * Star count (1 to 5) last tapped, passed to the rate dialog as its initial value.
     */
    private int rating;
    /**
     * Local copies of the rating totals, so a new rating can update the shown average without a
     * reload.
     */
    private int routeRatingUserCount;
    private double routeAveragePoint;
    /**
     * Comments used for the preview. saveComment prepends to this list and trims it to three
     * entries.
     */
    private CommentList commentList;
    private PermissionUtil permissionUtil;
    /**
     * Photos drawn in the thumbnail strip. The list is replaced on load and by the gallery result
     * with request code 9999.
     */
    private RouteImageList imageList;
    /**
     * Venues of the loaded route, joined into the tag string for photo uploads.
     */
    private VenueList venueList;

    /**
     * Turns the first occurrence of expandText in the given text into a clickable toggle, and
     * showAllText decides which way a click toggles. The full text is read back from the
     * TextView's tag, which makeTextResizable fills before truncating. When expandText does not
     * occur, the text comes back unchanged as a SpannableStringBuilder.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                     final String expandText,
                                                                     final boolean showAllText) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // Only the first match is linked, so a label that also appears earlier in the body text
        // gets the link at that earlier spot.
        if (str.contains(expandText)) {

            ssb.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The label is drawn black, underlined and fake-bold, in place of the default
                    // link styling.
                    ds.setColor(Color.BLACK);
                    ds.setUnderlineText(true);
                    ds.setFakeBoldText(true);
                }

                @Override
                public void onClick(View widget) {
                    // Expanding: restore the full text from the tag and append the collapse label
                    // with maxLine -1. A click on that label comes back here with showAllText
                    // false.
                    if (showAllText) {
                        // Re-applying the same layout params triggers a new layout pass, so the
                        // global layout listener added by makeTextResizable fires and measures the
                        // restored text.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextResizable(tv, -1, getString(R.string.view_less), false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextResizable(tv, 3, getString(R.string.view_more), true);
                    }
                }
            }, str.indexOf(expandText), str.indexOf(expandText) + expandText.length(), 0);

        }
        return ssb;
    }

    /**
     * Rebuilds the comment preview from scratch. The container is emptied first, so repeated calls
     * (on load, add, delete and local save) never stack rows. A null or empty list shows the
     * empty-state layout and hides the comment-count link.
     */
    private void addComments(@Nullable CommentList commentList) {

        LinearLayout commentLayout = (LinearLayout) findViewById(R.id.comments_container);
        commentLayout.removeAllViews();

        LinearLayout errorLayout = (LinearLayout) findViewById(R.id.ly_comment_error);
        if (commentList == null || commentList.size() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
            commentCountLayout.setVisibility(View.GONE);
        } else {
            errorLayout.setVisibility(View.GONE);
            commentCountLayout.setVisibility(View.VISIBLE);

            // At most the first two comments are shown: a list of five yields two rows, and a list
            // of one yields one row.
            int count = 2;
            if (commentList.size() > 2) {
                count = 2;
            } else {
                count = commentList.size();
            }

            for (int i = 0; i < count; i++) {

                View layout = getLayoutInflater().inflate(R.layout.item_route_detail_comment, null);
                ImageView image = (ImageView) layout.findViewById(R.id.img_user_profile_avatar);

                // Avatars are circle-cropped, with the profile placeholder shown while loading.
                glide
                        .load(commentList.get(i).getUser().getProfileImageUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.profile_bg))
                        .apply(RequestOptions.circleCropTransform())
                        .into(image);

                CustomTextView userFullName = (CustomTextView) layout.findViewById(R.id.txt_user_fullName);
                CustomTextView commentDate = (CustomTextView) layout.findViewById(R.id.txt_comment_date);
                CustomTextView comment = (CustomTextView) layout.findViewById(R.id.txt_comment);
                userFullName.setText(commentList.get(i).getUser().getFullName());
                commentDate.setText(SupportUtil.calculateDate(this, commentList.get(i).getCommentDate()));
                comment.setText(StringEscapeUtils.unescapeJava(commentList.get(i).getCommentText()));
                commentLayout.addView(layout);
                // Dividers go only between rows, never after the last one, so two comments get one
                // divider.
                if (count - 1 != i) {
                    View view = new View(this);
                    view.setBackgroundColor((ContextCompat.getColor(this, R.color.route_detail_divide_color)));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Divider geometry is given in dp and converted to pixels: 80dp side margins,
                    // 20dp above and below, 1dp tall. At density 3.0 that is 240px, 60px and 3px.
                    int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
                    int margin2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
                    params.setMargins(margin, margin2, margin, margin2);
                    params.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
                    view.setLayoutParams(params);
                    commentLayout.addView(view);
                }
            }
        }
    }

    /**
     * Joins country names with a middle dot, so countries A and B give "A · B". The divider starts
     * empty, so no separator leads the text, and an empty list clears the field.
     */
    private void addCountry(@NonNull CountryList list) {

        StringBuilder sb = new StringBuilder();
        String divider = "";

        for (CountryEntity entity : list) {
            sb.append(divider);
            divider = " · ";
            sb.append(entity.getCountryName());
        }

        routeCountry.setText(sb.toString());
    }

    /**
     * Rebuilds the photo strip from imageList, with one tile for every entry. totalPhotoCount is
     * the number of photos beyond the first four; when it is non-zero it appears as an overlay on
     * the fourth tile.
     */
    private void addPhotos(int totalPhotoCount) {
        LinearLayout photoLayout = (LinearLayout) findViewById(R.id.photos_container);
        photoLayout.removeAllViews();
        LinearLayout errorLayout = (LinearLayout) findViewById(R.id.ly_photos_error);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A null or empty imageList shows the empty-state layout and no tiles.
        if (imageList == null || imageList.size() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);

            for (int i = 0; i < imageList.size(); i++) {

                final FrameLayout frameLayout = new FrameLayout(this);
                frameLayout.setPadding(10, 10, 10, 10);
                // Each square tile is a quarter of the screen width after removing 16dp on both
                // sides. A 1080px screen at density 3.0 gives (1080 - 2 × 48) / 4 = 246px per
                // side.
                float widthInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                int pixelsRounded = Math.round(widthInPixels);
                int width = (metrics.widthPixels - (pixelsRounded * 2)) / 4;
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(width, width));

                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                glide
                        .load(imageList.get(i).getImageUrl())
                        .apply(new RequestOptions().placeholder(R.color.activities_text_light))
                        .into(imageView);

                frameLayout.addView(imageView);

                // The tag stores the tile's index, so the listener opens the detail dialog at the
                // photo that was tapped.
                frameLayout.setTag(i);
                frameLayout.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        PhotoGalleryDetailDialog detailDialog = new PhotoGalleryDetailDialog(RouteDetailActivity.this, imageList, (Integer) frameLayout.getTag());
                        detailDialog.show();
                        // When the detail dialog closes, the strip is redrawn from imageList with
                        // the same overflow count.
                        detailDialog.setDismissListener(() -> addPhotos(totalPhotoCount));
                    }
                });

                // The fourth tile (index 3) gets the count overlay. Its new listener replaces the
                // detail-dialog one and opens the full photo gallery screen instead.
                if (i == 3) {
                    if (totalPhotoCount != 0) {
                        CustomTextView photoCountText = new CustomTextView(this);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.BOTTOM;
                        photoCountText.setPadding(0, 10, 0, 10);
                        photoCountText.setTextColor(ContextCompat.getColor(this, R.color.white));
                        photoCountText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        photoCountText.setBackgroundColor(ContextCompat.getColor(this, R.color.mask_route_image));
                        String count = String.format(new Locale("tr"), getString(R.string.route_detail_photo_count), totalPhotoCount);
                        photoCountText.setText(count);
                        photoCountText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics()));
                        photoCountText.setLayoutParams(params);
                        frameLayout.addView(photoCountText);

                        frameLayout.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View view) {
                                // Builds the tag list passed to the gallery: venue titles joined
                                // by commas, then the route name. Venues A and B on route R give
                                // "A,B,R"; with no venues the result is ",R".
                                StringBuilder sb1 = new StringBuilder();
                                String d = "";
                                for (VenueEntity e : venueList != null ? venueList : new VenueList()) {
                                    sb1.append(d);
                                    d = ",";
                                    sb1.append(e.getTitle());
                                }
                                sb1.append(",").append(routeNameText);
                                NavigationUtil.goPhotoGallery(RouteDetailActivity.this, routeId, routeNameText, sb1.toString(), isOwner);
                            }
                        });
                    }
                }

                photoLayout.addView(frameLayout);
            }
        }
    }

    /**
     * Rebuilds the row of route-type chips. Each chip gets a 10px left margin and its list index
     * as tag, so the click handler can look the type up in the same list.
     */
    private void addRouteType(@NonNull RouteTypeList list) {
        routeTypeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View routeTypeView = getLayoutInflater().inflate(R.layout.item_card_route_type, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 0, 0);
            routeTypeView.setLayoutParams(layoutParams);
            CustomTextView textView = (CustomTextView) routeTypeView.findViewById(R.id.txt_route_type);
            textView.setFont("OpenSans-Regular.ttf");
            textView.setText(list.get(i).getTypeName());
            textView.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.route_detail_type_bg));
            textView.setTextColor(ContextCompat.getColor(this, R.color.route_detail_type_text_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.route_photo_count_text_size));

            routeTypeLayout.addView(routeTypeView);
            routeTypeView.setTag(i);
            routeTypeView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(@NonNull View view) {
                    int index = (int) view.getTag();
                    RouteTypeEntity data = list.get(index);
                    // Opens the category screen for this type with the fixed key "genre" plus the
                    // type's id, name, image and route count.
                    NavigationUtil.goCategoryDetail(RouteDetailActivity.this, "genre", String.valueOf(data.getId()), data.getTypeName(),
                            data.getTypeImage(), data.getRouteCount());
                }
            });
        }
    }

    /**
     * Fills the to-do preview. It picks the entries for the current languageCode and falls back to
     * SupportUtil's selection without a language when that yields none. It then shows at most two
     * entries, each shortened to three lines.
     */
    private void addToDo(@Nullable ToDoList toDoList) {
        LinearLayout toDoLayout = (LinearLayout) findViewById(R.id.to_do_container);
        toDoLayout.removeAllViews();
        LinearLayout errorLayout = (LinearLayout) findViewById(R.id.ly_to_do_error);
        if (toDoList == null || toDoList.size() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
            ToDoList toDo = SupportUtil.getToDoByLanguage(toDoList, languageCode);
            if (toDo == null || toDo.size() == 0) {
                toDo = SupportUtil.getToDoByLanguage(toDoList);
            }

            int toDoEntityCount;
            if (toDo.size() > 2) {
                toDoEntityCount = 2;
            } else {
                toDoEntityCount = toDo.size();
            }

            for (int i = 0; i < toDoEntityCount; i++) {

                ToDoEntity toDoEntity = toDo.get(i);

                View toDoView = getLayoutInflater().inflate(R.layout.item_to_do_list, null);

                CustomTextView toDoTitle = (CustomTextView) toDoView.findViewById(R.id.txt_do_title);
                CustomTextView toDoDescription = (CustomTextView) toDoView.findViewById(R.id.txt_do_description);

                if (App.getLanguage().equals("TR")) {
                    ValidationUtil.isEmpty(toDoEntity.getDescription());
                }
                toDoDescription.setText(toDoEntity.getDescription());
                toDoTitle.setText(toDoEntity.getTitle());
                // The static helper keeps the full description in the view's tag and, once the
                // view is laid out, cuts it to three lines ending in "...". A tap restores the
                // full text.
                makeTextViewResizable(toDoDescription, 3, "...");
                toDoLayout.addView(toDoView);
                if (toDoEntityCount - 1 != i) {
                    View view = new View(this);
                    view.setBackgroundColor((ContextCompat.getColor(this, R.color.route_detail_divide_color)));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                    int margin2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
                    params.setMargins(margin, margin2, margin, margin2);
                    params.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
                    view.setLayoutParams(params);
                    toDoLayout.addView(view);
                }
            }
        }
    }

    /**
     * Adds one icon per transport by matching its id against App's transport image list. The
     * drawable variable lives outside the loop, so an entity with no match reuses the previous
     * icon, or resource 0 when nothing has matched yet.
     */
    private void addTransportType(@NonNull TransportList list) {
        routeTransportLayout.removeAllViews();
        int drawable = 0;
        for (TransportEntity entity : list) {
            for (TransportEntity item : App.getTransportImageList()) {
                if (entity.getId() == item.getId()) {
                    drawable = item.getImage();
                    break;
                }
            }

            View routeTransportView = LayoutInflater.from(this).inflate(R.layout.layout_route_detail_transport, null, false);
            ((ImageView) routeTransportView.findViewById(R.id.img_transport)).setImageResource(drawable);
            routeTransportLayout.addView(routeTransportView);
        }
    }

    /**
     * Shows at most the first two venues with a divider between them, and each row opens that
     * venue's detail screen. The list must be non-null; the only caller in this class checks for
     * null before calling.
     */
    private void addVenues(@Nullable VenueList venueList) {
        LinearLayout venueLayout = (LinearLayout) findViewById(R.id.venues_container);
        venueLayout.removeAllViews();
        int venueEntityCount;
        if (venueList.size() > 2) {
            venueEntityCount = 2;
        } else {
            venueEntityCount = venueList.size();
        }

        for (int i = 0; i < venueEntityCount; i++) {

            final VenueEntity venueEntity = venueList.get(i);

            View layout = getLayoutInflater().inflate(R.layout.item_venue_list, null);
            layout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    NavigationUtil.goVenueDetail(RouteDetailActivity.this, venueEntity.getVenueId());
                }
            });

            CustomTextView venueName = (CustomTextView) layout.findViewById(R.id.txt_venue_name);
            CustomTextView venueAdress = (CustomTextView) layout.findViewById(R.id.txt_venue_adress);
            venueName.setText(venueEntity.getTitle());
            venueAdress.setText(venueEntity.getAddress());
            venueLayout.addView(layout);
            if (venueEntityCount - 1 != i) {
                View view = new View(this);
                view.setBackgroundColor((ContextCompat.getColor(this, R.color.route_detail_divide_color)));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                int margin2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
                params.setMargins(margin, margin2, margin, margin2);
                params.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
                view.setLayoutParams(params);
                venueLayout.addView(view);
            }
        }
    }

    /**
     * Splits a duration in minutes into days, hours and minutes for the duration_type format. For
     * 125: minutes 5, hours 2, hour 2, day 0. For 1500: minutes 0, hours 25, hour 1, day 1. For
     * 2880: hours 48 and hour 0, but hours exceeds 24, so day 2 and hour 0.
     */
    private String calculateDuration(int duration) {
        int minutes = duration % 60;
        int hours;
        int day;
        int hour;
        if (minutes > 0) {
            hours = (duration - minutes) / 60;
        } else {
            hours = duration / 60;
            minutes = 0;
        }

        hour = hours % 24;
        if (hour > 0) {
            day = (hours - hour) / 24;
        } else if (hours > 24) {
            day = hours / 24;
            hour = 0;
        } else {
            hour = hours;
            day = 0;
        }
        String s = String.format(getString(R.string.duration_type), day, hour, minutes);
        return s;
    }

    /**
     * Switches the displayed texts to another translation and reads route, so it only works after
     * a successful load. It resets the title, toolbar title and description, re-truncates the
     * description and rebuilds the to-do preview for the new code. The callers swap the button
     * icons.
     */
    private void changeLanguage(String languageCode) {
        this.languageCode = languageCode;
        this.routeLang = SupportUtil.getRouteInfoByLanguage(this.route.getRouteLang(), languageCode);
        Spanned s = SupportUtil.fromHtml(routeLang.getDescription());
        // Cutting to the trimmed length drops trailing whitespace and blank lines left by the HTML
        // conversion, so "Hi\n\n" becomes "Hi".
        int trimmedLength = s.toString().trim().length();
        routeDescription.setText(s.subSequence(0, trimmedLength));
        // Because the new text differs from the tag, makeTextResizable stores this description as
        // the new full text before truncating.
        makeTextResizable(routeDescription, 3, getString(R.string.view_more), true);
        routeNameText = routeLang.getTitle();
        routeName.setText(routeNameText);
        toolbarRouteName.setText(routeNameText);
        addToDo(route.getToDoList());
    }

    /**
     * Deletes the route on the server and finishes the screen on success. Error "100" repeats the
     * same request with no retry limit; any other error shows a generic toast.
     */
    private void deleteRoute(String routeId) {
        VolleyRequests.deleteRoute(this, routeId, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String requestId) {
                if (requestId != null) {
                    if ("100".equals(requestId)) {
                        deleteRoute(routeId);
                        return;
                    }
                }
                Toast.makeText(RouteDetailActivity.this, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Boolean object) {
                Toast.makeText(RouteDetailActivity.this, getString(R.string.route_delete_successfully), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Reads the JSON string in the "RouteImageList" extra and parses it with Gson. The anonymous
     * TypeToken subclass keeps the generic type for deserialization. A missing extra yields an
     * empty list rather than null.
     */
    private RouteImageList getList(@NonNull Intent intent) {
        Gson gson = new Gson();
        String json = intent.getExtras().getString("RouteImageList");
        RouteImageList obj = new RouteImageList();
        if (json != null) {
            obj = gson.fromJson(json, new TypeToken<RouteImageList>() {
            }.getType());
        }

        return obj;
    }

    /**
     * Loads the route by routeId and, on success, rebuilds the whole screen. It runs at startup,
     * on swipe-to-refresh and after an edit. Error "100" repeats the request. "701" and "702" each
     * show an image dialog with its own message, and dismissing it finishes the activity.
     */
    private void getRouteDetail() {
        VolleyRequests.getRouteDetail(this, routeId, new ResponseListener<RouteEntity>() {
            @Override
            public void onError(@Nullable String requestId) {
                if (requestId != null) {
                    if ("100".equals(requestId)) {
                        getRouteDetail();
                        return;
                    } else if ("701".equals(requestId)) {
                        DialogWithImage dialog = new DialogWithImage(RouteDetailActivity.this, R.drawable.ic_not_found_route, R.string.deleted_route_message);
                        dialog.setOnDismissListener(dialog1 -> finish());
                        dialog.show();
                        return;
                    } else if ("702".equals(requestId)) {
                        DialogWithImage dialog = new DialogWithImage(RouteDetailActivity.this, R.drawable.ic_not_found_route, R.string.not_found_route_message);
                        dialog.setOnDismissListener(dialog1 -> finish());
                        dialog.show();
                        return;
                    }
                }
                // Any other error only ends a running refresh; the progress bar and content keep
                // their current state.
                if (isRefreshing) {
                    isRefreshing = false;
                    root.setEnableScrolling(true);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(@Nullable RouteEntity object) {

                if (RouteDetailActivity.this == null) return;
                // Responses that arrive after the activity has started finishing are ignored, so a
                // closing screen is not filled.
                if (RouteDetailActivity.this.isFinishing()) return;


                // From here on, the map and menu buttons accept taps, even when the body is null.
                isLoadingData = true;
                if (isRefreshing) {
                    isRefreshing = false;
                    root.setEnableScrolling(true);
                    refreshLayout.setRefreshing(false);
                }

                // A null body skips all filling and falls through to hide the progress bar and
                // show the content as it already stands.
                if (object != null) {

                    // With no signed-in user, the progress bar is hidden and this returns before
                    // the content is shown.
                    if (App.getUser_2() == null) {
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                    route = object;

                    // SupportUtil chooses the first translation to show without a language code,
                    // independent of languageCode.
                    routeLang = SupportUtil.getRouteInfoByLanguage(route.getRouteLang());

                    langCodes = new ArrayList<>();
                    // Each code is recorded once. "TR" reveals the Turkish button and any other
                    // code reveals the English one, so a route with TR and EN shows both.
                    for (RouteLangEntity langEntity : route.getRouteLang()) {
                        if (!langCodes.contains(langEntity.getLangCode())) {
                            langCodes.add(langEntity.getLangCode());
                            if (langEntity.getLangCode().equals("TR")) {
                                buttonTurkish.setVisibility(View.VISIBLE);
                            } else {
                                buttonEnglish.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // With a single translation, that translation's own code decides which flag
                    // looks pressed; with several, the current languageCode decides.
                    boolean isTurkish = langCodes.size() == 1 ? langCodes.get(0).equals("TR") : languageCode.equals("TR");
                    if (isTurkish) {
                        buttonTurkish.setImageResource(R.drawable.ic_tr_pressed);
                        buttonEnglish.setImageResource(R.drawable.ic_en);
                    } else {
                        buttonTurkish.setImageResource(R.drawable.ic_tr);
                        buttonEnglish.setImageResource(R.drawable.ic_en_pressed);
                    }

                    // The owner check compares the signed-in user's id with the route author's id.
                    // It controls which menu is built, the photo button and the favorite button.
                    isOwner = App.getUser_2().getId() == object.getUser().getId();
                    isFavorite = object.isSaved();
                    isStarted = object.isStarted();

                    // A new PopupMenu anchored to the menu icon is built on every load, so a
                    // refresh or an edit rebuilds the menu from current data.
                    popup = new PopupMenu(RouteDetailActivity.this, menu);

                    if (isOwner) {
                        addButtonLayout.setVisibility(View.VISIBLE);
                        favButton.setVisibility(View.GONE);
                        popup.inflate(R.menu.my_route_menu);
                        popup.setOnMenuItemClickListener(item -> {

                            switch (item.getItemId()) {
                                case R.id.menu_delete:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(RouteDetailActivity.this);
                                    builder.setCancelable(true);
                                    builder.setTitle(getString(R.string.delete_route_title));
                                    builder.setMessage(getString(R.string.delete_route_message));
                                    builder.setNegativeButton(getString(R.string.no), null);
                                    // Deletion runs only from the positive button; the negative
                                    // button just closes the dialog.
                                    builder.setPositiveButton(R.string.yes, (dialog1, which) -> {
                                        deleteRoute(routeId);
                                        FirebaseLogUtil.event("route_delete_clicked");
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                    break;
                                case R.id.menu_edit:
                                    Gson gson = new Gson();
                                    // The edit dialog receives the route entity serialized to
                                    // JSON. When its listener fires, the content is hidden behind
                                    // the progress bar and the detail is fetched again.
                                    String param = gson.toJson(object);
                                    EditRouteDialog editRouteDialog = new EditRouteDialog();
                                    editRouteDialog = editRouteDialog.newInstance(param);
                                    editRouteDialog.show(getSupportFragmentManager(), "EditRouteDialog");
                                    editRouteDialog.setListener(() -> {
                                        root.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.VISIBLE);
                                        getRouteDetail();
                                    });
                                    break;
                                case R.id.menu_other_share:
                                    shareItemSocialMedia(routeLang.getTitle());
                                    break;
                                case R.id.menu_share:
                                    shareItem(route);
                                    break;
                            }
                            return false;
                        });
                    } else {
                        addButtonLayout.setVisibility(View.GONE);
                        favButton.setVisibility(View.VISIBLE);
                        popup.inflate(R.menu.route_menu);
                        // For authors with a private account, the first two items of the visitor
                        // menu are hidden. These are positions in route_menu, not ids, so
                        // reordering that menu resource changes which items disappear.
                        if (route.getUser().isPrivateAccount()) {
                            popup.getMenu().getItem(0).setVisible(false);
                            popup.getMenu().getItem(1).setVisible(false);
                        }
                        popup.setOnMenuItemClickListener(item -> {
                            switch (item.getItemId()) {
                                case R.id.menu_share:
                                    shareItem(route);
                                    break;
                                case R.id.menu_other_share:
                                    shareItemSocialMedia(routeLang.getTitle());
                                    break;
                                case R.id.menu_report:
                                    RouteComplaintRequest request = new RouteComplaintRequest();
                                    // routeId comes from the intent as a string and must parse as
                                    // an integer here, as it must in the other request builders.
                                    request.setRouteId(Integer.parseInt(routeId));
                                    // The report dialog fills in the request. Its callback shows a
                                    // progress dialog, which sendComplaintReport dismisses when
                                    // the request ends.
                                    ReportDialog reportDialog = new ReportDialog(RouteDetailActivity.this, request, o -> {
                                        ProgressDialogUtil.show(RouteDetailActivity.this, getString(R.string.route_detail_complaint_message));
                                        sendComplaintReport((RouteComplaintRequest) o);
                                        FirebaseLogUtil.event("route_report_clicked");
                                    });
                                    reportDialog.show();
                                    break;
                            }
                            return false;
                        });
                    }

                    // The favorite tint mirrors the saved state: primary colour when saved, white
                    // otherwise. The click handler in onCreate updates it the same way.
                    if (isFavorite) {
                        favButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(RouteDetailActivity.this, R.color.colorPrimary)));
                    } else {
                        favButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(RouteDetailActivity.this, R.color.white)));
                    }

                    // The comment-count link and the to-do-count row are hidden when their totals
                    // are zero.
                    if (object.getTotalCommentCount() == 0) {
                        commentCountLayout.setVisibility(View.GONE);
                    } else {
                        commentCountLayout.setVisibility(View.VISIBLE);
                    }

                    if (object.getMustSeeCount() == 0) {
                        findViewById(R.id.ly_to_do_count).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ly_to_do_count).setVisibility(View.VISIBLE);
                    }

                    routeImageUrl = object.getImage().getImageUrl();
                    // Counts on this screen are formatted with a fixed Turkish locale, whatever
                    // the app language.
                    routeVenueCount.setText(String.format(new Locale("tr"), getString(R.string.show_all_venues), object.getTotalVenueCount()));

                    routeRatingCount.setText(String.format(new Locale("tr"), getString(R.string.based_on_rating), object.getPointUserCount()));
                    ratingCount.setText(String.valueOf(object.getPointAverage()));
                    // These totals are kept for the local running-average update in
                    // showCommentDialog.
                    routeRatingUserCount = object.getPointUserCount();
                    routeAveragePoint = object.getPointAverage();

                    routeCommentCount.setText(String.format(new Locale("tr"), getString(R.string.show_all_comments), object.getTotalCommentCount()));

                    routeDoCount.setText(String.format(new Locale("tr"), getString(R.string.show_all_do), object.getMustSeeCount()));
                    // Every load sets a new listener, replacing the one from the previous load.
                    routeDoCount.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            Gson gson = new Gson();
                            String param = gson.toJson(object);
                            // For a route with a single translation, the shared languageCode is
                            // set to that translation before opening the to-do list, so later
                            // to-do previews on this screen use it too.
                            if (langCodes.size() == 1) {
                                languageCode = langCodes.get(0);
                            }
                            // The to-do list screen receives the whole route entity as JSON, along
                            // with the language and the owner flag.
                            NavigationUtil.goToDoList(RouteDetailActivity.this, param, languageCode, isOwner);
                        }
                    });

                    routeVenueCount.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            Gson gson = new Gson();
                            String param = gson.toJson(object);
                            NavigationUtil.goVenueList(RouteDetailActivity.this, param, isOwner);
                        }
                    });

                    // calculateDuration treats the value as minutes.
                    routeDuration.setText(calculateDuration(object.getDuration()));

                    Spanned s = SupportUtil.fromHtml(routeLang.getDescription());
                    int trimmedLength = s.toString().trim().length();
                    routeDescription.setText(s.subSequence(0, trimmedLength));

                    makeTextResizable(routeDescription, 3, getString(R.string.view_more), true);

                    routeNameText = routeLang.getTitle();
                    routeName.setText(routeNameText);
                    toolbarRouteName.setText(routeNameText);
                    routeOwner.setText(String.format(getString(R.string.route_detail_route_owner), object.getUser().getUsername()));
                    routeOwner.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            // Tapping the author name opens their profile only when the author is
                            // not the signed-in user.
                            if (App.getUser_2().getId() != object.getUser().getId()) {
                                NavigationUtil.goAnotherUser(RouteDetailActivity.this, object.getUser());
                            }
                        }
                    });

                    addTransportType(object.getTransports());

                    addCountry(object.getCountries());

                    routeCommentCount.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            openCommentDialog(false);
                        }
                    });

                    routeDate.setText(SupportUtil.convertDisplayFormat(object.getRouteDateDisplay()));

                    // The stars and their title are shown only while the user has not rated this
                    // route. showCommentDialog hides them again after a local rating.
                    isRated = object.isPointed();
                    if (isRated) {
                        ratingTitle.setVisibility(View.GONE);
                        ratingLayout.setVisibility(View.GONE);
                    } else {
                        ratingTitle.setVisibility(View.VISIBLE);
                        ratingLayout.setVisibility(View.VISIBLE);
                    }
                    totalCommentCount = object.getTotalCommentCount();
                    commentList = object.getComment();
                    addRouteType(object.getRouteType());
                    addComments(object.getComment());
                    addToDo(object.getToDoList());
                    // The venue list is stored even when null; the photo-tag builders substitute
                    // an empty list.
                    venueList = object.getVenueList();
                    if (object.getVenueList() != null) {
                        addVenues(object.getVenueList());
                    }
                    imageList = object.getRouteImages();
                    // Four photos fit in the preview, so the overlay count is the remainder. Seven
                    // photos give 3, while four or fewer give 0 and no overlay.
                    if (object.getTotalPhotoCount() > 4) {
                        addPhotos(object.getTotalPhotoCount() - 4);
                    } else {
                        addPhotos(0);
                    }
                }
                // This also runs for null bodies, replacing the spinner with the content.
                progressBar.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Static three-line truncation used for to-do descriptions. The full text is kept in the tag
     * and restored on tap, with no way back to the short form. The work waits for a global layout
     * pass because line counts are only known after layout.
     */
    public static void makeTextViewResizable(final CustomTextView tv, final int maxLine, final String expandText) {

        // The tag is written when empty or when it already matches the text. A view whose tag
        // differs from its text keeps the older tag.
        if (tv.getTag() == null || tv.getTag().equals(tv.getText())) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself on its first call, so truncation happens once per
                // call to this helper.
                obs.removeGlobalOnLayoutListener(this);

                int lineEndIndex;
                String text;
                if (tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    // Cuts the text so the label ends where line maxLine ends. With the third line
                    // ending at 120 and "..." as label, characters 0 to 117 are kept and "..." is
                    // appended, 121 characters in total.
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + expandText;
                    tv.setText(text);
                    tv.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            tv.setLayoutParams(tv.getLayoutParams());
                            tv.setText(tv.getTag().toString());
                            tv.invalidate();
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the comment dialog for this route with the fixed argument "501"; the add-comment
     * button passes editTextfocus true. The listener keeps route's comment list and total in step
     * with changes made inside the dialog and redraws the preview.
     */
    private void openCommentDialog(boolean editTextfocus) {
        CommentDialog commentDialog = new CommentDialog(this, isOwner, "501", String.valueOf(routeId), editTextfocus);
        commentDialog.setListener(new CommentDialog.CommentChangeListener() {
            @Override
            public void onAddComment(CommentEntity comment) {
                CommentList commentList;
                if (route.getComment() != null) {
                    commentList = route.getComment();
                } else {
                    commentList = new CommentList();
                }
                // A new comment goes to the front, so the two-row preview shows it first.
                commentList.add(0, comment);
                route.setComment(commentList);
                route.setTotalCommentCount(route.getTotalCommentCount() + 1);
                routeCommentCount.setText(String.format(new Locale("tr"), getString(R.string.show_all_comments), route.getTotalCommentCount()));
                addComments(route.getComment());
            }

            @Override
            public void onDeleteComment(CommentList commentList) {
                // The dialog's list is copied into a fresh CommentList, and a null or empty list
                // leaves the preview empty. The total drops by exactly one per callback.
                CommentList comments = new CommentList();
                if (commentList != null && commentList.size() != 0) {
                    comments.addAll(commentList);
                }
                route.setComment(comments);
                route.setTotalCommentCount(route.getTotalCommentCount() - 1);
                routeCommentCount.setText(String.format(new Locale("tr"), getString(R.string.show_all_comments), route.getTotalCommentCount()));
                addComments(route.getComment());
            }
        });
        commentDialog.show();
    }

    /**
     * Prepares an upload description for photos picked from the gallery. It holds the tag string
     * of venue titles plus route name, the upload URL built from the API base, the route id and
     * title, and empty travel and venue ids. The gallery dialog then runs in non-camera mode.
     */
    private void openGallery() {
        StringBuilder sb = new StringBuilder();
        String d = "";
        for (VenueEntity e : venueList != null ? venueList : new VenueList()) {
            sb.append(d);
            d = ",";
            sb.append(e.getTitle());
        }
        sb.append(",").append(routeNameText);
        String url = App.getApiUrl(this) + getString(R.string.extra_image_upload_url);
        UploadImageEntity entity = new UploadImageEntity();
        entity.setRouteId(Integer.parseInt(routeId));
        entity.setUploadUrl(url);
        entity.setTravelTag(sb.toString());
        entity.setTravelId("");
        entity.setVenueId("");
        entity.setTravelTitle(routeNameText);
        GalleryDialog dialog = new GalleryDialog(this, imageUtil, entity);
        dialog.setCameraMode(false);
        dialog.show();
    }

    /**
     * Sends the star rating. Error "100" repeats it; other errors and success change nothing on
     * screen, because showCommentDialog has already updated the rating display.
     */
    private void pointRoute(int point) {
        RatingRequest request = new RatingRequest();
        request.setRouteId(Integer.parseInt(routeId));
        request.setPoint(point);
        VolleyRequests.pointRoute(this, request, new ResponseListener<Boolean>() {
            @Override
            public void onError(String requestId) {
                if ("100".equals(requestId)) {
                    pointRoute(point);
                }
            }

            @Override
            public void onSuccess(Boolean object) {
            }
        });
    }

    /**
     * Adds the comment to the preview before the server answers, then sends it. The progress
     * dialog opened by showCommentDialog is dismissed together with a success or failure toast.
     * Error "100" reruns the whole method.
     */
    private void saveComment(String comment) {
        FirebaseLogUtil.event("send_comment_clicked");
        CommentRequest request = new CommentRequest();
        request.setRouteId(routeId);
        request.setCommentText(comment);
        Date date = new Date();
        // The timestamp uses the device's local time zone in yyyy/MM/dd HH:mm:ss.
        // SupportUtil.changeFormat converts it before it is stored on the local comment.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String currentTime = sdf.format(date);
        String changeFormat = SupportUtil.changeFormat(currentTime);
        if (null == commentList) {
            commentList = new CommentList();
        }
        commentList.add(0, new CommentEntity(changeFormat, comment, App.getUser_2()));
        // The local list is capped at three entries by dropping the last one, although only two
        // are drawn.
        if (commentList.size() > 3) {
            commentList.remove(commentList.size() - 1);
        }
        addComments(commentList);
        // The count shown is the load-time total plus one.
        routeCommentCount.setText(String.format(new Locale("tr"), getString(R.string.show_all_comments), totalCommentCount + 1));

        VolleyRequests.saveComment(this, request, new ResponseListener<Boolean>() {
            @Override
            public void onError(String requestId) {
                if ("100".equals(requestId)) {
                    saveComment(comment);
                } else {
                    Toast.makeText(RouteDetailActivity.this, R.string.comment_box_failed_sent, Toast.LENGTH_SHORT).show();
                    ProgressDialogUtil.dismiss();
                }
            }

            @Override
            public void onSuccess(Boolean object) {
                Toast.makeText(RouteDetailActivity.this, R.string.comment_box_successfully_sent, Toast.LENGTH_SHORT).show();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Sends a filled-in complaint. Error "100" repeats it; other errors and success each show a
     * toast and dismiss the progress dialog opened by the report dialog callback.
     */
    private void sendComplaintReport(ComplaintRequest complaint) {
        VolleyRequests.sendRouteComplaint(this, complaint, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String requestId) {
                if (requestId != null && "100".equals(requestId)) {
                    sendComplaintReport(complaint);
                } else {
                    Toast.makeText(RouteDetailActivity.this, R.string.complaint_report_failed_sent, Toast.LENGTH_SHORT).show();
                    ProgressDialogUtil.dismiss();
                }
            }

            @Override
            public void onSuccess(Boolean object) {
                Toast.makeText(RouteDetailActivity.this, R.string.complaint_report_successfully_sent, Toast.LENGTH_SHORT).show();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Replaces only the bottom margin and keeps the other three. The view's layout params must be
     * MarginLayoutParams, or the cast throws. It is used to give the to-do section a bottom margin
     * once the banner ad loads.
     */
    public static void setMarginBottom(View v, int bottom) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, bottom);
        v.setLayoutParams(p);
    }

    /**
     * Opens the in-app share dialog for the route. Its callback shows a progress dialog, starts
     * shareRoute and logs the route id.
     */
    private void shareItem(RouteEntity item1) {
        ShareRouteDialog dialog = new ShareRouteDialog(RouteDetailActivity.this, item1, object -> {
            ProgressDialogUtil.show(RouteDetailActivity.this, getString(R.string.sharing_route_title));
            shareRoute((ShareRouteRequest) object);
            FirebaseLogUtil.event("share", "item_id", String.valueOf(item1.getId()));
        });
        dialog.show();
    }

    /**
     * Shares plain text through the system chooser: the route title followed by the
     * share_social_media string. The analytics parameter named route_id receives the title.
     */
    private void shareItemSocialMedia(String item) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, item + getString(R.string.share_social_media));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_route_box_title)));
        FirebaseLogUtil.event("share_social_media", "route_id", String.valueOf(item));
    }

    /**
     * Sends the in-app share request; error "100" repeats it. Toasts use the application context.
     */
    private void shareRoute(ShareRouteRequest request) {
        VolleyRequests.shareRoute(this, request, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String requestId) {
                // With a null error code, the progress dialog is dismissed and the failure toast
                // appears.
                if (requestId != null) {
                    if ("100".equals(requestId)) {
                        shareRoute(request);
                        return;
                    }
                }
                Toast.makeText(getApplicationContext(), getString(R.string.share_route_failed_sent), Toast.LENGTH_SHORT).show();
                ProgressDialogUtil.dismiss();
            }

            @Override
            public void onSuccess(Boolean object) {
                Toast.makeText(getApplicationContext(), getString(R.string.share_route_successfully_sent), Toast.LENGTH_SHORT).show();
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * Opens the rate dialog preset to the tapped star count. On submit it sends the comment and
     * the rating, updates the displayed totals locally as a running average and hides the rating
     * section.
     */
    private void showCommentDialog() {
        RateDialog rateDialog = new RateDialog(RouteDetailActivity.this, rating, (string, rating1) -> {
            ProgressDialogUtil.show(RouteDetailActivity.this, getString(R.string.comment_box_comment_sent_message));
            saveComment(string);
            pointRoute(rating1);
            FirebaseLogUtil.event("rate_route", "route_id", String.valueOf(rating1));
            routeRatingUserCount = routeRatingUserCount + 1;
            routeRatingCount.setText(String.format(getString(R.string.based_on_rating), routeRatingUserCount));
            // New average = (old average × old count + new rating) / new count. From 4.0 over 3
            // ratings, a 5 gives (4.0 × 3 + 5) / 4 = 4.25.
            routeAveragePoint = ((routeAveragePoint * (routeRatingUserCount - 1)) + rating1) / routeRatingUserCount;
            ratingCount.setText(String.valueOf(routeAveragePoint));
            ratingTitle.setVisibility(View.GONE);
            ratingLayout.setVisibility(View.GONE);
        });
        rateDialog.show();
    }

    /**
     * Fades a view in or out. The visibility argument only picks the direction and is never
     * applied to the view. setFillAfter keeps the end alpha, so the view stays faded after the
     * animation ends.
     */
    private void startAlphaAnimation(@NonNull View v, long duration, int visibility) {
        AlphaAnimation animation;
        if (visibility == View.VISIBLE) {
            animation = new AlphaAnimation(0f, 1f);
        } else {
            animation = new AlphaAnimation(1f, 0f);
        }
        animation.setDuration(duration);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    /**
     * Asks the server to start a tour of this route, and a non-zero result is used as the tour id
     * for opening the travel page. Error "100" repeats the call. Any other non-null code clears
     * isStarted so Start can be tapped again; a null code leaves it set.
     */
    private void startRoute() {
        VolleyRequests.startRoute(this, routeId, new ResponseListener<Integer>() {
            @Override
            public void onError(@Nullable String requestId) {
                if (requestId != null) {
                    if ("100".equals(requestId)) {
                        startRoute();
                        return;
                    }
                    isStarted = false;
                }
            }

            @Override
            public void onSuccess(Integer object) {
                if (object != 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = new Date();
                    // The start timestamp is formatted in GMT, unlike the local-time stamp in
                    // saveComment, and then passed through SupportUtil.changeFormat.
                    sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
                    NavigationUtil.goTravelPage(RouteDetailActivity.this, routeImageUrl, -1, routeNameText,
                            routeId, String.valueOf(object), -1,
                            0, 0, SupportUtil.changeFormat(sdf.format(date)));
                }
            }
        });
    }

    /**
     * Receives a captured image and opens the gallery dialog in camera mode. It uses the same
     * upload description that openGallery builds and hands the image to the dialog before showing
     * it.
     */
    @Override
    public void imageAttachment(String uri, Bitmap bitmap) {
        StringBuilder sb = new StringBuilder();
        String d = "";
        for (VenueEntity e : venueList != null ? venueList : new VenueList()) {
            sb.append(d);
            d = ",";
            sb.append(e.getTitle());
        }
        sb.append(",").append(routeNameText);
        String url = App.getApiUrl(this) + getString(R.string.extra_image_upload_url);
        UploadImageEntity entity = new UploadImageEntity();
        entity.setRouteId(Integer.parseInt(routeId));
        entity.setUploadUrl(url);
        entity.setTravelTag(sb.toString());
        entity.setTravelId("");
        entity.setVenueId("");
        entity.setTravelTitle(routeNameText);
        GalleryDialog dialog = new GalleryDialog(this, imageUtil, entity);
        dialog.imageAttachment(uri, bitmap);
        dialog.show();
        dialog.setCameraMode(true);
    }

    /**
     * Truncates tv to maxLine lines ending in "..." plus a clickable expandText. With maxLine -1
     * it instead appends the label to the full text. viewMore is passed to the span to choose what
     * a click does. Any other maxLine, or text already within the limit, is left alone.
     */
    public void makeTextResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The tag holds the full text. It is refreshed whenever it differs from the current text,
        // so new content from a first load or a language change replaces it, while a restored full
        // text yields the same content.
        if (tv.getTag() == null || !tv.getTag().equals(tv.getText())) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                int lineEndIndex;
                String text;
                // With the third line ending at 120 and a 9-character label, characters 0 to 111
                // are kept, followed by "..." and the label.
                if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + "..." + expandText;
                } else if (maxLine == -1) {
                    // With maxLine -1, the whole laid-out text is kept and the label follows after
                    // a space.
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                } else {
                    return;
                }
                tv.setText(text);
                // LinkMovementMethod lets the ClickableSpan receive taps. The text is then
                // re-parsed as HTML and wrapped with the span.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(
                        addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, expandText,
                                viewMore), TextView.BufferType.SPANNABLE);
            }
        });
    }

    /**
     * Request code 9999 with RESULT_OK replaces imageList from the returned extra; the thumbnails
     * are only redrawn on the next addPhotos call. The camera and gallery avatar codes are
     * forwarded to PhotoUtil.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {

        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                imageList = getList(data);
            }
        } else if (requestCode == Constants.CHOICE_AVATAR_FROM_CAMERA || requestCode == Constants.CHOICE_AVATAR_FROM_GALLERY) {
            imageUtil.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A star tap fills stars 1 to n, empties the rest, stores n in rating and opens the rate
     * dialog. Clicks on any other view return before the dialog opens.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.star1:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star2.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                star3.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                star4.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                star5.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                rating = 1;
                break;
            case R.id.star2:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star2.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star3.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                star4.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                star5.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                rating = 2;
                break;
            case R.id.star3:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star2.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star3.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star4.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                star5.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                rating = 3;
                break;
            case R.id.star4:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star2.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star3.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star4.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star5.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_empty));
                rating = 4;
                break;
            case R.id.star5:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star2.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star3.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star4.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                star5.setBackgroundDrawable(ContextCompat.getDrawable(RouteDetailActivity.this, R.drawable.star_filled));
                rating = 5;
                break;
            default:
                return;
        }
        showCommentDialog();
    }

    /**
     * Binds views, wires every listener and starts the banner ad and the header image. It then
     * posts the first detail fetch 100 ms later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);
        root = (CustomNestedScrollView) findViewById(R.id.rootLayout);
        progressBar = (CircularProgressView) findViewById(R.id.progress_bar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        addButtonLayout = (FrameLayout) findViewById(R.id.layout_photo_button);
        toolbarRouteName = (CustomTextView) findViewById(R.id.txt_toolbar_route_name);
        shadow = (View) findViewById(R.id.shadow);
        routeDuration = (CustomTextView) findViewById(R.id.txt_route_duration);
        routeDescription = (CustomTextView) findViewById(R.id.txt_route_description);
        routeCommentCount = (CustomTextView) findViewById(R.id.txt_comments_count);
        ratingCount = (CustomTextView) findViewById(R.id.txt_rating);
        routeName = (CustomTextView) findViewById(R.id.txt_route_name);
        routeOwner = (CustomTextView) findViewById(R.id.txt_route_owner);
        routeRatingCount = (CustomTextView) findViewById(R.id.txt_rating_count);
        routeDoCount = (CustomTextView) findViewById(R.id.txt_to_do_count);
        routeVenueCount = (CustomTextView) findViewById(R.id.txt_venues_count);
        ratingTitle = (CustomTextView) findViewById(R.id.txt_review_title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        menu = (ImageView) findViewById(R.id.img_menu);
        favButton = (FloatingActionButton) findViewById(R.id.btn_fav);
        routeDate = (CustomTextView) findViewById(R.id.txt_route_date);
        routeBg = (ImageView) findViewById(R.id.img_route_bg);
        routeTypeLayout = (LinearLayout) findViewById(R.id.ly_route_type);
        ratingLayout = (LinearLayout) findViewById(R.id.ly_star);
        routeTransportLayout = (LinearLayout) findViewById(R.id.ly_route_transport);
        routeCountry = (CustomTextView) findViewById(R.id.txt_route_country);
        Button startRoute = (Button) findViewById(R.id.btn_start);
        commentCountLayout = findViewById(R.id.ly_comment_count);
        buttonEnglish = (ImageView) findViewById(R.id.ic_en);
        buttonTurkish = (ImageView) findViewById(R.id.ic_tr);
        languageLayout = findViewById(R.id.ly_lang);
        toDoLayout = (LinearLayout) findViewById(R.id.to_do_layout);
        glide = Glide.with(this);
        imageUtil = new PhotoUtil(this, false);
        permissionUtil = new PermissionUtil();
        progressBar.setVisibility(View.VISIBLE);
        languageCode = App.getLanguage();

        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLoaded() {
                // Once the banner loads, the to-do section gets a bottom margin equal to the ad's
                // height.
                RouteDetailActivity.setMarginBottom(toDoLayout, adView.getHeight());
            }

        });

        // The language buttons switch the texts and then swap which flag icon looks pressed.
        buttonEnglish.setOnClickListener(view -> {
            changeLanguage("EN");
            buttonTurkish.setImageResource(R.drawable.ic_tr);
            buttonEnglish.setImageResource(R.drawable.ic_en_pressed);
        });

        buttonTurkish.setOnClickListener(view -> {
            changeLanguage("TR");
            buttonTurkish.setImageResource(R.drawable.ic_tr_pressed);
            buttonEnglish.setImageResource(R.drawable.ic_en);
        });

        startRoute.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                // isStarted is set before the server answers, so a quick second tap shows the
                // already-active dialog instead of sending a second request.
                if (!isStarted) {
                    startRoute();
                    isStarted = true;
                    FirebaseLogUtil.event("start_route_clicked", "route_id", routeId);
                } else {
                    DialogUtil.showDialog(RouteDetailActivity.this, getString(R.string.already_tour), getString(R.string.you_have_an_active_tour_of_this_route));
                }
            }
        });

        findViewById(R.id.img_location).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The map opens only after the first successful detail load. It clears the
                // fragment history in the container and adds a MapViewFragment for this route.
                if (!isLoadingData) return;
                FragmentUtil.clearHistoryAndAddFragment(RouteDetailActivity.this, R.id.container,
                        "MapViewFragment", MapViewFragment.newInstance(routeId));
            }
        });

        // The refresh spinner travels from twice the status-bar height above the top down to half
        // the header image height.
        refreshLayout.setProgressViewOffset(false, SupportUtil.getStatusBarHeight(this) * -2, getResources().getDimensionPixelSize(R.dimen.route_detail_image_height) / 2);
        refreshLayout.setOnRefreshListener(() -> {
            // Scrolling is disabled during a refresh; the getRouteDetail callbacks re-enable it.
            isRefreshing = true;
            root.setEnableScrolling(false);
            getRouteDetail();
        });

        // On KitKat and later, the toolbar row is pushed down by the status-bar height, the
        // toolbar grows by the same amount and the shadow is placed right below it. A 56px toolbar
        // with a 24px status bar becomes 80px, with the shadow starting at 80px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.ly_toolbar);
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, SupportUtil.getStatusBarHeight(this), 0, 0);
            relativeLayout.setLayoutParams(layoutParams);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + SupportUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams toolbarLayoutParams = toolbar.getLayoutParams();
            toolbarLayoutParams.height = toolbarHeight;
            toolbar.setLayoutParams(toolbarLayoutParams);
            CoordinatorLayout.LayoutParams shadowParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.shadow_height));
            shadowParams.setMargins(0, toolbarHeight, 0, 0);
            shadow.setLayoutParams(shadowParams);
        }

        favButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                FirebaseLogUtil.event("favourite_button_clicked");
                // Favorite toggles optimistically: the tint and flag change first, then the
                // request is sent. On error "100" the flag is set back to its old value and
                // onClick(v) runs again. Any other error restores the flag only, leaving the tint
                // as changed.
                if (isFavorite) {
                    favButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(RouteDetailActivity.this, R.color.white)));
                    isFavorite = false;
                    VolleyRequests.deleteFavouriteRoute(RouteDetailActivity.this, routeId, new ResponseListener<Boolean>() {
                        @Override
                        public void onError(@Nullable String requestId) {
                            if (requestId != null) {
                                if ("100".equals(requestId)) {
                                    isFavorite = true;
                                    onClick(v);
                                    return;
                                }
                            }
                            isFavorite = true;
                        }

                        @Override
                        public void onSuccess(@Nullable Boolean object) {
                        }
                    });
                } else {
                    favButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(RouteDetailActivity.this, R.color.colorPrimary)));
                    isFavorite = true;
                    VolleyRequests.favouriteRoute(RouteDetailActivity.this, routeId, new ResponseListener<Boolean>() {
                        @Override
                        public void onError(@Nullable String requestId) {
                            if (requestId != null) {
                                if ("100".equals(requestId)) {
                                    isFavorite = false;
                                    onClick(v);
                                    return;
                                }
                            }
                            isFavorite = false;
                        }

                        @Override
                        public void onSuccess(@Nullable Boolean object) {
                        }
                    });
                }
            }
        });

        menu.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The menu ignores taps until data has loaded and a popup exists.
                if (!isLoadingData || popup == null) return;
                popup.show();
            }
        });

        findViewById(R.id.btn_add_comment).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                openCommentDialog(true);
                FirebaseLogUtil.event("add_comment_clicked");
            }
        });

        findViewById(R.id.btn_add_photo).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                final CharSequence[] items = {getString(R.string.camera), getString(R.string.gallery)};

                AlertDialog.Builder builder = new AlertDialog.Builder(RouteDetailActivity.this);
                builder.setTitle(getString(R.string.addPhoto));
                // The chosen item is matched by comparing its text with the same string resources.
                // Camera starts PhotoUtil's capture. Gallery first checks the read-storage
                // permission and returns when it is not granted; the result handler for code 113
                // opens the gallery on grant. The analytics event is logged only when an action
                // started.
                builder.setItems(items, (dialog, item) -> {
                    String m = "";
                    if (items[item].equals(getString(R.string.camera))) {
                        imageUtil.launchCamera();
                        m = "open_camera_clicked";
                    } else if (items[item].equals(getString(R.string.gallery))) {
                        if (!permissionUtil.checkReadStoragePermission(RouteDetailActivity.this)) {
                            return;
                        }
                        openGallery();
                        m = "open_gallery_clicked";
                    } else {
                        return;
                    }
                    FirebaseLogUtil.event(m);
                });
                builder.show();
            }
        });

        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);

        // All five stars are routed to this activity's onClick.
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });

        // The route id and the header image URL come from the launching intent.
        routeId = getIntent().getStringExtra("RouteId");
        String imgUrl = getIntent().getStringExtra("Url");
        Log.d("", "RouteId: " + routeId);

        // The header image loads at once from the passed URL, before the detail fetch. Both
        // outcomes resume the postponed enter transition, and returning false lets Glide handle
        // the target as usual.
        glide
                .load(imgUrl)
                .apply(new RequestOptions().dontAnimate())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        supportStartPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        supportStartPostponedEnterTransition();
                        return false;
                    }
                })
                .into(routeBg);

        // The first fetch is posted on the main thread 100 ms after onCreate.
        new Handler().postDelayed(() -> getRouteDetail(), 100);
    }

    /**
     * Called on every app bar scroll, with percentage = |offset| / total range. With a 500px
     * range, an offset of -450 gives 0.9, which crosses the threshold: the toolbar title fades in
     * and the favorite button and language switch hide. Going back below 0.9 reverses this,
     * showing the favorite button again only for visitors.
     */
    @Override
    public void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int verticalOffset) {
        final int maxScroll = appBarLayout.getTotalScrollRange();
        final float percentage = (float) Math.abs(verticalOffset) / maxScroll;

        if (percentage >= PERCENTAGE_HIDE_TITLE_AT_TOOLBAR) {
            if (isTitleVisible) {
                startAlphaAnimation(toolbarRouteName, INFO_ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                favButton.hide();
                isTitleVisible = false;
                languageLayout.setVisibility(View.GONE);
            }
        } else {
            if (!isTitleVisible) {
                startAlphaAnimation(toolbarRouteName, INFO_ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                if (!isOwner) {
                    favButton.show();
                }
                isTitleVisible = true;
                languageLayout.setVisibility(View.VISIBLE);
            }
        }

        // The shadow shows only when the app bar is fully collapsed.
        if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
            shadow.setVisibility(View.VISIBLE);
        } else {
            shadow.setVisibility(View.INVISIBLE);
        }

        // Swipe-to-refresh is enabled only while the app bar is fully expanded, so a downward
        // swipe while collapsed scrolls instead of refreshing.
        if (verticalOffset == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The offset listener is removed on pause and added again in onResume.
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    /**
     * Code 111 goes to PhotoUtil. Code 113 opens the gallery when granted. On the first denial it
     * shows an explanation whose action requests the permission again, and showRationale limits
     * this to one explanation per activity instance.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111:
                imageUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 113:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!showRationale) {
                        permissionUtil.forcePermission(this, getString(R.string.storage_permission_denied), getString(R.string.storage_permission_question), () -> permissionUtil.requestReadStoragePermission(RouteDetailActivity.this));
                        showRationale = true;
                    }
                }
                break;
        }
    }

    /**
     * On return, a loaded route hides the progress bar and the offset listener is registered
     * again. App's badge and level helpers, when present, each get showWaiting called after 200
     * ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (route != null) {
            progressBar.setVisibility(View.GONE);
        }
        appBarLayout.addOnOffsetChangedListener(this);

        if (App.getBadgeUtil() != null) {
            new Handler().postDelayed(() -> App.getBadgeUtil().showWaiting(RouteDetailActivity.this), 200);
        }
        if (App.getLevelUtil() != null) {
            new Handler().postDelayed(() -> App.getLevelUtil().showWaiting(RouteDetailActivity.this), 200);
        }
    }
}
