/*
 * Shows a cancelable action menu for a route and forwards the tapped action to the
 * SettingsRouteDialogListener given at construction. isOwner decides which actions are visible,
 * and isFavourite decides the label of the save action. Both are read once in init, so different
 * values need a new dialog. Each action calls the listener first and then dismisses the dialog.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;

public class SettingsRouteDialog {
    private static final String TAG = SettingsRouteDialog.class.toString();

    /**
     * The listener must not be null, because every action handler calls it directly.
     */
    public SettingsRouteDialog(Activity activity, boolean isOwner, boolean isFavourite, SettingsRouteDialogListener listener) {
        this.activity = activity;
        this.isOwner = isOwner;
        this.listener = listener;
        this.isFavourite = isFavourite;
        init();
    }

    private Dialog dialog;
    private Activity activity;
    private boolean isOwner;
    private boolean isFavourite;
    private SettingsRouteDialogListener listener;

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_route);
        dialog.setCancelable(true);

        // This code never changes the share action's visibility, so owners and non-owners get the
        // same share entry.
        CustomTextView share = dialog.findViewById(R.id.txt_share);
        CustomTextView edit = dialog.findViewById(R.id.txt_edit);
        CustomTextView save = dialog.findViewById(R.id.txt_save);
        CustomTextView delete = dialog.findViewById(R.id.txt_delete);
        CustomTextView report = dialog.findViewById(R.id.txt_report);

        share.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                listener.onShare();
                // dismiss runs after the listener returns, so the listener is called while the
                // dialog is still showing.
                dismiss();
            }
        });
        edit.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                listener.onEdit();
                dismiss();
            }
        });

        save.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                listener.onAddFavourite();
                dismiss();
            }
        });

        delete.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                listener.onDelete();
                dismiss();
            }
        });

        report.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                listener.onReport();
                dismiss();
            }
        });
        // owners can edit and delete, others can save and report
        if (isOwner) {
            edit.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            report.setVisibility(View.VISIBLE);
            // Both labels lead to the same onAddFavourite call, so the listener has to check the
            // favourite state itself.
            save.setText(isFavourite ? R.string.delete_from_my_favourite : R.string.add_my_favourite);
        }
    }

    /**
     * Public so that callers can close the menu themselves; it calls Dialog.dismiss directly
     * without checking isShowing.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Returns without showing when FragmentUtil reports the activity as down. Otherwise the window
     * is set to full width and wrap-content height after show().
     */
    public void show() {
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface SettingsRouteDialogListener {
        void onEdit();

        void onDelete();

        void onAddFavourite();

        void onShare();

        void onReport();
    }
}
