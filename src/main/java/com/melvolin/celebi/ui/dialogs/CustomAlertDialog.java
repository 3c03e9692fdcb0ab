/*
 * Wraps a plain Dialog with a title, a message and two buttons, all built in the constructor so
 * the text setters work before or after show. Each button first calls the matching
 * AlertDialogListener method and then dismisses. Because the dialog is cancelable and no cancel
 * listener is set, a back press or an outside touch closes it without calling either method.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.views.CustomButton;
import com.melvolin.celebi.ui.views.CustomTextView;

public class CustomAlertDialog {
    public interface AlertDialogListener {
        void onPositive();
        void onNegative();
    }

    private Dialog dialog;
    private Context context;
    // Listener
    private AlertDialogListener listener;
    private CustomTextView dialogTitle, dialogContent;
    private CustomButton positiveButton, negativeButton;

    public CustomAlertDialog(Context context, AlertDialogListener listener) {
        this.context = context;
        this.listener = listener;
        init();
    }

    /**
     * Inflates the layout and looks up the views; the setters depend on these fields, which is why
     * the constructor runs this first.
     */
    private void init() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(true);
        dialogTitle = dialog.findViewById(R.id.txt_dialog_title);
        dialogContent = dialog.findViewById(R.id.txt_dialog_content);
        negativeButton = dialog.findViewById(R.id.btn_dialog_negative);
        positiveButton = dialog.findViewById(R.id.btn_dialog_positive);

        negativeButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                listener.onNegative();
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                listener.onPositive();
                dialog.dismiss();
            }
        });
    }

    public void setContent(String content) {
        dialogContent.setText(content);
    }

    public void setNegativeButton(String negativeTxt) {
        negativeButton.setText(negativeTxt);
    }

    /**
     * GONE removes the title from the layout so it takes no space, rather than leaving an empty
     * title row.
     */
    public void setNoTitle() {
        dialogTitle.setVisibility(View.GONE);
    }

    public void setPositiveButton(String positiveTxt) {
        positiveButton.setText(positiveTxt);
    }

    public void setTitle(String title) {
        dialogTitle.setText(title);
    }

    /**
     * Does nothing when no context was given; otherwise shows the dialog that init built.
     */
    public void show() {
        if (context == null) {
            return;
        }
        dialog.show();
    }


}
