/*
 * Takes a subject and a description for a complaint, writes them into the ComplaintRequest the
 * caller supplied, and passes that same object to the listener. Back and taps outside cannot
 * cancel the dialog, so it closes only through the close icon or a successful save.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.requests.ComplaintRequest;
import com.melvolin.celebi.ui.views.CustomEditText;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class ReportDialog {

    private static final String TAG = ReportDialog.class.toString();

    private Dialog dialog;

    private Activity activity;

    private DialogListener listener;
    /**
     * Its subject and text are filled in on save and it is handed back through onPositive; no
     * other field of it is set here.
     */
    private ComplaintRequest request;

    public ReportDialog(Activity context, ComplaintRequest request, DialogListener listener) {
        this.activity = context;
        this.listener = listener;
        this.request = request;
        init();
    }

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final CustomEditText etTitle = dialog.findViewById(R.id.et_title);
        final CustomEditText etDescription = dialog.findViewById(R.id.et_description);

        // Closes the dialog without calling the listener.
        dialog.findViewById(R.id.img_close).setOnClickListener(view -> dialog.dismiss());

        dialog.findViewById(R.id.btn_save).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String content = etDescription.getText().toString();

                // The subject is checked first, and the description is checked only when the
                // subject is not empty, so each toast names the first empty field.
                if (ValidationUtil.isEmpty(etTitle.getText().toString())) {
                    Toast.makeText(activity, activity.getString(R.string.please_write_subject), Toast.LENGTH_SHORT).show();
                } else if (!ValidationUtil.isEmpty(content)) {
                    request.setSubject(etTitle.getText().toString());
                    request.setText(etDescription.getText().toString());
                    listener.onPositive(request);
                    dialog.dismiss();
                } else
                    Toast.makeText(activity, activity.getString(R.string.please_give_details_report), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Returns early when the activity is reported down. Otherwise the window is set to full width
     * with its height fitting the content.
     */
    public void show() {
        if (FragmentUtil.isActivityDown(activity)) return;
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface DialogListener {

        /**
         * Called with the same ComplaintRequest instance after its subject and text have been set.
         */
        public void onPositive(Object data);

    }

}
