/*
 * Collects the current password and a new password typed twice, then sends a change request
 * through VolleyRequests.updatePassword. On save, the handler checks in order that all three
 * fields are filled, that the two new entries match and that the new password passes the length
 * check. The first failed check shows its own toast. When all checks pass, it shows a global
 * progress dialog, sends the request and closes this dialog at once. The response callbacks then
 * clear the progress dialog and report the outcome by toast.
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
import com.melvolin.celebi.requests.UpdatePasswordRequest;
import com.melvolin.celebi.ui.views.CustomEditText;
import com.melvolin.celebi.ui.views.EmojiCustomEditText;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class PasswordDialog implements View.OnFocusChangeListener
{
    private static final String TAG = PasswordDialog.class.toString();

    private Activity activity;
    private Dialog dialog;
    /**
     * Current password; its text is sent as the old password.
     */
    private EmojiCustomEditText oldPassword;
    /**
     * First entry of the new password; it is only compared with newPassword and is never sent.
     */
    private EmojiCustomEditText password;
    /**
     * Second entry of the new password; its text is the value sent to the server.
     */
    private EmojiCustomEditText newPassword;

    public PasswordDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_password);
        // Back presses and outside touches are ignored; the close icon and a submitted change are
        // the only ways out.
        dialog.setCancelable(false);

        oldPassword = dialog.findViewById(R.id.et_old_password);
        password = dialog.findViewById(R.id.et_password);
        newPassword = dialog.findViewById(R.id.et_new_password);
        final Button save = dialog.findViewById(R.id.btn_save);

        dialog.findViewById(R.id.img_close).setOnClickListener(view ->
                dialog.dismiss());
        save.setOnClickListener(new OnOneClickListener()
        {
            @Override
            public void onOneClick(View v) {

                if (!ValidationUtil.isEmpty(oldPassword.getText().toString())
                        && !ValidationUtil.isEmpty(password.getText().toString())
                        && !ValidationUtil.isEmpty(newPassword.getText().toString()))
                {
                    // The comparison is exact and case-sensitive, so "abc" against "ABC" shows the
                    // mismatch toast.
                    if (password.getText().toString().equals(newPassword.getText().toString()))
                    {
                        // Only newPassword is length-checked; having passed the equality check,
                        // password has the same text.
                        if (ValidationUtil.isPasswordLength(newPassword.getText().toString()))
                        {
                            ProgressDialogUtil.show(activity, activity.getString(R.string.password_change_message));
                            updatePassword();
                            // updatePassword has already copied the field texts into the request,
                            // so closing here does not affect the request being sent.
                            dialog.dismiss();
                        }
                        else
                        {
                            Toast.makeText(activity, activity.getString(R.string.password_length), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(activity, activity.getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.fill_in_required_fields), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The request is rebuilt from the field texts on each call, so a resend reads the current
     * texts again.
     */
    private void updatePassword ()
    {
        UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest();
        updatePasswordRequest.setOldPassword(oldPassword.getText().toString());
        updatePasswordRequest.setNewPassword(newPassword.getText().toString());
        VolleyRequests.updatePassword(activity, updatePasswordRequest, new ResponseListener<Boolean>() {
            @Override
            public void onError(@Nullable String errorCode) {

                // The progress dialog is cleared before the code is examined, so a resend on "100"
                // runs with no progress dialog showing.
                ProgressDialogUtil.dismiss();
                // A null code, or any code other than "100" and "903", ends with no message after
                // the progress dialog is cleared.
                if (errorCode != null)
                {
                    if ("100".equals(errorCode))
                    {
                        // Code "100" sends the request again by calling this method anew.
                        updatePassword();
                    }
                    else if ("903".equals(errorCode))
                    {
                        Toast.makeText(activity, activity.getString(R.string.password_is_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                ProgressDialogUtil.dismiss();
                Toast.makeText(activity, activity.getString(R.string.password_successfully_changed), Toast.LENGTH_SHORT).show();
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


    public void show ()
    {
        if (FragmentUtil.isActivityDown(activity))
            return;

        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        // The width fills the screen and the height wraps the three fields and the button; this
        // runs after show(), once the window exists.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
