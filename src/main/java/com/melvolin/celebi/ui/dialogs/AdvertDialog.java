/*
 * Builds and shows a non-cancelable popup for one AdvertEntity. init inflates the layout, sizes
 * the content panel and starts the entry animations. show fills the title, HTML text, image and
 * action button from the advert, then displays the dialog. Closing goes through dismiss, which
 * plays the exit animations and dismisses the Dialog only when the panel animation ends. The
 * constructor must run init first, since it creates the Dialog that show, dismiss and isShowing
 * use.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.AdvertEntity;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class AdvertDialog {

    /**
     * Not final because setActivity can replace it; init captured the constructor's activity when
     * it created the Dialog, while show, the button handler and the animations read this field
     * when they run.
     */
    private Activity activity;
    private final AdvertEntity advert;
    private Dialog dialog;
    /**
     * Copy returned by getOnDismissListener; the Dialog holds the reference that actually fires.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public AdvertDialog(Activity activity, AdvertEntity advert) {
        this.activity = activity;
        this.advert = advert;
        init();
    }

    private void animIn(View viewAlpha, View viewCustom) {
        viewAlpha.startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.dialog_alpha_anim_in));
        viewCustom.startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_in));
    }

    /**
     * Fades the backdrop and runs the panel exit animation; the Dialog is dismissed from
     * onAnimationEnd, so the panel stays on screen until its animation finishes.
     */
    private void animOut(View viewAlpha, View viewCustom) {
        viewAlpha.startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.dialog_alpha_anim_out));

        final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_out);
        viewCustom.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Animated close used by the close icon and the action button; when the Dialog is not showing,
     * nothing happens, so calls after dismissal do nothing.
     */
    private void dismiss() {
        if (dialog.isShowing()) {
            View viewA = dialog.findViewById(R.id.popup);
            View viewC = dialog.findViewById(R.id.popup_layout);
            animOut(viewA, viewC);
        }
    }

    private Activity getActivity() {
        return activity;
    }

    private void init() {
        dialog = new Dialog(activity, R.style.AppTheme_Dialog_Badge);
        dialog.setContentView(R.layout.dialog_advert);
        // With both cancel paths turned off, the user can leave only through the close icon or the
        // action button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Close handler that dismisses without animation; show replaces it with the animated
        // dismiss.
        dialog.findViewById(R.id.img_close).setOnClickListener(v -> dialog.dismiss());

        final View viewC = dialog.findViewById(R.id.popup_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewC.getLayoutParams();
        // Panel height is two thirds of the screen height minus the status bar, in integer
        // arithmetic: a 1920 px screen with a 72 px status bar gives (1920 - 72) * 2 / 3 = 1232
        // px.
        params.height = (activity.getResources().getDisplayMetrics().heightPixels -
                SupportUtil.getStatusBarHeight(activity)) * 2 / 3;
        viewC.setLayoutParams(params);
        // The entry animations start here at construction, on views of a Dialog that is not yet
        // shown.
        viewC.startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_in));
        dialog.findViewById(R.id.popup).startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.dialog_alpha_anim_in));
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the listener and passes it to the Dialog at once, so it fires on both the animated
     * and the plain dismiss.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        if (dialog != null) {
            dialog.setOnDismissListener(this.onDismissListener);
        }
    }

    public void show() {
        // Returns without showing anything when there is no advert or the activity is gone.
        if (advert == null) {
            return;
        }
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        CustomTextView txtTitle = dialog.findViewById(R.id.advert_title);
        // An empty field leaves its view as inflated; the advert text is rendered as HTML through
        // SupportUtil.fromHtml.
        if (!ValidationUtil.isEmpty(advert.getTitle())) {
            txtTitle.setText(advert.getTitle());
        }
        CustomTextView txtInfo = dialog.findViewById(R.id.advert_info);
        if (!ValidationUtil.isEmpty(advert.getText())) {
            txtInfo.setText(SupportUtil.fromHtml(advert.getText()));
        }
        ImageView imageView = dialog.findViewById(R.id.advert_image);
        if (!ValidationUtil.isEmpty(advert.getImage())) {
            Glide.with(activity).load(advert.getImage()).into(imageView);
        }
        // With a URL, the button opens it through an ACTION_VIEW intent and leaves the popup open;
        // without one, it closes the popup.
        dialog.findViewById(R.id.advert_btn).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (!ValidationUtil.isEmpty(advert.getAndroidUrl())) {
                    activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getAndroidUrl())));
                } else {
                    dismiss();
                }
            }
        });
        View btnPlay = dialog.findViewById(R.id.advert_btn_play);
        View btnOther = dialog.findViewById(R.id.advert_btn_other);
        CustomTextView txtBtn = dialog.findViewById(R.id.advert_btn_txt);
        // A URL containing play.google.com shows the Play variant of the button. Any other URL
        // shows the generic variant labelled view, and no URL shows the generic variant labelled
        // ok.
        if (!ValidationUtil.isEmpty(advert.getAndroidUrl())) {
            if (advert.getAndroidUrl().contains("play.google.com")) {
                btnPlay.setVisibility(View.VISIBLE);
                btnOther.setVisibility(View.GONE);
            } else {
                btnPlay.setVisibility(View.GONE);
                btnOther.setVisibility(View.VISIBLE);
                txtBtn.setText(activity.getString(R.string.view));
            }
        } else {
            btnPlay.setVisibility(View.GONE);
            btnOther.setVisibility(View.VISIBLE);
            txtBtn.setText(getActivity().getResources().getString(R.string.ok));
        }
        dialog.findViewById(R.id.img_close).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
        final View viewC = dialog.findViewById(R.id.popup_layout);
        dialog.show();
    }
}
