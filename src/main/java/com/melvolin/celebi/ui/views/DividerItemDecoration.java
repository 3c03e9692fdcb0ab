/*
 * RecyclerView decoration that loads a drawable once and, on each draw pass, paints it as a
 * horizontal strip below each visible child but the last.
 */
package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a divider under every row except the last one shown.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private final Drawable divider;

	public DividerItemDecoration(@NonNull Context context, int resId) {
		divider = ContextCompat.getDrawable(context, resId);
	}

	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		// With no drawable there is nothing to paint.
		if (divider == null) {
			return;
		}
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		// The loop stops one short, so with 5 visible children dividers go under children 0 to 3,
		// and with 0 or 1 child none are drawn.
		for (int i = 0; i < parent.getChildCount() - 1; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// getItemOffsets is not overridden, so no space is reserved: the strip is drawn from
			// the child's bottom margin downward over whatever lies there, and it is as tall as
			// the drawable's intrinsic height.
			int top = child.getBottom() + params.bottomMargin;
			divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
			divider.draw(c);
		}
	}
}
