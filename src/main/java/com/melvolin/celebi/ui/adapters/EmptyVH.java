/*
 * Holds the shared status row used for empty, error and loading states: one layout with an icon, a
 * message and a progress spinner, whose parts the adapters show or hide.
 */
package com.melvolin.celebi.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.melvolin.celebi.R;
import com.melvolin.celebi.ui.views.CustomTextView;

class EmptyVH extends RecyclerView.ViewHolder {

    /**
     * Adapters show errorLayout and hide progressView for empty and error rows, and do the reverse
     * for loading rows.
     */
    public LinearLayout errorLayout;
    public ImageView icon;
    public CircularProgressView progressView;
    public CustomTextView emptyMessage;


    public EmptyVH(@NonNull View v) {
        super(v);
        icon = v.findViewById(R.id.img_empty_icon);
        emptyMessage = v.findViewById(R.id.txt_empty_message);
        progressView = v.findViewById(R.id.progress_bar);
        errorLayout = v.findViewById(R.id.ly_error);
    }
}
