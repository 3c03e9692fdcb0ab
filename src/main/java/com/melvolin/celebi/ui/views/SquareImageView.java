/*
 * Image view that measures itself square. After the normal measure pass it copies the measured
 * width into the height, so the width alone decides both sides. For example, a measured width of
 * 300 gives 300x300 whatever height the parent asked for.
 */
package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This must run after super.onMeasure, because it overrides the dimensions that call just
		// stored.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
