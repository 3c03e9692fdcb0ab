/*
 * Shows a full-screen, non-cancelable popup with an icon, a message and a confirm button, where
 * the icon and message are given as resource ids. init builds the dialog and starts the entry
 * animation on the popup views. The confirm button runs dismiss, which plays an exit animation on
 * both views and closes the dialog only when the layout view's animation ends. A listener set
 * through setOnDismissListener therefore fires after the exit animation rather than at the tap.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;

public class DialogWithImage {
    private Dialog dialog;
    private Activity activity;
    /**
     * Drawable resource id passed to setImageResource.
     */
    private int icon;
    /**
     * String resource id passed to setText.
     */
    private int message;

    public DialogWithImage(Activity activity, int icon, int message) {
        this.activity = activity;
        this.icon = icon;
        this.message = message;
        init();
    }

    /**
     * Both views use the same exit animation resource, but only the layout view's animation
     * carries a listener, so its end decides when the dialog really closes.
     */
    private void animOut(@NonNull final View popupView, @NonNull final View popupLayoutView) {
        Animation popupViewAnimFadeOut = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_out);
        popupView.startAnimation(popupViewAnimFadeOut);

        Animation popupLayoutViewAnimFadeOut = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_out);
        popupLayoutView.startAnimation(popupLayoutViewAnimFadeOut);
        popupLayoutViewAnimFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Does nothing once the dialog is no longer showing; while it is showing, it finds the two
     * animated views and plays the exit.
     */
    private void dismiss() {
        if (dialog.isShowing()) {
            View popupView = dialog.findViewById(R.id.popup);
            View popupLayoutView = dialog.findViewById(R.id.popup_layout);

            animOut(popupView, popupLayoutView);
        }
    }

    private void init() {
        dialog = new Dialog(activity, R.style.AppTheme_Dialog_Badge);
        dialog.setContentView(R.layout.dialog_with_image);
        // Neither an outside touch nor a back press closes the popup, which leaves the confirm
        // button as the way out that the user sees.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View popUpLayoutView = dialog.findViewById(R.id.popup_layout);
        // The entry animations are started here, before show is called.
        Animation fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_in);
        popUpLayoutView.startAnimation(fadeOutAnim);
        View popupView = dialog.findViewById(R.id.popup);
        Animation popupViewFadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_in);
        popupView.startAnimation(popupViewFadeOutAnim);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // When the activity is down, init stops here and leaves the icon, the message and the
        // button listener unset.
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        ImageView imgIcon = dialog.findViewById(R.id.icon);
        Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
        CustomTextView tvLabel = dialog.findViewById(R.id.info);
        btnConfirm.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
        imgIcon.setImageResource(icon);
        tvLabel.setText(message);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void show() {
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        // Set after show so the window fills the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
