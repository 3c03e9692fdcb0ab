/*
 * Shows a list of route photos in a full-screen dialog that pages through them, with a toolbar and
 * a bottom bar that slide in and out when the adapter reports a touch on a photo. When
 * onPageScrolled fires, it copies the current entity into the photo field and rebinds the like
 * icon, like count, title and menu to that entity, so the like and delete handlers act on
 * whichever photo was last reported. Liking changes the screen at once and changes the entity only
 * after the server answers. Deleting sends the request and removes the page locally without
 * waiting for the answer. The constructor already runs init(), so show() can be called right after
 * it.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.RouteImageEntity;
import com.melvolin.celebi.requests.PhotoLikeRequest;
import com.melvolin.celebi.ui.adapters.PhotoGalleryPagerAdapter2;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class PhotoGalleryDetailDialog2 {

    private static final String TAG = PhotoGalleryDetailDialog2.class.toString();

    /**
     * Built once in init(), which the constructor runs, so every view lookup below goes through
     * this dialog.
     */
    private Dialog dialog;
    private Activity activity;
    private String title;
    /**
     * Entity of the page that onPageScrolled last reported; it stays null until that callback
     * first runs, and the like and menu handlers read it when they fire, not when they are set.
     */
    private RouteImageEntity photo;
    private ArrayList<RouteImageEntity> data;
    /**
     * Index the pager opens on; it must be a valid index into data.
     */
    private int page;
    private PhotoGalleryPagerAdapter2 adapter;
    private ConstraintLayout toolbar, bottom;
    private ViewPager viewPager;
    /**
     * Optional, and read only at dismiss time, so it can be set at any point after construction.
     */
    private DismissListener dismissListener;
    private ImageView photoMenu;
    private int currentPosition;

    /**
     * The entities in this list are the ones whose like count and liked flag are changed below, so
     * the caller's objects see those changes.
     */
    public PhotoGalleryDetailDialog2(Activity context, ArrayList<RouteImageEntity> data, int page) {
        this.activity = context;
        this.page = page;
        this.data = data;
        init();
    }

    /**
     * Asks the server to delete the photo by id. On success nothing more is needed, because the
     * page has already been removed locally. An error string equal to "100" sends the same request
     * again, and any other error is dropped.
     */
    private void deletePhoto(String photoId) {
        VolleyRequests.deleteImage(activity, photoId, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {

            }

            @Override
            public void onError(String messageResId) {
                if (messageResId != null && "100".equals(messageResId)) {
                    deletePhoto(photoId);
                }
            }
        });
    }

    private void init() {
        // Uses the full-screen style with no title bar. Because the dialog is cancelable, Back
        // dismisses it and triggers the dismiss listener set below.
        dialog = new Dialog(activity, R.style.Dialog_FullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_gallery_detail2);
        dialog.setCancelable(true);

        // The adapter reports taps on a photo. These callbacks slide both bars over 150 ms and
        // take the y value the adapter passes in as the bottom bar's lower resting position.
        adapter = new PhotoGalleryPagerAdapter2(activity, dialog, data, new PhotoGalleryPagerAdapter2.PhotoTouchListener() {
            @Override
            public void onInvisibleMenu(int oldY) {
                // Moves the toolbar up by the toolbar height so that it sits above the top edge,
                // and drops the bottom bar to oldY.
                toolbar.animate().y(-activity.getResources().getDimension(R.dimen.toolbar_height)).setDuration(150).start();
                bottom.animate().y(oldY).setDuration(150).start();
            }

            @Override
            public void onVisibleMenu(int oldY) {
                // Brings the toolbar back to just under the status bar and lifts the bottom bar by
                // its own height. For example, with oldY 1800 and a 120 px bar, the bar ends at y
                // 1680.
                float mBottomHeight = activity.getResources().getDimension(R.dimen.photo_detail_bottom_height);
                toolbar.animate().y(SupportUtil.getStatusBarHeight(activity)).setDuration(150).start();
                bottom.animate().y(oldY - (int) mBottomHeight).setDuration(150).start();
            }
        });

        FirebaseLogUtil.event("photo_detail_clicked");

        toolbar = dialog.findViewById(R.id.ly_toolbar);

        // From KitKat on, the toolbar gets full width, wrap height and a top margin equal to the
        // status bar height, which is the same y that onVisibleMenu animates it back to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams mParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mParams.setMargins(0, SupportUtil.getStatusBarHeight(activity), 0, 0);
            toolbar.setLayoutParams(mParams);
        }

        bottom = dialog.findViewById(R.id.bottom_tab);
        CustomTextView txtTag = dialog.findViewById(R.id.txt_tag);
        final CustomTextView txtLikeCount = dialog.findViewById(R.id.txt_like_count);
        final ImageView imgLike = dialog.findViewById(R.id.img_like);
        photoMenu = dialog.findViewById(R.id.img_menu);

        viewPager = dialog.findViewById(R.id.container);
        // Keeps three pages on each side of the current page alive, so nearby photos are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // Must come after setAdapter; before that call the pager has no items to select.
        viewPager.setCurrentItem(page);

        // All binding happens in onPageScrolled, not onPageSelected. It therefore reruns on every
        // scroll callback, using the page at the left edge as position, and the count, like and
        // menu click listeners are replaced each time.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                photo = data.get(position);

                if (photo.isLiked()) {
                    imgLike.setImageResource(R.drawable.ic_selected_like);
                } else {
                    imgLike.setImageResource(R.drawable.ic_like);
                }

                // Shows the menu button when the signed-in user's id equals the photo's owner id.
                if (App.getUser_2().getId() == photo.getUserId()) {
                    photoMenu.setVisibility(View.VISIBLE);
                }

                txtLikeCount.setText(String.format(activity.getString(R.string.photo_detail_liked), photo.getLikeCount()));

                txtLikeCount.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        // Reads the photo field at click time, so it opens the page last reported
                        // by the scroll callback.
                        NavigationUtil.goFollow(activity, photo.getId(), 1002);
                    }
                });

                String title = StringEscapeUtils.unescapeJava(photo.getTitle());
                CustomTextView txtTitle = dialog.findViewById(R.id.txt_photo_name);
                txtTitle.setText(title);

                imgLike.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        final RouteImageEntity clickedPhoto = photo;
                        // Updates the icon and count on screen before the request is sent; the
                        // entity itself is left unchanged for now. For example, an unliked photo
                        // with 4 likes shows 5 right away.
                        if (!photo.isLiked()) {
                            imgLike.setImageResource(R.drawable.ic_selected_like);
                            txtLikeCount.setText(String.format(activity.getString(R.string.photo_detail_liked), photo.getLikeCount() + 1));
                        } else {
                            imgLike.setImageResource(R.drawable.ic_like);
                            txtLikeCount.setText(String.format(activity.getString(R.string.photo_detail_liked), photo.getLikeCount() - 1));
                        }

                        PhotoLikeRequest request = new PhotoLikeRequest();
                        // Requests the opposite of the current state. isLiked() still returns the
                        // old value at this point because only onSuccess flips it.
                        request.setLike(!photo.isLiked());
                        request.setPhotoId(photo.getId());
                        VolleyRequests.likePhoto(activity, request, new ResponseListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean response) {
                                if (!clickedPhoto.isLiked()) {
                                    // This updates the photo that was clicked, even if the pager
                                    // has moved on by the time the response arrives.
                                    clickedPhoto.setLikeCount(clickedPhoto.getLikeCount() + 1);
                                } else {
                                    clickedPhoto.setLikeCount(clickedPhoto.getLikeCount() - 1);
                                }

                                // Flipped after the count change so that the branch above reads
                                // the state from before the click.
                                clickedPhoto.setLiked(!clickedPhoto.isLiked());
                            }

                            @Override
                            public void onError(@Nullable String message) {
                                // An error string of "100" passes the same view back to onClick,
                                // which reapplies the screen change and resends the request. Any
                                // other error resets the count text from the photo field's stored
                                // count, which was never changed.
                                if (message != null && "100".equals(message)) {
                                    onClick(v);
                                } else {
                                    txtLikeCount.setText(String.format(activity.getString(R.string.photo_detail_liked), photo.getLikeCount()));
                                }
                            }
                        });
                    }
                });

                photoMenu.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        PopupMenu popup = new PopupMenu(activity, v);

                        // The menu content is chosen when the button is clicked: owners get
                        // my_photo_menu with its delete item, and everyone else gets photo_menu.
                        if (App.getUser_2().getId() == photo.getUserId()) {
                            popup.inflate(R.menu.my_photo_menu);

                            popup.setOnMenuItemClickListener(item -> {
                                switch (item.getItemId()) {
                                    case R.id.menu_delete:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle(R.string.delete_photo);
                                        builder.setMessage(R.string.are_you_sure_delete_photo);
                                        builder.setNegativeButton(R.string.no, (dialog, which) -> {
                                        });
                                        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                                            // The tag set at the end of onPageScrolled gives the
                                            // page index. That index picks the entity for the
                                            // server call first and then the view to drop, so data
                                            // is read before removeView changes the pages.
                                            deletePhoto(String.valueOf(data.get((int) v.getTag()).getId()));
                                            removeView(adapter.getViews().get((int) v.getTag()));
                                        });
                                        builder.show();
                                        break;
                                }
                                return false;
                            });

                        } else {
                            popup.inflate(R.menu.photo_menu);

                            popup.setOnMenuItemClickListener(item -> {
                                switch (item.getItemId()) {

                                }
                                return false;
                            });
                        }

                        popup.show();
                    }
                });

                // Stored on the menu button so that the delete handler knows which page the menu
                // was opened from.
                photoMenu.setTag(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs on every dismissal, whether it comes from Back, the back button, or removeView
        // leaving no pages.
        dialog.setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });

        dialog.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Removes one page and moves to a neighbour. It takes the index that adapter.removeView
     * returns, and if that index now equals the count, it steps back one. For example, with four
     * photos, an index of 3 after removal meets a count of 3, so page 2 is shown. When no pages
     * remain, the dialog closes.
     */
    private void removeView(View view) {
        int position = 0;
        position = adapter.removeView(viewPager, view);
        if (position == adapter.getCount()) position--;
        viewPager.setCurrentItem(position);
        if (adapter.getCount() == 0)
            dialog.dismiss();
    }

    /**
     * Asks the adapter for the view at the pager's current index.
     */
    public View getCurrentPage() {
        return adapter.getView(viewPager.getCurrentItem());
    }

    public DismissListener getDismissListener() {
        return dismissListener;
    }

    /**
     * Smooth-scrolls to the index the adapter reports for the given view.
     */
    public void setCurrentPage(View view) {
        viewPager.setCurrentItem(adapter.getItemPosition(view), true);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Does nothing when FragmentUtil reports the activity as down. Otherwise it shows the dialog
     * and then stretches the window to fill the screen in both directions.
     */
    public void show() {
        if (FragmentUtil.isActivityDown(activity)) return;
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
