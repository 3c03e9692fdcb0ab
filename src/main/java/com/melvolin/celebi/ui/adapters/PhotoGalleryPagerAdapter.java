/*
 * Builds full-screen photo pages for a ViewPager from imageList, binding one RouteImageEntity per
 * page to its image, title, like count, like button and an owner-only delete menu. Likes and
 * deletes go out through VolleyRequests: a like changes the shown icon and count at once but
 * changes the entity only on success, while a delete removes the entity from imageList, calls
 * notifyDataSetChanged and hands the page to DeletePageListener. getCount and getItemPosition both
 * read imageList, while the views list only grows as pages are built and shrinks only through the
 * removeView methods. A single isVisible flag is shared by every page, so hiding the bars on one
 * page means the next single tap on any page shows them.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SupportUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Full-screen pager for route photos, with a toolbar and a bottom tab on each page. The list
 * "views" holds the pages in the order they were built. getItemPosition reads its positions from
 * imageList, using the item kept in each page's tag.
 */
public class PhotoGalleryPagerAdapter extends PagerAdapter {
    /**
     * The dialog that hosts the pager; the back icon on each page dismisses it.
     */
    private Dialog dialog;
    private String title;
    /**
     * Whether the toolbar and bottom tab are shown. There is one flag for all pages: single taps
     * on any page flip it and double taps set it.
     */
    private boolean isVisible = true;
    /**
     * Grows by one on every instantiateItem and is not touched by destroyItem, so a page rebuilt
     * after scrolling away is listed again. Indexes here are therefore not pager positions.
     */
    private ArrayList<View> views = new ArrayList<>();
    private ArrayList<RouteImageEntity> imageList;
    private Activity activity;
    /**
     * Told about the page whose photo was deleted, after imageList and the pager have already been
     * updated.
     */
    private DeletePageListener listener;
    private ImageView menu;

