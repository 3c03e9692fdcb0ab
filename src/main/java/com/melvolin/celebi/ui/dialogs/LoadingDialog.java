/*
 * Wraps a themed dialog that plays an animated GIF while work runs, and takes over back-key
 * handling. Depending on isLoading, back either closes the loader at once or first asks the user
 * to confirm cancelling route creation. Only a confirmed "yes" closes it in that second case.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;

import com.melvolin.celebi.R;

import lal.adhish.gifprogressbar.GifView;

class LoadingDialog
{
    private static final String TAG = LoadingDialog.class.toString();

    private Activity activity;
    private Dialog dialog;
    /**
     * Selects the back-key behaviour: true closes the loader immediately, false shows the cancel
     * confirmation. It starts false.
     */
    private boolean isLoading = false;

    /**
     * Private, so instances can only be created from inside this class.
     */
    private LoadingDialog(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init()
    {
        // Overriding onBackPressed replaces the default back handling, which setCancelable(false)
        // below would otherwise leave doing nothing.
        dialog = new Dialog(activity, R.style.AppTheme_Dialog)
        {
            @Override
            public void onBackPressed()
            {
                if (isLoading)
                    dismiss();
                else
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle(activity.getString(R.string.create_route_cancellation));
                    alertDialog.setMessage(activity.getString(R.string.create_route_cancel_warning));
                    alertDialog.setNegativeButton(activity.getString(R.string.no), null);
                    // "Yes" closes the loader 50 ms later through a Handler on the current
                    // thread's looper; "No" only closes the confirmation.
                    alertDialog.setPositiveButton(R.string.yes, (di, i) ->
                    {
                        Handler handler = new Handler();
                        Runnable r = () -> dismiss();
                        handler.postDelayed(r, 50);
                    });

                    AlertDialog dlg = alertDialog.create();
                    dlg.show();
                }
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window enter and exit animations come from the same dialog style the dialog was created
        // with.
        dialog.getWindow().getAttributes().windowAnimations = R.style.AppTheme_Dialog;
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);

        GifView imgLoading = dialog.findViewById(R.id.progressBar);
        // The GIF drawable is set on the GifView from the layout, which plays it as the loading
        // indicator.
        imgLoading.setImageResource(R.drawable.road_trip);
    }

    public void show ()
    {
        dialog.show();
    }
}
