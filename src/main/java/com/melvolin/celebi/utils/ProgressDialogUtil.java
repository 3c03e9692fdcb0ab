package com.melvolin.celebi.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared, non-cancelable progress dialog. A new show replaces the dialog still showing.
 */
public class ProgressDialogUtil {

	private static ProgressDialog progressDialog;

	public static void show(Context context, String message) {
		// Dismissed first so a dialog still showing is not left on screen once the field points at
		// the new one.
		dismiss();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Safe to call when nothing shows.
	 */
	public static void dismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next show never touches the old
		// one.
		progressDialog = null;
	}
}
