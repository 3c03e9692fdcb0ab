/*
 * Shows a non-cancelable dialog that lists report reasons fetched from the server and passes the
 * chosen index to a SelectListener. The constructor builds the dialog and starts the request at
 * once. Rows appear only after onSuccess fills reportList and calls setItems; until then the items
 * layout stays empty. Tapping a row rebuilds every row through setItems with that row highlighted
 * and stores its index in selectedPosition. The submit button passes that index to the listener
 * and dismisses, so setListener must be called before the user can submit.
 */
package com.melvolin.celebi.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.ReportList;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;

public class ReportListDialog {
    private static final String TAG = ReportListDialog.class.toString();

    public ReportListDialog(Activity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
        init();
    }

    private Dialog dialog;
    private Activity activity;
    private LayoutInflater inflater;
    private ReportList reportList;
    private SelectListener listener;
    /**
     * -1 means no row is chosen yet, and submit does nothing while it holds this value.
     */
    private int selectedPosition = -1;

    private void init() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report_list);
        dialog.setCancelable(false);

        getReportList();
        dialog.findViewById(R.id.img_close).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_submit).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (selectedPosition == -1) return;
                // The index is a position in reportList, in the order the server returned the
                // reasons.
                listener.onSelected(selectedPosition);
                dismiss();
            }
        });
    }

    /**
     * Redraws the whole list from reportList on each call, so no row keeps its own selection
     * state. With position 2 of four items, rows 0, 1 and 3 get black text and a hidden tick, and
     * row 2 gets the primary colours with its tick left as the layout sets it. Passing -1 leaves
     * every row unhighlighted.
     */
    private void setItems(ViewGroup itemsLayout, int position) {
        selectedPosition = position;
        // Clearing first stops repeated calls from appending a second copy of each row.
        itemsLayout.removeAllViews();
        for (int i = 0; i < reportList.size(); i++) {
            View view = inflater.inflate(R.layout.item_report_comment, null);
            CustomTextView title = view.findViewById(R.id.title);
            CustomTextView message = view.findViewById(R.id.message);
            ImageView tick = view.findViewById(R.id.tick);

            title.setText(reportList.get(i).getTitle());
            message.setText(reportList.get(i).getDescription());

            if (i != position) {
                title.setTextColor(ContextCompat.getColor(activity, R.color.black));
                message.setTextColor(ContextCompat.getColor(activity, R.color.black));
                tick.setVisibility(View.INVISIBLE);
            } else {
                title.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                message.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

            }

            // The tag carries the row index to the click handler, which reads it back and redraws
            // with that row selected.
            view.setTag(i);
            view.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    setItems(itemsLayout, (Integer) v.getTag());
                }
            });
            itemsLayout.addView(view);

        }
    }

    private void getReportList() {
        VolleyRequests.getReportList(activity, new ResponseListener<ReportList>() {
            @Override
            public void onError(@Nullable String message) {
                // retry when the request fails with code "100"
                if (message != null && "100".equals(message)) {
                    getReportList();
                }
            }

            @Override
            public void onSuccess(@Nullable ReportList response) {
                if (response != null) {
                    reportList = response;
                    // Passing -1 starts with nothing highlighted, which matches the initial
                    // selectedPosition.
                    setItems((ViewGroup) dialog.findViewById(R.id.items_layout), -1);

                }
            }
        });
    }

    public SelectListener getListener() {
        return listener;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Returns without showing when FragmentUtil reports the activity as down. Sizing is applied to
     * the dialog's window after show(), making it full width and as tall as its content.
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

    public interface SelectListener {
        void onSelected(int position);
    }

    public interface DialogListener {
        void onPositive(Object data);
    }
}
