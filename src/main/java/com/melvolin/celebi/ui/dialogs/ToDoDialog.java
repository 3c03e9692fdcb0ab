package com.melvolin.celebi.ui.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.ToDoEntity;
import com.melvolin.celebi.ui.views.EmojiCustomEditText;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class ToDoDialog {
    private static final String TAG = ToDoDialog.class.toString();
    private Dialog dialog;
    private Activity activity;
    private ToDoEntity entity;
    private DialogListener listener;
    private boolean isEdit;

    /**
     * Creates a fresh entity and leaves isEdit false, so both fields start empty.
     */
    public ToDoDialog(Activity activity) {
        this.activity = activity;
        this.entity = new ToDoEntity();
        init();
    }

    /**
     * The given entity is the object that save later changes in place, so the caller's instance
     * gets the new title and description. The fields are filled from it only when isEdit is true.
     */
    public ToDoDialog(Activity activity, boolean isEdit, ToDoEntity entity) {
        this.activity = activity;
        this.isEdit = isEdit;
        this.entity = entity;
        init();
    }

    private void init() {
        this.dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_to_do);
        // With cancelling off, the back key and outside taps do nothing, which leaves only the
        // close icon and save as ways out.
        dialog.setCancelable(false);

        final EmojiCustomEditText titleEditText = dialog.findViewById(R.id.et_title);
        final EmojiCustomEditText descriptionEditText = dialog.findViewById(R.id.et_description);

        if (isEdit) {
            titleEditText.setText(entity.getTitle());
            descriptionEditText.setText(entity.getDescription());
        }

        dialog.findViewById(R.id.img_close).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_save).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String title = titleEditText.getText().toString();
                String description = descriptionEditText.getText().toString();

                // The title is checked first, so when both fields are empty only the title toast
                // appears and the save stops there.
                if (ValidationUtil.isEmpty(title)) {
                    Toast.makeText(activity, R.string.please_write_a_title, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ValidationUtil.isEmpty(description)) {
                    Toast.makeText(activity, R.string.please_write_a_description, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The fields are read again here; the entity is changed only after both checks
                // pass, so a failed save leaves it untouched.
                entity.setTitle(titleEditText.getText().toString());
                entity.setDescription(descriptionEditText.getText().toString());

                // onSave runs before dismiss, so the listener still sees the dialog as open.
                listener.onSave(entity);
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

    public void show() {
        if (FragmentUtil.isActivityDown(activity))
            return;

        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        // The width fills the screen, while the height wraps the content so the form stays
        // compact.
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    }

    public interface DialogListener {
        void onSave(ToDoEntity entity);
    }
}
