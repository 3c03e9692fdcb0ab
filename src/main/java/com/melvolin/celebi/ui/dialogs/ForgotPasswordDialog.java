/*
 * Presents a title-less dialog with one text field and asks the server to send a password reset to
 * the typed address through VolleyRequests.forgotPassword. The constructor builds the views and
 * wires the buttons, and show() displays the dialog. Pressing save shows a global progress dialog,
 * starts the request and closes this dialog at once. The result is then reported only by a toast
 * from the response callback, which also clears the progress dialog.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.ui.views.CustomEditText;
import com.melvolin.celebi.ui.views.EmojiCustomEditText;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class ForgotPasswordDialog implements View.OnFocusChangeListener
{
    private static final String TAG = ForgotPasswordDialog.class.toString();

    private Activity activity;
    /**
     * Created once in init() from the constructor; every other method here uses it.
     */
    private Dialog dialog;
    /**
     * Bound to the layout's et_email view; its text is the address that sendEmail passes to the
     * server.
     */
    private EmojiCustomEditText password;

    public ForgotPasswordDialog (Activity activity)
    {
        this.activity = activity;
        init();
    }

    private void init ()
    {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forgot_password);
        // Back presses and outside touches don't close the dialog, so the close icon and a
        // submitted request are the only ways out.
        dialog.setCancelable(false);

        password = dialog.findViewById(R.id.et_email);
        Button btnSave = dialog.findViewById(R.id.btn_save);

        dialog.findViewById(R.id.img_close).setOnClickListener(view -> dialog.dismiss());
        btnSave.setOnClickListener(new OnOneClickListener()
        {
            @Override
            public void onOneClick(View v) {
                // The request starts only when the field text passes both checks in this
                // condition; otherwise any progress dialog still showing is cleared and a
                // required-fields toast appears.
                if (!ValidationUtil.isEmpty(password.getText().toString()) && !ValidationUtil.isValidEmail(password.getText().toString()))
                {
                    ProgressDialogUtil.show(activity, activity.getString(R.string.email_sending));
                    sendEmail(password.getText().toString());
                    // Closing right away doesn't affect the response, because the callbacks in
                    // sendEmail use only the activity and the global progress dialog.
                    dialog.dismiss();
                }
                else
                {
                    ProgressDialogUtil.dismiss();
                    Toast.makeText(activity, activity.getString(R.string.fill_in_required_fields), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both callbacks clear the progress dialog that the save handler showed; every error gets the
     * same generic message, whatever errorCode holds.
     */
    private void sendEmail (String email)
    {
        VolleyRequests.forgotPassword(activity, email, new ResponseListener<Boolean>() {
            @Override
            public void onError(String errorCode) {
                ProgressDialogUtil.dismiss();
                Toast.makeText(activity, activity.getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Boolean result) {
                ProgressDialogUtil.dismiss();
                Toast.makeText(activity, activity.getString(R.string.forgot_password_send), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFocusChange(@Nullable View view, boolean hasFocus)
    {
        if (view == null)
            return;

        CustomEditText customEditText = (CustomEditText) view;

        String text = customEditText.getText().toString();
        if (!hasFocus)
        {
            if (ValidationUtil.isEmpty(text))
                customEditText.setError(activity.getString(R.string.required));
        }
    }

    /**
     * Returns without showing anything when FragmentUtil reports the activity as down.
     */
    public void show ()
    {
        if (FragmentUtil.isActivityDown(activity))
            return;

        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        // The width fills the screen and the height wraps the content; this runs after show(),
        // once the window exists.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
