/*
 * Collects a star rating and a written review in a small dialog and passes both to the caller's
 * listener when Send is pressed. The rating comes in through the constructor, and setRating draws
 * it as filled and empty star backgrounds. The Send handler checks the rating before the text, and
 * a zero rating or an empty review each produce a toast instead of sending. Only a successful send
 * calls the listener and closes the dialog. Because the dialog is cancelable, Back can also close
 * it, and then the listener is not called.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.views.CustomEditText;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class RateDialog {

    private static final String TAG = RateDialog.class.toString();

    private Dialog dialog;

    private Activity activity;

    /**
     * 0 means no rating and blocks sending. Values 1 to 5 are drawn as that many filled stars.
     */
    private int rating = 0;
    private DialogListener listener;

    /**
     * Five star views that setRating fills from star1 upward.
     */
    private View star1, star2, star3, star4, star5;

    /**
     * The constructor runs init(), so show() can be called right after it.
     */
    public RateDialog(Activity context, int rating, DialogListener listener) {
        this.activity = context;
        this.rating = rating;
        this.listener = listener;
        init();
    }

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.setCancelable(true);

        star1 = dialog.findViewById(R.id.star1);
        star2 = dialog.findViewById(R.id.star2);
        star3 = dialog.findViewById(R.id.star3);
        star4 = dialog.findViewById(R.id.star4);
        star5 = dialog.findViewById(R.id.star5);

        CustomEditText etReview = dialog.findViewById(R.id.et_review);
        View btnSend = dialog.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The rating is checked first, so while the rating is 0 the missing-comment toast
                // never appears, even with an empty review.
                if (rating == 0) {
                    Toast.makeText(activity, activity.getString(R.string.please_rate_the_route), Toast.LENGTH_SHORT).show();
                } else if (!ValidationUtil.isEmpty(etReview.getText().toString())) {
                    // Passes the validated review text together with the rating held in the field,
                    // then closes the dialog.
                    listener.onPositive(etReview.getText().toString(), rating);
                    dialog.dismiss();
                } else
                    Toast.makeText(activity, activity.getString(R.string.please_write_comment), Toast.LENGTH_SHORT).show();
            }
        });

        // Draws the stars for the rating passed to the constructor.
        setRating(rating);
    }

    /**
     * First resets all five stars to empty, then fills the first n stars, where n = (int) rate.
     * For example, 3 fills star1 to star3 and leaves star4 and star5 empty. Any value outside 1 to
     * 5, including 0, leaves every star empty, and a fraction such as 3.7 is cut to 3.
     */
    private void setRating(double rate) {
        star1.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_empty));
        star2.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_empty));
        star3.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_empty));
        star4.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_empty));
        star5.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_empty));
        switch ((int) rate) {
            case 1:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                break;
            case 2:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star2.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                break;
            case 3:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star2.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star3.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                break;
            case 4:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star2.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star3.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star4.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                break;
            case 5:
                star1.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star2.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star3.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star4.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                star5.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.star_filled));
                break;
        }
    }

    /**
     * Returns without showing when FragmentUtil reports the activity as down. The window is set to
     * full width after show, with its height fitting the content.
     */
    public void show() {
        if (FragmentUtil.isActivityDown(activity)) return;
        dialog.show();
        Window window = dialog.getWindow();
        assert window != null;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Receives the review text and star count, and only after both pass the Send checks in init().
     */
    public interface DialogListener {

        public void onPositive(String text, int star);

    }

}
