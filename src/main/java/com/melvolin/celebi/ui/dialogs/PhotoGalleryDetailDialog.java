/*
 * Shows a list of route photos in a full-screen swipeable pager, opened at a given page. The
 * constructor builds the dialog and adapter, and show() displays it. The adapter is given a
 * callback into removeView, so a page removed from within the adapter also moves the pager, and
 * the dialog closes when no pages remain. An optional DismissListener, which may be set at any
 * time before dismissal, is notified when the dialog closes.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melvolin.celebi.R;
import com.melvolin.celebi.models.RouteImageEntity;
import com.melvolin.celebi.ui.adapters.PhotoGalleryPagerAdapter;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;

import java.util.ArrayList;

public class PhotoGalleryDetailDialog {
    private static final String TAG = PhotoGalleryDetailDialog.class.toString();

    private ViewPager viewPager;
    private PhotoGalleryPagerAdapter adapter;
    private Activity activity;
    private Dialog dialog;
    private DismissListener dismissListener;
    private int page;
    private ArrayList<RouteImageEntity> data;

    private String title;

    public PhotoGalleryDetailDialog(Activity activity, ArrayList<RouteImageEntity> data, int page) {
        this.activity = activity;
        this.page = page;
        this.data = data;
        init();
    }

    private void init() {
        dialog = new Dialog(activity, R.style.Dialog_FullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo_gallery_detail);
        dialog.setCancelable(true);

        // The lambda routes the adapter's removal requests to removeView below.
        adapter = new PhotoGalleryPagerAdapter(activity, dialog, data,view-> PhotoGalleryDetailDialog.this.removeView(view));
        FirebaseLogUtil.event("photo_detail_clicked");
        viewPager = dialog.findViewById(R.id.container);
        // Keeps up to three pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(page);
        dialog.setOnDismissListener((dialogInterface)->{
            if (dismissListener != null)
                dismissListener.onDismiss();
        });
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
     * Lets the adapter remove the view and return its index, then keeps the pager in range:
     * removing index 2 of 3 pages leaves 2, so the index equals the count and the pager moves to
     * 1. With no pages left the dialog is dismissed.
     */
    public void removeView(View view) {
        int position = adapter.removeView(viewPager, view);
        position = position == adapter.getCount() ? position - 1 : position;
        viewPager.setCurrentItem(position);
        if(adapter.getCount() == 0){
            dialog.dismiss();
        }
    }

    public void setCurrentPage(View v) {
        viewPager.setCurrentItem(adapter.getItemPosition(v), true);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Skipped when the activity is reported down; the window is sized to fill the screen after
     * showing.
     */
    public void show() {

        if(FragmentUtil.isActivityDown(activity)){
            return;
        }

        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    }

    public interface DismissListener{
        void onDismiss();
    }
}
