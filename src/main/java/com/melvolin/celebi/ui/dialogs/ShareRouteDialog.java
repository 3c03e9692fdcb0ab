/*
 * Builds a dialog that summarises a route (venue count, formatted duration, background image and
 * transport icons) and has a text field for a share message. Tapping save packs the route id and
 * the escaped message into a ShareRouteRequest, passes it to the DialogListener, dismisses the
 * dialog and logs a share event through FirebaseLogUtil. init reads everything from the
 * RouteEntity once. setTransportData picks each transport's icon from
 * App.getDisplayTransportImageList and splits the icons over two rows. calculateDuration turns a
 * count of minutes into days, hours and minutes for the duration text.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.TransportEntity;
import com.melvolin.celebi.models.TransportList;
import com.melvolin.celebi.requests.ShareRouteRequest;
import com.melvolin.celebi.ui.views.CustomEditText;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;

import org.apache.commons.lang3.StringEscapeUtils;

public class ShareRouteDialog {
    private static final String TAG = ShareRouteDialog.class.toString();

    public ShareRouteDialog(Activity activity, RouteEntity routeEntity, DialogListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.route = routeEntity;
        init();
    }

    private Activity activity;
    private RouteEntity route;
    private DialogListener listener;
    private Dialog dialog;
    /**
     * The two rows of transport icons: the first takes up to three, and the second takes the rest
     * and is set to GONE while only the first three are being added.
     */
    LinearLayout ly_route_transport;
    LinearLayout ly_route_transport_2;

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_route);
        dialog.setCancelable(false);

        CustomEditText etComment = dialog.findViewById(R.id.et_description);
        CustomTextView txtRouteDuration = dialog.findViewById(R.id.txt_route_duration);
        CustomTextView txtRouteVenues = dialog.findViewById(R.id.txt_route_venues);
        ly_route_transport = dialog.findViewById(R.id.ly_route_transport);
        ly_route_transport_2 = dialog.findViewById(R.id.ly_route_transport_2);

        final LinearLayout ly_route_type = dialog.findViewById(R.id.ly_route_type);
        ImageView imgRouteBg = dialog.findViewById(R.id.img_route_bg);

        txtRouteVenues.setText(String.valueOf(route.getVenueCount()));
        txtRouteDuration.setText(String.valueOf(calculateDuration(route.getDuration())));


        // The image URL comes from route.getImage(), and the placeholder colour shows until Glide
        // finishes loading.
        Glide.with(activity)
                .load(route.getImage().getImageUrl())
                .apply(new RequestOptions().placeholder(R.color.activities_text_light))
                .into(imgRouteBg);


        // When the route has no transports, no icons are added and both rows keep the state set by
        // the layout.
        if (route.getTransports() != null) {
            setTransportData(route.getTransports());
        }
        dialog.findViewById(R.id.img_close).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_save).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ShareRouteRequest r = new ShareRouteRequest();
                r.setRouteId(route.getId());
                r.setShareText(StringEscapeUtils.escapeJava(etComment.getText().toString()));
                listener.onPositive(r);
                dialog.dismiss();
                // The event is logged after the dialog is dismissed, with the route id passed as a
                // string parameter.
                FirebaseLogUtil.event("share_route_in_app", "route_id", String.valueOf(route.getId()));
            }
        });

    }

    /**
     * For each transport, the inner loop searches App.getDisplayTransportImageList for an entry
     * with the same id and uses that entry's image resource as the icon.
     */
    private void setTransportData(@NonNull TransportList transports) {
        ly_route_transport.removeAllViews();
        int index = 0;
        int drawableId = 0;
        for (TransportEntity transport : transports) {
            for (TransportEntity entity : App.getDisplayTransportImageList()) {
                if (transport.getId() == entity.getId()) {
                    drawableId = entity.getImage();
                    break;
                }
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.item_card_route_transport, null, false);
            ImageView imgTransport = view.findViewById(R.id.img_transport);
            imgTransport.setImageResource(drawableId);
            // the first three icons go to the first row, the rest to the second
            if (index < 3) {
                ly_route_transport.addView(view);
                ly_route_transport_2.setVisibility(View.GONE);
            } else {
                ly_route_transport_2.setVisibility(View.VISIBLE);
                ly_route_transport_2.addView(view);
            }
            index++;
        }
    }

    // Splits a duration in minutes into days, hours and minutes.
    private String calculateDuration(int duration) {
        String durationText;
        int hours;
        // For 90 minutes this gives minutes 30 and hours 1, and later days 0. For 1500 minutes it
        // gives minutes 0 and hours 25, and later hour 1 and days 1.
        int minutes = duration % 60;
        if (minutes > 0) {
            hours = (duration - minutes) / 60;
        } else {
            hours = duration / 60;
            minutes = 0;
        }
        int days;
        // When hours is a multiple of 24 that is above 24, the else branch applies. For example,
        // 2880 minutes gives 48 hours, so days becomes 2 and hour becomes 0.
        int hour = hours % 24;
        if (hour > 0) {
            days = (hours - hour) / 24;
        } else {
            if (hours > 24) {
                days = hours / 24;
                hour = 0;
            } else {
                hour = hours;
                days = 0;
            }
        }
        // The R.string.duration_type format receives its arguments in the order days, hour,
        // minutes.
        durationText = String.format(activity.getString(R.string.duration_type), days, hour, minutes);
        return durationText;
    }

    /**
     * Returns without showing when FragmentUtil reports the activity as down. The full-width,
     * wrap-content size is applied to the window after show().
     */
    public void show() {

        if (FragmentUtil.isActivityDown(activity)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface DialogListener {
        void onPositive(Object data);
    }
}
