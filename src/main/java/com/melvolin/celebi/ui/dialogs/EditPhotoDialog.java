/*
 * Lets the user edit the title and tags of a PhotoEntity beside a preview that Glide loads from
 * the photo's path. The text is stored in Java-escaped form. init unescapes it into the edit
 * fields, and the save button escapes the typed text again before writing it into the same
 * PhotoEntity and passing that to the listener. The close icon dismisses without touching the
 * entity.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.PhotoEntity;
import com.melvolin.celebi.ui.views.CustomEditText;
import com.melvolin.celebi.utils.FragmentUtil;

import org.apache.commons.lang3.StringEscapeUtils;

public class EditPhotoDialog {
    private static final String TAG = EditPhotoDialog.class.toString();
    public interface DialogListener {
        void onPositive(Object value);
    }

    private Activity activity;
    private Dialog dialog;
    private PhotoEntity photo;
    private DialogListener listener;

    public EditPhotoDialog(Activity activity, PhotoEntity photo) {
        this.activity = activity;
        this.photo = photo;
        init();
    }

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_photo);
        // Not cancelable, so back presses and outside touches do nothing; save and close are the
        // ways out.
        dialog.setCancelable(false);
        final CustomEditText tagEdit = dialog.findViewById(R.id.et_tag);
        final CustomEditText titleEdit = dialog.findViewById(R.id.et_photo_title);
        final ImageView imgPhoto = dialog.findViewById(R.id.img_photo);
        // The placeholder colour shows while the image loads.
        Glide.with(activity)
                .load(photo.getPath())
                .apply(new RequestOptions().placeholder(R.color.activities_text_light))
                .into(imgPhoto);
        tagEdit.setText(StringEscapeUtils.unescapeJava(photo.getTags()));
        titleEdit.setText(StringEscapeUtils.unescapeJava(photo.getPhotoName()));
        dialog.findViewById(R.id.btn_save).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                String title = titleEdit.getText().toString();
                // escapeJava turns a typed line break into a backslash followed by n, for example,
                // and unescapeJava in init reverses it the next time the dialog opens.
                title = StringEscapeUtils.escapeJava(title);
                String tag = tagEdit.getText().toString();
                tag = StringEscapeUtils.escapeJava(tag);
                // The entity passed to the constructor is changed in place, so the caller sees the
                // new values through its own reference as well.
                photo.setPhotoName(title);
                photo.setTags(tag);
                listener.onPositive(photo);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.img_close).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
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
        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
