package com.melvolin.celebi.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same space on every side of each grid cell, so neighbouring cells are twice that apart.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * The dimension is converted to whole pixels once, when the decoration is made.
     */
    public GridSpacingItemDecoration(@NonNull Context context, @DimenRes int spacingId) {
        this(context.getResources().getDimensionPixelSize(spacingId));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // For example, with spacing 8px two neighbouring cells are 16px apart, and the outer cells
        // are 8px from the grid's edge.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
