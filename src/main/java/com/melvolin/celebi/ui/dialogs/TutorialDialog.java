/*
 * Shows a full-screen, transparent tutorial overlay that reveals one tutorial panel, chosen by an
 * integer type given at construction. init() hides all seven panels and then makes visible only
 * those for that type; TUTORIAL_ADD_DESC reveals two panels together. Tapping the popup, tapping
 * outside or pressing back dismisses the overlay, and any dismissal is passed on to an optional
 * DismissListener. Both init() and show() stop early when the activity is reported down.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.utils.FragmentUtil;

public class TutorialDialog {
    /**
     * Type values 0 to 5 pick the panels to show. The switch has no default, so any other value
     * leaves every panel hidden and shows only the popup background.
     */
    public static final int TUTORIAL_ADD_ROUTE = 0;
    public static final int TUTORIAL_ADD_DESC = 1;
    public static final int TUTORIAL_ADD_VENUE = 2;
    public static final int TUTORIAL_ADD_DO = 3;
    public static final int TUTORIAL_SEARCH = 4;
    public static final int TUTORIAL_STARTED_ROUTE = 5;
    private static final String TAG = TutorialDialog.class.toString();
    private Dialog dialog;
    private DismissListener listener;
    private Activity activity;
    /**
     * Read once in init(); changing which panel shows requires a new instance.
     */
    private int type;

    public TutorialDialog(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
        init();
    }

    private void init() {
        this.dialog = new Dialog(activity, R.style.AppTheme_Dialog_Transparent);
        dialog.setContentView(R.layout.dialog_tutorial);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The lambda reads the listener field when the dialog is dismissed, not when it is built,
        // so setDismissListener can still be called after construction or after show().
        dialog.setOnDismissListener(di -> {
            if (listener != null)
                listener.onDismiss();
        });

        View layout = dialog.findViewById(R.id.popup);
        // The entry animation starts on the popup view here, during construction, before the
        // dialog is shown.
        layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dialog_custom_anim_in));
        // A tap anywhere on the popup, including on a panel, dismisses the whole overlay and fires
        // the dismiss listener.
        layout.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dialog.dismiss();
            }
        });

        // When the activity is down, the method returns before any panel is set up, and show()
        // checks the same condition again before showing.
        if (FragmentUtil.isActivityDown(activity))
            return;

        LinearLayout addRouteLayout = dialog.findViewById(R.id.tutorial_add_route);
        LinearLayout transportLayout = dialog.findViewById(R.id.tutorial_transport);
        LinearLayout addImageLayout = dialog.findViewById(R.id.tutorial_add_image);
        LinearLayout addVenueLayout = dialog.findViewById(R.id.tutorial_add_venue);
        LinearLayout addDoLayout = dialog.findViewById(R.id.tutorial_add_do);
        LinearLayout searchLayout = dialog.findViewById(R.id.tutorial_search);
        LinearLayout startedRouteLayout = dialog.findViewById(R.id.tutorial_started_route);
        ImageView startedBgImage = dialog.findViewById(R.id.img_started_bg);

        // Hide all tutorial layouts.
        addRouteLayout.setVisibility(View.GONE);
        addDoLayout.setVisibility(View.GONE);
        addImageLayout.setVisibility(View.GONE);
        addVenueLayout.setVisibility(View.GONE);
        transportLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        startedRouteLayout.setVisibility(View.GONE);

        // Each case makes visible only its own panels, on top of the hide-all step above, so
        // exactly the panels for one type are left showing.
        switch (type) {
            case TUTORIAL_ADD_ROUTE:
                addRouteLayout.setVisibility(View.VISIBLE);
                break;

            // The description step shows the transport panel and the add-image panel together.
            case TUTORIAL_ADD_DESC:
                transportLayout.setVisibility(View.VISIBLE);
                addImageLayout.setVisibility(View.VISIBLE);
                break;

            case TUTORIAL_ADD_VENUE:
                addVenueLayout.setVisibility(View.VISIBLE);
                break;

            case TUTORIAL_ADD_DO:
                addDoLayout.setVisibility(View.VISIBLE);
                break;

            case TUTORIAL_SEARCH:
                searchLayout.setVisibility(View.VISIBLE);
                break;

            case TUTORIAL_STARTED_ROUTE:
                // For any language other than "TR", the background is switched to the English
                // image; for "TR" the layout's default image stays.
                if (!App.getLanguage().equals("TR"))
                    startedBgImage.setImageResource(R.drawable.ic_tutorial_en);

                startedRouteLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (FragmentUtil.isActivityDown(activity))
            return;

        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
