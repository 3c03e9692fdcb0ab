/*
 * Draws a horizontal divider below each attached RecyclerView child except the last, spanning the
 * list's width inside its horizontal padding. The drawable comes from the theme's listDivider
 * attribute or from a given resource, depending on the constructor. onDraw reuses that single
 * drawable, setting its bounds again for each child. No item offsets are added here, so dividers
 * are painted beneath the children in whatever space already lies below each one.
 */
package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Class is responsible to decorate RecyclerView items
 */
class SearchDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * This is a single-entry array, so index 0 of the TypedArray read in the first constructor is
     * listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    @Nullable
    private Drawable divider;

    /**
     * Default divider will be used
     */
    public SearchDividerItemDecoration(@NonNull Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    /**
     * Custom divider will be used
     */
    public SearchDividerItemDecoration(@NonNull Context context, int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // The loop stops one short of the child count, so the last child gets no divider. With 3
        // children, dividers go under indexes 0 and 1; with 0 or 1 child, nothing is drawn.
        // Indexes refer to currently attached views, not to adapter positions.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin, and its height is the
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
