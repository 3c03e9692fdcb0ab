package com.melvolin.celebi.tasks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.melvolin.celebi.R;
import com.melvolin.celebi.models.GenericResponse;
import com.melvolin.celebi.models.PhotoEntity;
import com.melvolin.celebi.models.UploadImageEntity;
import com.melvolin.celebi.utils.NotificationUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Uploads the entity's photos one after another to its upload URL. Each photo goes with its title
 * and its tags after the entity's travel tag, and with the entity's route, travel and venue ids.
 * When all are done, the upload notification (id 0) that GalleryDialog posts is removed, and a
 * toast tells about photos that did not go through.
 */
public class MultiFileUploadTask extends BaseTask<Integer> {

	private final Context context;
	private final UploadImageEntity entity;

	public MultiFileUploadTask(Activity activity, UploadImageEntity entity) {
		// The application context keeps the task from holding the activity after it closes, and
		// still works for toasts and notifications.
		this.context = activity.getApplicationContext();
		this.entity = entity;
	}

	/**
	 * Returns how many photos the server accepted.
	 */
	@Override
	public Integer executeRequest() {
		// Headers are built once and shared by every upload.
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Access-Token", SharedPrefUtil.getAccessToken());
		headers.put("email", SharedPrefUtil.getString("KEY_EMAIL"));

		int uploaded = 0;
		for (PhotoEntity photo : entity.getPhotos()) {
			HashMap<String, String> fields = new HashMap<>();
			// The id fields are the same for every photo; only title and tags change per photo.
			fields.put("routeId", String.valueOf(entity.getRouteId()));
			fields.put("travelId", entity.getTravelId());
			fields.put("venueId", entity.getVenueId());
			fields.put("title", photo.getPhotoName());
			// For example, travel tag "trip" with photo tags "a,b" gives "trip,a,b"; empty photo
			// tags give just "trip".
			fields.put("tags", TextUtils.isEmpty(photo.getTags()) ? entity.getTravelTag() : entity.getTravelTag() + "," + photo.getTags());
			// A failed photo is logged and skipped, and the loop goes on with the next.
			try {
				GenericResponse response = UploadFileTask.upload(entity.getUploadUrl(), headers, photo.getPath(), fields);
				// A null response or a false success counts as not uploaded, the same as an
				// exception.
				if (response != null && response.getSuccess()) {
					uploaded++;
				}
			} catch (IOException | JsonParseException e) {
				e.printStackTrace();
			}
		}
		return uploaded;
	}

	@Override
	public void afterExecute(Integer uploaded) {
		// Cleared whether or not every photo went through.
		NotificationUtil.clearNotifications(context, 0);
		// For example, 5 photos with 3 accepted shows the toast, which does not say how many
		// failed.
		if (uploaded < entity.getPhotos().size()) {
			Toast.makeText(context, R.string.route_image_upload_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
