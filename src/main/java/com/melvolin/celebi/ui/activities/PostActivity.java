/*
 * Builds a PostUploadEntity on share and drives one or two uploads through upload, which calls
 * itself: the text first when there is any, then, on the text's success, the photo with the
 * returned id. The photo path is set by imageAttachment and read only when share is pressed. A
 * progress dialog is shown before the first upload and dismissed on the last success or on any
 * error other than "100".
 */
package com.melvolin.celebi.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.PostUploadEntity;
import com.melvolin.celebi.tasks.UploadFileTask;
import com.melvolin.celebi.utils.Constants;
import com.melvolin.celebi.utils.PhotoUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Shares a post to the feed: a text, a photo or both. Each part is sent with UploadFileTask to
 * post_upload_url, with the part's type (Constants.POST_TEXT or POST_IMAGE) as the "type" query
 * parameter. The text goes as a UTF-8 text file; the photo follows with the id of the post the
 * text made in UploadFileTask's "venueId" field, 0 when there is no text.
 */
public class PostActivity extends AppCompatActivity implements PhotoUtil.ImageAttachmentListener {

    private EditText editPost;
    private ImageView postImage;
    private PhotoUtil photoUtil;
    /**
     * Null until a photo is picked; share sends a photo part only when it is set.
     */
    private String filepath;
    /**
     * Made anew on each share and used by both upload steps, which carry the post id from the text
     * to the photo.
     */
    private PostUploadEntity post;

    /**
     * Writes the post text to a file in the cache dir, so it can go as UploadFileTask's file part.
     */
    @Nullable
    private String writeTextFile(String text) {
        // The name is fixed, so each share overwrites the previous text file.
        File file = new File(getCacheDir(), "post.txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null when the file cannot be written.
            return null;
        }
        return file.getPath();
    }

    private void upload(final String type) {
        post.setActivityType(type);
        HashMap<String, String> headers = new HashMap<>();
        // Headers are rebuilt on each call, so a resend after a token refresh reads the current
        // token from SharedPrefUtil.
        headers.put("X-Access-Token", SharedPrefUtil.getAccessToken());
        headers.put("email", SharedPrefUtil.getString("KEY_EMAIL"));
        // The type is appended as the only query parameter of the upload url.
        String url = post.getUploadUrl() + "?type=" + type;
        ResponseListener<String> listener = new ResponseListener<String>() {
            @Override
            public void onError(@Nullable String errorCode) {
                // "100" follows a token refresh, so the same part is sent again.
                if (errorCode != null && "100".equals(errorCode)) {
                    upload(type);
                    return;
                }
                ProgressDialogUtil.dismiss();
                Toast.makeText(PostActivity.this, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(@Nullable String activityId) {
                // The answer is the post's id; a photo still to send is added to that post.
                if (Constants.POST_TEXT.equals(type) && post.getFilePath() != null) {
                    // Parsed as a double so that text such as "42.0" also works, then cut to int:
                    // "42.0" gives 42; a null id gives 0.
                    post.setActivityId(activityId != null ? (int) Double.parseDouble(activityId) : 0);
                    upload(Constants.POST_IMAGE);
                    return;
                }
                ProgressDialogUtil.dismiss();
                // Reached after the last part: the text alone, the photo alone, or the photo after
                // the text.
                finish();
            }
        };
        if (Constants.POST_TEXT.equals(type)) {
            // The text goes as the file written just before to the cache dir.
            new UploadFileTask(this, url, listener, headers, writeTextFile(post.getTitle())).execute();
        } else {
            // The six-argument constructor sends activityId as the "venueId" form field.
            new UploadFileTask(this, url, listener, headers, post.getFilePath(), post.getActivityId()).execute();
        }
    }

    @Override
    public void imageAttachment(String file, Bitmap bitmap) {
        String baseDir = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.base_dir_name) + File.separator;
        // The picked bitmap is saved under the app's folder in external storage, and its path is
        // kept for share; the preview shows the bitmap itself.
        photoUtil.createImage(bitmap, file, baseDir, true);
        filepath = photoUtil.getFilePath();
        postImage.setVisibility(View.VISIBLE);
        Glide.with(this).load(bitmap).into(postImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to PhotoUtil, unlike PhotoGalleryActivity, which filters by request
        // code.
        photoUtil.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        editPost = findViewById(R.id.et_post);
        postImage = findViewById(R.id.img_post);
        photoUtil = new PhotoUtil(this, false);

        findViewById(R.id.img_add_photo).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                photoUtil.imagePicker();
            }
        });

        findViewById(R.id.txt_share).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String text = editPost.getText().toString().trim();
                // A post needs text or a photo; text made only of whitespace counts as none.
                if (ValidationUtil.isEmpty(text) && filepath == null) {
                    Toast.makeText(PostActivity.this, R.string.please_write_a_description, Toast.LENGTH_SHORT).show();
                    return;
                }
                post = new PostUploadEntity();
                post.setUploadUrl(App.getApiUrl(PostActivity.this) + getString(R.string.post_upload_url));
                post.setTitle(text);
                post.setFilePath(filepath);
                ProgressDialogUtil.show(PostActivity.this, null);
                // Text, when present, is sent first so the photo can carry its id.
                upload(ValidationUtil.isEmpty(text) ? Constants.POST_IMAGE : Constants.POST_TEXT);
            }
        });

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All permission results go to PhotoUtil.
        photoUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
