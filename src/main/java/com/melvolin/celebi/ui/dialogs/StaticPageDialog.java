/*
 * Shows a web page inside a full-screen dialog that has a title bar and a back button. The
 * constructor stores the title and URL and then builds the whole dialog at once, so the page
 * starts loading before show() is ever called. A WebViewClient stops and hides the circular
 * progress spinner once the page finishes or fails, and a failure also shows a short toast. show()
 * displays the dialog and then stretches its window to fill the parent in both directions.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;

public class StaticPageDialog {
    private Dialog dialog;
    private Activity activity;
    private String title;
    private String url;

    /**
     * The fields are assigned before init() because init() reads title and url straight away.
     */
    public StaticPageDialog(Activity activity, String title, String url) {
        this.activity = activity;
        this.url = url;
        this.title = title;

        init();
    }

    private void init() {
        // The app's dialog theme is applied, and the window title is removed so the layout's own
        // title text and back button replace it.
        this.dialog = new Dialog(activity, R.style.AppTheme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_static_page);
        dialog.setCancelable(true);

        ((CustomTextView) dialog.findViewById(R.id.txt_title)).setText(title);
        dialog.findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.dismiss();
            }
        });

        WebView webView = dialog.findViewById(R.id.webview);
        // JavaScript and multiple-window support are turned on for the loaded page; with them off,
        // pages that rely on scripts would not behave as in a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // Loading begins here, during construction, while the spinner from the layout stays
        // visible until a client callback hides it.
        webView.loadUrl(url);

        final CircularProgressView progressBar = dialog.findViewById(R.id.progress_bar);
        // Both callbacks stop the animation and set the spinner to GONE, so the spinner disappears
        // whether loading ends in success or in error.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.stopAnimation();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a generic error string is shown; the error code, description and failing
                // URL are not used.
                Toast.makeText(activity, activity.getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT)
                        .show();

                progressBar.stopAnimation();
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null)
            dialog.setOnDismissListener(listener);
    }

    public void show() {
        // Returns without showing anything when FragmentUtil reports the activity as down.
        if (FragmentUtil.isActivityDown(activity))
            return;

        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        // The window layout is set after show(), so the dialog covers the full width and height
        // rather than the theme's default size.
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    }
}
