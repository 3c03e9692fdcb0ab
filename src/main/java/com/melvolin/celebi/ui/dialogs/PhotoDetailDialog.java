/*
 * Shows one photo, fetched by its id, in a full-screen dialog with like controls and an owner-only
 * delete menu. The constructor builds the dialog and starts the detail request at once, and show()
 * must then be called to display it. A successful response fills the shared photo field, the
 * title, the like state and the image. The like, like-count and menu handlers read that field, and
 * the like flow changes it only after the server confirms. Taps on the image slide the toolbar and
 * bottom tab in or out, tracked by isVisible.
 */
package com.melvolin.celebi.ui.dialogs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteImageEntity;
import com.melvolin.celebi.requests.PhotoLikeRequest;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.MultiTouchImageView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This class shows giving photo at full screen.
 */
public class PhotoDetailDialog {
    private static final String TAG = PhotoDetailDialog.class.toString();

    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private Activity activity;
    private Dialog dialog;
    private MultiTouchImageView imageView;
    private CircularProgressView progressBar;
    private RouteImageEntity photo;
    private String photoId;
    private ImageView likeButton;
    private CustomTextView likeCount;
    private CustomTextView tagText;
    private ImageView menu;
    /**
     * Whether the toolbar and bottom tab are on screen; starts true and is flipped by the tap
     * handlers so that single taps toggle them.
     */
    private boolean isVisible = true;

    public PhotoDetailDialog(Activity activity, String photoId) {
        this.activity = activity;
        this.photoId = photoId;
        init();
    }

