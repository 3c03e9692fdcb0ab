/*
 * Shows single-button alert dialogs styled with R.style.ConnectionDialog. Every public method ends
 * in the private four-argument showDialog, which does nothing when the activity is null or
 * finishing. Its OK button calls the optional listener and then dismisses the dialog.
 */
package com.melvolin.celebi.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.melvolin.celebi.R;

public class DialogUtil {
	public static void showConnectionDialog(Activity activity, @Nullable final DialogListener dialogListener) {
		// Reads its strings from the activity before showDialog's null check runs, so this entry
		// point needs a non-null activity.
		showDialog(activity, activity.getString(R.string.internet), activity.getString(R.string.connection_error), dialogListener);
	}

	public static void showDialog(Activity activity, String title, String message) {
		showDialog(activity, title, message, null);
	}

	private static void showDialog(@Nullable Activity activity, String title, String message, @Nullable final DialogListener dialogListener) {
		if (activity == null) {
			return;
		}
		// Showing a dialog on an activity that is finishing would attach a window to an activity
		// that is being torn down, so it is skipped.
		if (activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder d = new AlertDialog.Builder(activity, R.style.ConnectionDialog);
		d.setTitle(title);
		d.setMessage(message);
		// The listener runs first and the dialog closes afterwards; with a null listener the
		// button only dismisses.
		d.setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
			if (dialogListener != null) {
				dialogListener.onPositive();
			}
			dialog.dismiss();
		});
		AlertDialog alertDialog = d.create();
		alertDialog.show();
	}

	/**
	 * Takes its title from R.string.error and passes no listener, so OK just closes the dialog.
	 */
	public static void showErrorDialog(@NonNull Activity activity, String message) {
		showDialog(activity, activity.getString(R.string.error), message);
	}

	public static void showInfoDialog(@NonNull Activity activity, String message) {
		showDialog(activity, activity.getString(R.string.info), message, null);
	}

	public interface DialogListener {
		void onPositive();
	}
}
