package com.melvolin.celebi.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.melvolin.celebi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, for an activity or a fragment that
 * implements ImageAttachmentListener. The host passes its onActivityResult and
 * onRequestPermissionsResult calls on to this class, which hands the image back through
 * imageAttachment.
 */
public class PhotoUtil {

	private final Activity activity;
	@Nullable
	private final Fragment fragment;
	private final ImageAttachmentListener listener;
	/**
	 * Images are cut to this width to height ratio around their centre; 0 keeps them whole.
	 */
	private final int aspectX;
	private final int aspectY;
	/**
	 * Set by createImage only; null before the first write and after a failed one.
	 */
	private String filePath;

	/**
	 * crop cuts the images square.
	 */
	public PhotoUtil(Activity activity, boolean crop) {
		this.activity = activity;
		this.fragment = null;
		// The activity must implement ImageAttachmentListener, or this cast throws
		// ClassCastException.
		this.listener = (ImageAttachmentListener) activity;
		this.aspectX = crop ? 1 : 0;
		this.aspectY = crop ? 1 : 0;
	}

	public PhotoUtil(Fragment fragment, int aspectX, int aspectY) {
		this.activity = null;
		this.fragment = fragment;
		this.listener = (ImageAttachmentListener) fragment;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
	}

	private Activity getActivity() {
		// Read on each call, since a fragment's activity changes when it is recreated.
		return fragment != null ? fragment.getActivity() : activity;
	}

	/**
	 * Results come back to the fragment when there is one, otherwise to the activity.
	 */
	private void startForResult(Intent intent, int requestCode) {
		if (fragment != null) {
			// The fragment's own onActivityResult receives the result, so that fragment must pass
			// it on here.
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Lets the user choose between the camera and the gallery.
	 */
	public void imagePicker() {
		Activity context = getActivity();
		final CharSequence[] items = {context.getString(R.string.camera), context.getString(R.string.gallery)};
		new AlertDialog.Builder(context)
				.setTitle(R.string.addPhoto)
				.setItems(items, (dialog, item) -> {
					// Indexes follow items: 0 is the camera, anything else the gallery.
					if (item == 0) {
						launchCamera();
					} else {
						launchGallery();
					}
				})
				.show();
	}

	/**
	 * Without the camera permission it is requested first, and onRequestPermissionsResult opens the
	 * camera once it is granted.
	 */
	public void launchCamera() {
		String[] permissions = {Manifest.permission.CAMERA};
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (fragment != null) {
				// Asked through the fragment so the answer reaches the fragment's
				// onRequestPermissionsResult.
				fragment.requestPermissions(permissions, Constants.CAMERA_PERMISSIONS_REQUEST);
			} else {
				ActivityCompat.requestPermissions(activity, permissions, Constants.CAMERA_PERMISSIONS_REQUEST);
			}
			return;
		}
		// No EXTRA_OUTPUT is given, so the camera returns only a small thumbnail in the "data"
		// extra.
		startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.CHOICE_AVATAR_FROM_CAMERA);
	}

	private void launchGallery() {
		startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				Constants.CHOICE_AVATAR_FROM_GALLERY);
	}

	/**
	 * The camera answers with its thumbnail in the "data" extra, the gallery with the picked
	 * image's Uri. Cancelled and other results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == Constants.CHOICE_AVATAR_FROM_CAMERA) {
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == Constants.CHOICE_AVATAR_FROM_GALLERY && data.getData() != null) {
			String path = getFilePath(data.getData());
			bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
		}
		if (bitmap != null) {
			// Named by the current time in milliseconds; two results in the same millisecond get
			// the same name.
			listener.imageAttachment("IMG_" + System.currentTimeMillis() + ".jpg", crop(bitmap));
		}
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// grantResults is empty when the request was interrupted; only CAMERA was asked for, so
		// index 0 is its answer.
		if (requestCode == Constants.CAMERA_PERMISSIONS_REQUEST && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			launchCamera();
		}
	}

	private Bitmap crop(Bitmap bitmap) {
		if (aspectX == 0 || aspectY == 0) {
			return bitmap;
		}
		// Integer arithmetic. Example: 3000x4000 at 16:9 gives width min(3000, 7111) = 3000,
		// height 1687, cut from y = 1156.
		int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
		int height = width * aspectY / aspectX;
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
	}

	/**
	 * Writes the bitmap as a JPEG named name into dir, creating dir when needed; getFilePath then
	 * gives its path, or null when it could not be written. addToGallery lets the media scanner
	 * list the file.
	 */
	public void createImage(Bitmap bitmap, String name, String dir, boolean addToGallery) {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the highest JPEG quality, so files are large.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			filePath = file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			filePath = null;
			return;
		}
		if (addToGallery) {
			MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null, null);
		}
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * A file Uri gives its path. Any other Uri's content is copied into the cache dir, and the
	 * copy's path is returned; null when it cannot be read.
	 */
	@Nullable
	private String getFilePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// A fixed name, so every pick overwrites the previous copy.
		File file = new File(getActivity().getCacheDir(), "picked_image");
		try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(file)) {
			Copier.copy(in, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}

	public interface ImageAttachmentListener {
		/**
		 * name is a file name for the image, which callers pass on to createImage.
		 */
		void imageAttachment(String name, Bitmap bitmap);
	}
}
