/*
 * Runs Android runtime permission checks for the camera, storage reads, storage writes and
 * location, and can show a retry prompt. On API 23 (M) and later, each check method asks whether
 * the permission is held. If it is not, the method either shows an explanation whose button starts
 * the system request, or starts that request at once, and then returns false. The grant outcome
 * arrives later in the hosting Activity's onRequestPermissionsResult, told apart by request codes
 * 111 to 114. Each check and request method casts the Context to Activity, so callers must pass an
 * Activity.
 */
package com.melvolin.celebi.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.dialogs.CustomAlertDialog;

public class PermissionUtil {

    /**
     * Only stored and returned through the accessors below; no method in this class reads it.
     */
    private CustomAlertDialog.AlertDialogListener listener;

    /**
     * Returns true at once when the camera permission is held, or on devices below M. A false
     * result means the user has not granted it yet, so the caller should retry after the
     * permission result arrives.
     */
    public boolean checkCameraPermission(@NonNull final Context context) {
        int permissionCheck;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // This is true after the user denied the permission once without blocking further
                // prompts, so an explanation dialog comes before the system prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.CAMERA)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PermissionDialog);
                    builder.setCancelable(true);
                    builder.setTitle(context.getString(R.string.camera_permission));
                    builder.setMessage(context.getString(R.string.camera_permission_detail));
                    builder.setPositiveButton(android.R.string.yes,
                            (dialogInterface, i) -> requestCameraPermission(context));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    requestCameraPermission(context);
                }
                // Returns false in both branches because the system prompt is asynchronous, so the
                // grant is unknown at this point.
                return false;
            }
        }
        // Below M, permissions are granted at install time, so no runtime check is needed.
        return true;
    }

    public void requestCameraPermission(Context context) {
        // Request code 111 lets onRequestPermissionsResult tell the camera result apart from the
        // others.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.CAMERA}, 111);
    }

    /**
     * Follows the same flow as the camera check, with request code 113.
     */
    public boolean checkReadStoragePermission(@NonNull final Context context) {
        int permissionCheck;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PermissionDialog);
                    builder.setCancelable(true);
                    builder.setTitle(context.getString(R.string.storage_permission));
                    builder.setMessage(context.getString(R.string.storage_permission_detail));
                    builder.setPositiveButton(android.R.string.yes,
                            (dialogInterface, i) -> requestReadStoragePermission(context));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    requestReadStoragePermission(context);
                }
                return false;
            }
        }
        return true;
    }

    public void requestReadStoragePermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                113);
    }

    /**
     * Follows the same flow again, reusing the storage title and message strings, with request
     * code 114.
     */
    public boolean checkWritePermission(@NonNull final Context context) {
        int permissionCheck;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PermissionDialog);
                    builder.setCancelable(true);
                    builder.setTitle(context.getString(R.string.storage_permission));
                    builder.setMessage(context.getString(R.string.storage_permission_detail));
                    builder.setPositiveButton(android.R.string.yes,
                            (dialogInterface, i) -> requestWriteStoragePermission(context));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    requestWriteStoragePermission(context);
                }
                return false;
            }
        }
        return true;
    }

    public void requestWriteStoragePermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                114);
    }

    /**
     * Location counts as granted when either fine or coarse access is held. The parent layout
     * anchors the Snackbar explanation and must be non-null when that branch runs.
     */
    public boolean checkLocationPermission(@NonNull final Context context,
                                           CoordinatorLayout parent) {

        // Guards against null despite the annotation, and reports the permission as missing.
        if(context == null)
            return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only when both are denied. For example, if coarse is granted and fine is
            // denied, this test is false and the method returns true.
            if ((ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                // An explanation is shown if either permission qualifies for one.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Show an expanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    Snackbar snackbar = Snackbar.make(parent,
                            context.getString(R.string.location_permission_detail),
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    requestLocationPermission(context);
                                }
                            });
                    snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    // LENGTH_INDEFINITE keeps the Snackbar visible until its action is tapped or
                    // it is dismissed another way. Dismissing it without the tap sends no request.
                    snackbar.show();
                } else {
                    requestLocationPermission(context);
                }
                return false;
            }
        }
        return true;
    }

    public void requestLocationPermission(Context context) {
        // Requests both levels in one prompt under code 112, so one result callback reports both.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                112);
    }


    /**
     * Shows a cancelable dialog meant to follow a denial. The positive button closes the dialog
     * with no callback, and only the negative button calls onRetry. The listener must be non-null
     * or tapping retry throws.
     */
    public void forcePermission(Context context, String title, String detail,
                                final ForcePermissionListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PermissionDialog);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(detail);

        builder.setPositiveButton(context.getString(R.string.sure),
                (dialog, which) -> {

                });

        builder.setNegativeButton(context.getString(R.string.retry),
                (dialog, which) -> listener.onRetry());

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Callback through which forcePermission hands the retry choice back to the caller, which then
     * typically calls a check method again.
     */
    public interface ForcePermissionListener {
        void onRetry();
    }

    public CustomAlertDialog.AlertDialogListener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener, and null is accepted.
     */
    public void setListener(CustomAlertDialog.AlertDialogListener listener) {
        this.listener = listener;
    }

}
