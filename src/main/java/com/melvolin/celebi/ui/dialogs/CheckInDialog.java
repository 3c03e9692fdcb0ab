/*
 * Asks the user for an optional comment when checking in at a venue, showing the venue's title
 * above the text field. Save escapes the typed comment, passes it to the registered DialogListener
 * and closes the dialog. The close icon only closes it. setListener must be called before Save is
 * tapped.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.ui.views.CustomEditText;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;

import org.apache.commons.lang3.StringEscapeUtils;

public class CheckInDialog {
    private Activity activity;
    private VenueEntity venue;
    private Dialog dialog;
    private DialogListener listener;
    private static final String TAG = CheckInDialog.class.toString();

    public CheckInDialog(Activity activity, VenueEntity venue) {
        this.activity = activity;
        this.venue = venue;
        init();
    }

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_check_in);
        // Back and outside taps do not close the dialog, so it closes only through Save or the
        // close icon.
        dialog.setCancelable(false);

        CustomEditText commentEditText = dialog.findViewById(R.id.et_comment);
        CustomTextView venueName = dialog.findViewById(R.id.txt_venue_name);
        venueName.setText(venue.getTitle());

        dialog.findViewById(R.id.btn_save).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String comment = commentEditText.getText().toString();
                // The comment is passed on in Java-escaped form: a line break becomes backslash-n
                // and a double quote becomes backslash-quote. An empty comment stays empty.
                comment = StringEscapeUtils.escapeJava(comment);
                // The listener is called before the dialog is dismissed, and it is always passed a
                // String.
                listener.onPositive(comment);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.img_close).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public DialogListener getListener() {
        return listener;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Width fills the screen while height wraps the content, so the dialog is only as tall as its
     * form.
     */
    public void show() {
        boolean isDown = FragmentUtil.isActivityDown(activity);
        if(isDown) return;
        dialog.show();
        assert (dialog.getWindow() != null);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface DialogListener {
        void onPositive(Object value);
    }

}
