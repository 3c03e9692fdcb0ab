/*
 * Builds a full-screen dialog that shows one badge's icon, title and, once earned, its
 * description, and animates in and out. Each constructor calls init, which creates the dialog,
 * sizes and animates the popup, then fills in the badge views. The caller then calls show to
 * display it. A tap on the popup layout goes through dismiss and animOut, which plays the exit
 * animation and closes the dialog only once that animation ends.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.BadgeEntity;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class BadgeDialog {

    private Activity activity;
    /**
     * Drawable shown as the badge icon when present; when it is null, the image is loaded from the
     * badge's URL instead.
     */
    private Drawable bitmap;
    private Dialog dialog;
    private final BadgeEntity badge;
    private boolean isEarned;

    public BadgeDialog(Activity activity, BadgeEntity badge, Drawable bitmap, boolean isEarned) {
        this.activity = activity;
        this.badge = badge;
        this.isEarned = isEarned;
        this.bitmap = bitmap;
        init();
    }

    /**
     * Leaves bitmap null, so init falls back to loading the icon from the badge's image URL.
     */
    public BadgeDialog(Activity activity, BadgeEntity badge, boolean isEarned) {
        this.activity = activity;
        this.badge = badge;
        this.isEarned = isEarned;
        init();
    }

    /**
     * Each view gets its own Animation instance because an animation runs on one view at a time.
     * Only the layout's animation has a listener, so the dialog closes when the layout's exit
     * finishes.
     */
    private void animOut(@NonNull View popupView, @NonNull View popupLayoutView) {
        Animation animationPopup = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_out);
        popupView.startAnimation(animationPopup);

        Animation animationLayout = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_out);
        popupLayoutView.startAnimation(animationLayout);
        animationLayout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Plays the exit animation only while the dialog is showing, which avoids animating views of a
     * dialog that is already closed.
     */
    private void dismiss() {
        if(dialog.isShowing()) {
            animOut(dialog.findViewById(R.id.popup), dialog.findViewById(R.id.popup_layout));
        }
    }

    private void init() {
        dialog = new Dialog(activity, R.style.AppTheme_Dialog_Badge);
        dialog.setContentView(R.layout.dialog_badge);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        View popupLayout = dialog.findViewById(R.id.popup_layout);
        //Set the height of popup
        RelativeLayout.LayoutParams popupLayoutParams = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
        // The popup gets ten elevenths of the screen height below the status bar. For example,
        // 2200 px screen height minus a 100 px status bar gives 2100, then 21000, then 1909 after
        // integer division.
        popupLayoutParams.height = activity.getResources().getDisplayMetrics().heightPixels - SupportUtil.getStatusBarHeight(activity);
        // Multiplying before dividing keeps the integer result as exact as possible; dividing by
        // 11 first would truncate earlier.
        popupLayoutParams.height *= 10;
        popupLayoutParams.height /= 11;
        popupLayout.setLayoutParams(popupLayoutParams);

        //Animation IN
        Animation animationLayout = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_in);
        popupLayout.startAnimation(animationLayout);
        Animation animationPopup = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_in);
        dialog.findViewById(R.id.popup).startAnimation(animationPopup);
        animationLayout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {}
        });
        // With no badge, or with the activity going away, the views stay empty and no tap listener
        // is attached, so only cancel or an outside touch closes the dialog.
        if(badge == null) return;

        boolean isDown = FragmentUtil.isActivityDown(activity);
        if(isDown) return;

        ImageView badgeIcon = dialog.findViewById(R.id.badge_icon);
        CustomTextView badgeName = dialog.findViewById(R.id.badge_name);
        CustomTextView badgeInfo = dialog.findViewById(R.id.badge_info);

        popupLayout.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                BadgeDialog.this.dismiss();
            }
        });

        if (bitmap != null) {
            badgeIcon.setImageDrawable(bitmap);
        } else {
            if (!ValidationUtil.isEmpty(badge.getImageUrl()))
                Glide.with(activity).load(badge.getImageUrl()).into(badgeIcon);
        }
        if (!ValidationUtil.isEmpty(badge.getTitle()))
            badgeName.setText(badge.getTitle());
        // For unearned badges the info text is cleared. For earned ones with an empty description,
        // init returns and the layout's default text stays in place.
        if (isEarned) {
            if (ValidationUtil.isEmpty(badge.getDescription())) return;
            badgeInfo.setText(SupportUtil.fromHtml(badge.getDescription()));
        } else {
            badgeInfo.setText("");
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null)
            dialog.setOnDismissListener(listener);
    }


    /**
     * Skips showing when the activity is going away. The window is stretched to full screen after
     * show, once the window has been set up.
     */
    public void show() {
        boolean isDown = FragmentUtil.isActivityDown(activity);
        if(isDown) return;
        dialog.show();
        assert (dialog.getWindow() != null);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