    public PhotoGalleryPagerAdapter(Activity activity,
                                    Dialog dialog,
                                    ArrayList<RouteImageEntity> imageList,
                                    DeletePageListener listener) {
        this.imageList = imageList;
        this.listener = listener;
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * Sends the delete request for photoId without waiting for its result. Success is ignored. An
     * error message of exactly "100" makes the method call itself with the same id, and any other
     * error is dropped.
     */
    private void deletePhoto(String photoId) {
        VolleyRequests.deleteImage(activity, photoId, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {

            }

            @Override
            public void onError(String message) {
                if (message != null && "100".equals(message)) {
                    deletePhoto(photoId);
                    return;
                }
            }
        });
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // The page count follows imageList, so adding or removing entries in views alone does not
        // change it.
        return imageList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The layout is inflated without attaching it, and the page is added to the container
        // explicitly near the end of this method.
        View view = activity.getLayoutInflater().inflate(R.layout.item_gallery_pager, container, false);
        final RelativeLayout toolbar = view.findViewById(R.id.ly_toolbar);
        // On KitKat and later the toolbar gets a top margin equal to the status bar height. This
        // is the same y that the single-tap handler animates it back to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int statusBar = SupportUtil.getStatusBarHeight(activity);
            params.setMargins(0, statusBar, 0, 0);
            toolbar.setLayoutParams(params);
        }
        // With no list, the page is returned unbound and is never added to the container.
        if (imageList == null) {
            return view;
        } else {
            final RouteImageEntity routeImage = imageList.get(position);
            final LinearLayout bottomTab = view.findViewById(R.id.bottom_tab);
            final CustomTextView tagView = view.findViewById(R.id.txt_tag);
            final MultiTouchImageView imageView = view.findViewById(R.id.img_detail_image);
            final CircularProgressView progressBar = view.findViewById(R.id.progress_bar);
            final ImageView likeButton = view.findViewById(R.id.img_like);
            // "menu" is a field, so it always points at the menu icon of the page built last. Each
            // page's own listener still works, because that listener uses its own view and
            // item.
            menu = view.findViewById(R.id.img_menu);
            menu.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    PopupMenu popup = new PopupMenu(activity, v);
                    // The menu with delete is shown only when the current user's id equals the
                    // photo's user id. Other users get photo_menu, and its item clicks do nothing.
                    if (App.getUser_2().getId() == routeImage.getUserId()) {
                        popup.inflate(R.menu.my_photo_menu);
                        popup.setOnMenuItemClickListener(item -> {
                            if (item.getItemId() == R.id.menu_delete) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(R.string.delete_photo);
                                builder.setMessage(R.string.are_you_sure_delete_photo);
                                builder.setNegativeButton(R.string.no, (dialog, which) -> {

                                });
                                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                                    // The request is not awaited, so the page is removed locally
                                    // whatever the server answers.
                                    deletePhoto(String.valueOf(routeImage.getId()));
                                    // The item itself is removed, so earlier deletes do not
                                    // change which photo goes.
                                    imageList.remove(routeImage);
                                    // This makes the pager call getItemPosition, which now returns
                                    // POSITION_NONE for this page because its entity is gone from
                                    // imageList.
                                    notifyDataSetChanged();
                                    // The page built for this item is the one reported.
                                    listener.onDeletePage(view);
                                });
                                builder.show();
                            }
                            return false;
                        });
                    } else {
                        popup.inflate(R.menu.photo_menu);
                        popup.setOnMenuItemClickListener(item -> {
                            item.getItemId();
                            return false;
                        });
                    }

                    popup.show();
                }
            });

            // The icon is only changed for liked photos; otherwise it keeps the image set in the
            // layout.
            if (routeImage.isLiked()) {
                likeButton.setImageResource(R.drawable.ic_selected_like);
            }

            // The menu icon is made visible only for the owner; for anyone else it keeps its
            // inflated visibility.
            if (App.getUser_2().getId() == routeImage.getUserId()) {
                menu.setVisibility(View.VISIBLE);
            }

            // unescapeJava turns Java escape sequences in the title, such as a backslash-u code,
            // into the characters they stand for before the title is shown.
            String photoName = StringEscapeUtils.unescapeJava(routeImage.getTitle());
            CustomTextView nameView = view.findViewById(R.id.txt_photo_name);
            nameView.setText(photoName);

            final CustomTextView likeCountView = view.findViewById(R.id.txt_like_count);
            // photo_detail_liked is used as a format string, with the stored like count as its
            // argument.
            likeCountView.setText(String.format(activity.getString(R.string.photo_detail_liked), routeImage.getLikeCount()));
            likeCountView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    NavigationUtil.goFollow(activity, routeImage.getId(), 1002);
                }
            });

            view.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    dialog.dismiss();
                }
            });
            // The icon and count text switch at once, based on the stored state; the entity itself
            // changes only in onSuccess. For example, an unliked photo with 4 likes shows 5 and
            // sends like=true, and on success the entity becomes liked with 5.
            likeButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (!routeImage.isLiked()) {
                        likeButton.setImageResource(R.drawable.ic_selected_like);
                        likeCountView.setText(String.format(activity.getString(R.string.photo_detail_liked), routeImage.getLikeCount() + 1));
                    } else {
                        likeButton.setImageResource(R.drawable.ic_like);
                        likeCountView.setText(String.format(activity.getString(R.string.photo_detail_liked), routeImage.getLikeCount() - 1));
                    }
                    PhotoLikeRequest request = new PhotoLikeRequest();
                    // The entity has not changed yet, so negating isLiked gives the new state
                    // being requested.
                    request.setLike(!routeImage.isLiked());
                    request.setPhotoId(routeImage.getId());
                    VolleyRequests.likePhoto(activity, request, new ResponseListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                            // isLiked still holds the old state here, so this branch matches the
                            // one taken on click: +1 when the photo was not liked, -1 when it was.
                            if (!routeImage.isLiked()) {
                                routeImage.setLikeCount(routeImage.getLikeCount() + 1);
                            } else {
                                routeImage.setLikeCount(routeImage.getLikeCount() - 1);
                            }
                            routeImage.setLiked(!routeImage.isLiked());
                            // The entity is still in imageList, so getItemPosition keeps this page
                            // after the refresh.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(@Nullable String message) {
                            // A message of exactly "100" passes the same view back to this
                            // listener's onClick. Any other error resets the count text to the
                            // stored count.
                            if (message != null && "100".equals(message)) {
                                onClick(v);
                                return;
                            }
                            likeCountView.setText(String.format(activity.getString(R.string.photo_detail_liked), routeImage.getLikeCount()));
                        }
                    });
                }
            });

            imageView.setOnDoubleTapListener(new
                                                     GestureDetector.OnDoubleTapListener() {
                                                         @Override
                                                         public boolean onSingleTapConfirmed(MotionEvent e) {
                                                             // The bars slide over 150 ms. Hiding moves the
                                                             // toolbar to minus toolbar_height and the tab to the
                                                             // display height, just past the bottom. Showing
                                                             // moves the toolbar below the status bar and the tab
                                                             // to height minus photo_detail_bottom_height. For
                                                             // example, a 1920 px display and a 144.5 px
                                                             // dimension put the tab at 1920 - 144 = 1776.
                                                             float margin = activity.getResources().getDimension(R.dimen.photo_detail_bottom_height);
                                                             WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                                                             Display display = wm.getDefaultDisplay();
                                                             Point size = new Point();
                                                             display.getSize(size);
                                                             int height = size.y;
                                                             if (isVisible) {
                                                                 toolbar.animate().y(-activity.getResources().getDimension(R.dimen.toolbar_height)).setDuration(150).start();
                                                                 bottomTab.animate().y(height).setDuration(150).start();
                                                                 isVisible = false;
                                                             } else {
                                                                 toolbar.animate().y(SupportUtil.getStatusBarHeight(activity)).setDuration(150).start();
                                                                 bottomTab.animate().y(height - (int) margin).setDuration(150).start();
                                                                 isVisible = true;
                                                             }
                                                             return false;
                                                         }

                                                         @Override
                                                         public boolean onDoubleTap(MotionEvent e) {
                                                             WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                                                             Display display = wm.getDefaultDisplay();
                                                             Point size = new Point();
                                                             display.getSize(size);
                                                             int height = size.y;
                                                             float margin = activity.getResources().getDimension(R.dimen.photo_detail_bottom_height);
                                                             // Only a zoom of exactly 3.0f shows the bars; any
                                                             // other zoom hides them. isVisible is set to match
                                                             // in both cases, so the next single tap toggles from
                                                             // there.
                                                             if (imageView.getCurrentZoom() == 3.0f) {
                                                                 toolbar.animate().y(SupportUtil.getStatusBarHeight(activity)).setDuration(150).start();
                                                                 bottomTab.animate().y(height - (int) margin).setDuration(150).start();
                                                                 isVisible = true;
                                                                 return false;
                                                             }
                                                             toolbar.animate().y(-activity.getResources().getDimension(R.dimen.toolbar_height)).setDuration(150).start();
                                                             bottomTab.animate().y(height).setDuration(150).start();
                                                             isVisible = false;
                                                             return false;
                                                         }

                                                         @Override
                                                         public boolean onDoubleTapEvent(MotionEvent e) {
                                                             return false;
                                                         }
                                                     });
            SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // With thumbnail(0.5f), Glide can deliver a half-size version before the full
                    // image. Each delivery hides the spinner, shows the drawable and resets the
                    // zoom to 1.0.
                    if (progressBar != null && imageView != null) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageDrawable(resource);
                        imageView.setZoom(1.0f);
                    }
                }
            };
            Glide.with(activity)
                    .load(imageList.get(position).getImageUrl())
                    .thumbnail(0.5f)
                    .into(simpleTarget);
            // The menu's tag is the position at build time, while the page's tag holds the entity
            // that getItemPosition looks up.
            menu.setTag(position);
            view.setTag(routeImage);
            views.add(view);
            container.addView(view);
            return view;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page leaves the container only; views keeps its entry.
        container.removeView((View) object);
    }

    /**
     * Implemented by the host to react to a deletion. It receives the page view that was built for
     * the removed photo.
     */
    public interface DeletePageListener {
        void onDeletePage(View deletedView);
    }

    /**
     * Add a new view to the list of views
     *
     * @param v a View
     * @return the position the view was added
     */
    public int addView(View v) {
        // Appends to the end of views only; neither imageList nor getCount changes.
        return addView(v, views.size());
    }

    /**
     * Add a new view to the list of views
     *
     * @param v        a View
     * @param position the position to insert the view at
     * @return the position the view was added
     */
    public int addView(View v, int position) {
        // ArrayList.add throws unless position is between 0 and the current size, inclusive.
        views.add(position, v);
        return position;
    }

    /**
     * Remove a view at the given position
     *
     * @param pager    the ViewPager object
     * @param position the position to be removed
     * @return the position the view was removed
     */
    public int removeView(ViewPager pager, int position) {
        // The adapter is detached and reattached so the pager rebuilds its pages
        // after the view is removed from the list.
        pager.setAdapter(null);
        // Removes by index from views only. imageList is untouched, so the page count stays the
        // same.
        views.remove(position);
        pager.setAdapter(this);

        return position;
    }

    /**
     * Remove a given view
     *
     * @param pager the ViewPager object
     * @param view  the view to be removed
     * @return the position the view was removed
     */
    public int removeView(ViewPager pager, View view) {
        // The item is already gone from imageList, and notifyDataSetChanged left the pager on the
        // page that took its place, so that page is the position returned.
        int position = pager.getCurrentItem();
        // indexOf finds the first entry for this page in build order. A view that is not in views
        // gives -1, and the removal then throws after the adapter has already been detached.
        removeView(pager, views.indexOf(view));
        return position;
    }

    /**
     * Retrieve a view in the given position
     *
     * @param position the position of the intended view
     * @return the view in the given position
     */
    public View getView(int position) {
        // Indexes the build-order list, which can hold several pages built for the same position.
        return views.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for pages whose item is no longer in imageList makes the pager
        // destroy them after notifyDataSetChanged.
        int index = imageList.indexOf(((View) object).getTag());
        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }
}