    /**
     * Gives a short pop: both axes grow from 1 to 1.2 over 300 ms while decelerating, then shrink
     * back to 1 over another 300 ms while accelerating, about 600 ms in total.
     */
    private void changeSizeWithAnimation(@NonNull final View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        // Scale up
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f);
        scaleUpX.setDuration(300);
        scaleUpX.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f);
        scaleUpY.setDuration(300);
        scaleUpY.setInterpolator(DECCELERATE_INTERPOLATOR);

        // Scale down
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        scaleDownX.setDuration(300);
        scaleDownX.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
        scaleDownY.setDuration(300);
        scaleDownY.setInterpolator(ACCELERATE_INTERPOLATOR);

        // The scale-down pair starts only after both scale-up animators finish, and within each
        // pair the two animators run together.
        animatorSet.play(scaleDownY).with(scaleDownX).after(scaleUpY).after(scaleUpX);

        animatorSet.start();
    }

    /**
     * Sends the delete request for the given id; nothing is done on success.
     */
    private void deletePhoto(final String id) {
        VolleyRequests.deleteImage(activity, id, new ResponseListener<Boolean>() {
            @Override
            public void onError(String message) {
                // Only the error message "100" triggers a retry, which issues the same request
                // again; there is no counter, so this repeats for as long as that message comes
                // back, and any other error is dropped.
                if (message != null && "100".equals(message))
                    deletePhoto(id);
            }

            @Override
            public void onSuccess(Boolean object) {
            }
        });
    }

    /**
     * Fetches the photo for photoId and, on a non-null success, stores it in photo and fills the
     * views from it; an error or a null result leaves the dialog in its initial state.
     */
    private void getPhotoDetail() {
        VolleyRequests.getPhotoDetail(activity, photoId, new ResponseListener<RouteImageEntity>() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(@Nullable RouteImageEntity object) {
                if (object != null) {
                    photo = object;
                    // No icon is set here when the photo is not liked.
                    if (photo.isLiked()) {
                        likeButton.setImageResource(R.drawable.ic_selected_like);
                    }
                    likeCount.setText(String.format(activity.getString(R.string.photo_detail_liked), photo.getLikeCount()));
                    // Turns Java-style escape sequences in the stored title, such as \n, into the
                    // characters they stand for.
                    String title = StringEscapeUtils.unescapeJava(photo.getTitle());
                    CustomTextView photoName = dialog.findViewById(R.id.txt_photo_name);

                    photoName.setText(title);

                    // Loads into a callback target rather than straight into the view, so the
                    // spinner is hidden and the zoom reset to 1 at the moment the drawable
                    // arrives.
                    SimpleTarget target = new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            if (progressBar != null && imageView != null) {
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageDrawable(drawable);
                                imageView.setZoom(1f);
                            }

                        }
                    };
                    Glide
                            .with(activity)
                            .load(object.getImageUrl())
                            .into(target);

                    // The menu button is made visible only when the current user's id matches the
                    // photo's owner id; otherwise it keeps the visibility it was laid out with.
                    if (App.getUser_2().getId() == photo.getUserId())
                        menu.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels, returning 0 when the resource id
     * lookup finds nothing.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds the full-screen dialog, binds its views, starts the detail request and attaches the
     * listeners; runs once, from the constructor.
     */
    private void init() {
        dialog = new Dialog(activity, R.style.Dialog_FullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_gallery_pager);
        dialog.setCancelable(true);
        FirebaseLogUtil.event("photo_detail_clicked", "photoId", String.valueOf(photoId));

        RelativeLayout toolbar = dialog.findViewById(R.id.ly_toolbar);
        // From KitKat on, the toolbar gets a top margin equal to the status bar height so it is
        // laid out below the status bar; older versions keep the layout's own params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, SupportUtil.getStatusBarHeight(activity), 0, 0);
            toolbar.setLayoutParams(p);
        }

        final LinearLayout bottomTab = dialog.findViewById(R.id.bottom_tab);

        tagText = dialog.findViewById(R.id.txt_tag);
        imageView = dialog.findViewById(R.id.img_detail_image);
        progressBar = dialog.findViewById(R.id.progress_bar);
        likeButton = dialog.findViewById(R.id.img_like);
        likeCount = dialog.findViewById(R.id.txt_like_count);
        // Started before the listeners below are attached, so the like and like-count handlers
        // check for photo still being null until the response arrives.
        getPhotoDetail();

        likeCount.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (photo == null)
                    return;
                NavigationUtil.goFollow(activity, photo.getId(), 1002);
            }
        });

        dialog.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.dismiss();
            }
        });

        menu = dialog.findViewById(R.id.img_menu);

        menu.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(final View view) {
                // The menu resource and its handler depend on ownership, checked with the same id
                // comparison that revealed the button.
                PopupMenu popupMenu = new PopupMenu(activity, view);
                PopupMenu.OnMenuItemClickListener listener;
                if (App.getUser_2().getId() == photo.getUserId()) {
                    popupMenu.inflate(R.menu.my_photo_menu);
                    listener = (menuItem)->{
                            switch (menuItem.getItemId()) {
                                case R.id.menu_delete:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(R.string.delete_photo);
                                    builder.setMessage(R.string.are_you_sure_delete_photo);
                                    builder.setNegativeButton(R.string.no, (dialog, id) -> {
                                    });
                                    builder.setPositiveButton(R.string.yes, (dialog, id) -> {
                                            deletePhoto(String.valueOf(photo.getId()));
                                            FirebaseLogUtil.event("delete_photo_clicked");
                                            // Qualified with the outer class because the lambda's
                                            // own dialog parameter shadows the field; this closes
                                            // the photo dialog right after starting the delete,
                                            // without waiting for its result.
                                            PhotoDetailDialog.this.dialog.dismiss();
                                    });
                                    builder.show();
                                    break;
                            }
                            // Returning false leaves the click unconsumed by this listener.
                            return false;
                    };
                } else {
                    popupMenu.inflate(R.menu.photo_menu);
                    // Items of the non-owner menu have no action.
                    listener = (menuItem)->{
                            return false;
                    };
                }

                popupMenu.setOnMenuItemClickListener(listener);

                popupMenu.show();
            }
        });

        likeButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(final View view) {
                if (photo == null)
                    return;

                FirebaseLogUtil.event("like_photo_clicked");
                // The icon and count change at once from the stored state, before the request is
                // sent: liking an unliked photo with 5 likes shows 6 and plays the pop, while
                // unliking a liked one with 5 shows 4 without animation.
                if (!photo.isLiked()) {
                    likeButton.setImageResource(R.drawable.ic_selected_like);
                    likeCount.setText(String.format(activity.getString(R.string.photo_detail_liked), photo.getLikeCount() + 1));
                    changeSizeWithAnimation(likeButton);
                } else {
                    likeButton.setImageResource(R.drawable.ic_like);
                    likeCount.setText(String.format(activity.getString(R.string.photo_detail_liked), photo.getLikeCount() - 1));
                }

                PhotoLikeRequest request = new PhotoLikeRequest();
                // Requests the opposite of the stored liked flag, which is still unchanged at this
                // point.
                request.setLike(!photo.isLiked());
                request.setPhotoId(photo.getId());

                VolleyRequests.likePhoto(activity, request, new ResponseListener<Boolean>() {
                    @Override
                    public void onError(@Nullable String message) {
                        // An error message of "100" repeats the click handling through
                        // onClick(view); any other error puts back the stored count, which the tap
                        // never changed.
                        if (message != null && "100".equals(message)) {
                            onClick(view);
                        } else {
                            likeCount.setText(String.format(activity.getString(R.string.photo_detail_liked), photo.getLikeCount()));
                        }
                    }

                    @Override
                    public void onSuccess(Boolean object) {
                        // The count is adjusted before the flag is flipped because the ternary
                        // reads the old flag: liked false with count 5 becomes count 6, then liked
                        // true.
                        photo.setLikeCount(!photo.isLiked() ? photo.getLikeCount() + 1 : photo.getLikeCount() - 1);
                        photo.setLiked(!photo.isLiked());
                    }
                });

            }
        });

        // Both tap callbacks read the screen height and animate the toolbar and bottom tab over
        // 150 ms, keeping isVisible in step.
        imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                int btmTabHeight = (int) activity.getResources().getDimension(R.dimen.photo_detail_bottom_height);

                // At a zoom of exactly 3 the toolbar returns below the status bar and isVisible
                // becomes true; at any other zoom the toolbar slides up by its own height and
                // isVisible becomes false. In both branches the bottom tab's top edge moves to the
                // screen height.
                if (imageView.getCurrentZoom() == 3) {
                    toolbar.animate().y(SupportUtil.getStatusBarHeight(activity)).setDuration(150).start();
                    bottomTab.animate().y(height).setDuration(150).start();
                    isVisible = true;
                } else {
                    toolbar.animate().y(-activity.getResources().getDimension(R.dimen.toolbar_height)).setDuration(150).start();
                    bottomTab.animate().y(height).setDuration(150).start();
                    isVisible = false;
                }
                // Returns false so the event is not reported as handled here.
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int btmTabHeight = (int) activity.getResources().getDimension(R.dimen.photo_detail_bottom_height);

                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                // Toggles the bars: when they are hidden, the bottom tab's top goes to the height
                // minus the tab's own height, e.g. 1920 - 150 = 1770, so it sits flush with the
                // bottom; when they are shown, it goes to the full height, off screen.
                if (isVisible) {
                    toolbar.animate().y(-activity.getResources().getDimension(R.dimen.toolbar_height)).setDuration(150).start();
                    bottomTab.animate().y(height).setDuration(150).start();
                    isVisible = false;
                } else {
                    toolbar.animate().y(SupportUtil.getStatusBarHeight(activity)).setDuration(150).start();
                    bottomTab.animate().y(height - btmTabHeight).setDuration(150).start();
                    isVisible = true;
                }
                return false;
            }
        });
    }

    /**
     * Does nothing if FragmentUtil reports the activity as down; otherwise shows the dialog and
     * then sets its window to fill the screen in both directions.
     */
    public void show() {
        if(FragmentUtil.isActivityDown(activity)){
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        // Relies on the window existing once the dialog is shown; the assert checks this only when
        // assertions are enabled.
        assert window != null;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
