/*
 * Builds image-only ViewPager pages for imageList and reports taps to a PhotoTouchListener,
 * leaving the host to move its own bars. Each page loads its photo through Glide into a zoomable
 * view. Single taps flip a visibility flag shared by all pages, and double taps set it from the
 * zoom level; both pass the display height to the listener. The views list is kept aligned with
 * imageList by position: instantiateItem fills the slot for its position, destroyItem empties it,
 * and removeView deletes the same index from both lists before reattaching the adapter so the
 * pager rebuilds.
 */
package com.melvolin.celebi.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.melvolin.celebi.R;
import com.melvolin.celebi.models.RouteImageEntity;
import com.melvolin.celebi.ui.views.MultiTouchImageView;

import java.util.ArrayList;

public class PhotoGalleryPagerAdapter2 extends PagerAdapter {
    private Dialog dialog;
    private String title;
    /**
     * Tracks which call was last made to the listener, shared across all pages.
     */
    private boolean isVisible = true;
    /**
     * One slot per pager position, holding null for positions not yet built or already destroyed.
     */
    private ArrayList<View> views = new ArrayList<>();
    private ArrayList<RouteImageEntity> imageList;
    private Activity activity;
    /**
     * Receives show and hide calls, with the display height in pixels from Display.getSize.
     */
    private PhotoTouchListener listener;

    public PhotoGalleryPagerAdapter2(Activity activity,
                                     Dialog dialog,
                                     ArrayList<RouteImageEntity> imageList,
                                     PhotoTouchListener listener) {
        this.imageList = imageList;
        this.listener = listener;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_gallery_pager2, container, false);
        // With no list, the page is returned unbound and is never added to the container.
        if (imageList == null) {
            return view;
        } else {
            final MultiTouchImageView imageView = view.findViewById(R.id.img_detail_image);
            final CircularProgressView progressBar = view.findViewById(R.id.progress_bar);
            imageView.setOnDoubleTapListener(new
                                                     GestureDetector.OnDoubleTapListener() {
                                                         @Override
                                                         public boolean onSingleTapConfirmed(MotionEvent e) {
                                                             WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                                                             Display display = wm.getDefaultDisplay();
                                                             Point size = new Point();
                                                             display.getSize(size);
                                                             int height = size.y;
                                                             // Single taps alternate the calls: when visible,
                                                             // onInvisibleMenu is called; when hidden,
                                                             // onVisibleMenu is called.
                                                             if (isVisible) {
                                                                 listener.onInvisibleMenu(height);
                                                                 isVisible = false;
                                                             } else {
                                                                 listener.onVisibleMenu(height);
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
                                                             // A zoom of exactly 3.0f asks the host to show the
                                                             // bars; any other zoom asks it to hide them.
                                                             if (imageView.getCurrentZoom() == 3.0f) {
                                                                 listener.onVisibleMenu(height);
                                                                 isVisible = true;
                                                                 return false;
                                                             } else {
                                                                 listener.onInvisibleMenu(height);
                                                                 isVisible = false;
                                                             }
                                                             return false;
                                                         }

                                                         @Override
                                                         public boolean onDoubleTapEvent(MotionEvent e) {
                                                             return false;
                                                         }
                                                     }
            );
            SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // A half-size thumbnail and then the full image can both arrive here. Each one
                    // hides the spinner, shows the drawable and resets the zoom to 1.0.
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
            // Each page is stored at its own position, so indexes in "views" match indexes in
            // imageList.
            while (views.size() <= position) {
                views.add(null);
            }
            // For example, building position 2 first pads an empty list to [null, null] and then
            // sets slot 2, giving three entries.
            views.set(position, view);
            container.addView(view);
            return view;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The slot is cleared only if it still holds this page, so a newer page already stored at
        // that position is kept. A position past the end is ignored.
        if (position < views.size() && views.get(position) == object) {
            views.set(position, null);
        }
    }

    /**
     * The host's side of tap handling; the height lets it place its bars relative to the bottom of
     * the display.
     */
    public interface PhotoTouchListener {
        void onVisibleMenu(int height);

        void onInvisibleMenu(int height);
    }

    /**
     * Remove a given view together with its image
     *
     * @param pager the ViewPager object
     * @param view  the view to be removed
     * @return the position the view was removed
     */
    public int removeView(ViewPager pager, View view) {
        // Gives -1 when the view is not in views. imageList.remove(-1) then throws after the
        // adapter has already been detached.
        int position = views.indexOf(view);
        // The adapter is detached and reattached so the pager rebuilds its pages
        // after the entry is removed.
        pager.setAdapter(null);
        // The image and the view are removed at the same index; the two lists line up by
        // position.
        imageList.remove(position);
        views.remove(position);
        pager.setAdapter(this);
        return position;
    }

    /**
     * Retrieve a view in the given position
     *
     * @param position the position of the intended view
     * @return the view in the given position
     */
    public View getView(int position) {
        // Can return null for a position whose page was never built or was destroyed; an index
        // past the end throws.
        return views.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // View does not override equals, so this matches by identity. For example, after
        // removeView drops index 1 from [A, B, C], C's page reports 1, and a page whose slot was
        // cleared reports POSITION_NONE.
        int index = views.indexOf(object);
        if (index == -1) {
            return POSITION_NONE;
        } else {
            return index;
        }
    }

    public ArrayList<View> getViews() {
        // Returns the live list itself, null slots included, so a caller that changes it changes
        // the adapter's slots.
        return views;
    }
}
