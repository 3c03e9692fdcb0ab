/*
 * Shows a level-up popup for a LevelEntity in a badge-themed dialog that is sized to most of the
 * screen and scaled in with animations. init() sizes the popup and starts the entry animations.
 * When a level is given and the activity is still alive, init() also fills in the level name and
 * makes a tap on the popup close it. A tap goes through dismiss(), which plays the exit animation
 * and only dismisses the dialog when that animation ends. Back presses and outside touches close
 * the dialog directly.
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
import android.widget.RelativeLayout;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.LevelEntity;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class LevelDialog
{
    private Activity activity;
    private Dialog dialog;
    private boolean isEarned;
    /**
     * May be null; init() then skips the name and the tap-to-close wiring.
     */
    private final LevelEntity level;


    public LevelDialog(Activity activity, LevelEntity level) {
        this.activity = activity;
        this.level = level;
        init();
    }

    /**
     * The dialog is dismissed from the animation's end callback, so the exit animation finishes
     * before the window goes away.
     */
    private void animOut (@NonNull View root)
    {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_out);
        root.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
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

    private void dismiss()
    {
        // Animates only while the dialog is visible, so a call on a hidden dialog does nothing.
        if (dialog.isShowing())
        {
            View root = dialog.findViewById(R.id.popup);
            animOut(root);
        }
    }

    private void init() {

        dialog = new Dialog(activity, R.style.AppTheme_Dialog_Badge);
        dialog.setContentView(R.layout.dialog_level);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Popup takes 10/11 of the screen height below the status bar
        final View popupLayout = dialog.findViewById(R.id.popup_layout);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
        // Example: with heightPixels 1920 and a 72 px status bar, (1920 - 72) * 10 / 11 = 18480 /
        // 11 = 1680 px. Multiplying before the integer division keeps the result from losing
        // precision.
        layoutParams.height = ((activity.getResources().getDisplayMetrics().heightPixels - SupportUtil.getStatusBarHeight(activity)) * 10) / 11;
        // The top margin equals the status bar height, so the popup starts just below the bar.
        layoutParams.setMargins(0, SupportUtil.getStatusBarHeight(activity), 0, 0);
        popupLayout.setLayoutParams(layoutParams);

        // Scale Popup

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_in);
        popupLayout.startAnimation(animation);

        final View root = dialog.findViewById(R.id.popup);
        // popupLayout and root each get their own loaded instance of the entry animation.
        root.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_in));
        animation.setAnimationListener(new Animation.AnimationListener()
        {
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

        // With no level, the popup shows its layout defaults and has no tap-to-close listener;
        // back and outside touches still close it.
        if (level == null)
            return;

        if (FragmentUtil.isActivityDown(activity))
            return;

        CustomTextView badgeName = dialog.findViewById(R.id.badge_name);
        CustomTextView txtLevel = dialog.findViewById(R.id.txt_level);
        CustomTextView txtLevelPoint = dialog.findViewById(R.id.txt_level_point);

        // The level text and the level points each run their own entry animation on top of the
        // popup's.
        txtLevel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dialog_level_up_anim_in));
        txtLevelPoint.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dialog_level_point_anim_in));

        root.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v)
            {
                dismiss();

            }
        });

        // The badge name is replaced only when the level has a non-empty name; otherwise the
        // layout's text stays.
        if (!ValidationUtil.isEmpty(level.getLevelName()))
        {
            badgeName.setText(level.getLevelName());
        }
    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

    /**
     * The listener runs for any dismissal: after the exit animation, a back press or an outside
     * touch.
     */
    public void setOnDismissListener (DialogInterface.OnDismissListener listener)
    {
        if (dialog != null)
        {
            dialog.setOnDismissListener(listener);
        }
    }

    public void show()
    {
        if (FragmentUtil.isActivityDown(activity))
            return;

        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        // Unlike the width-only dialogs, this window fills the screen in both directions so the
        // popup's computed height has room.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

}
