/*
 * Image view whose height follows the drawable's shape. After the normal measure pass it keeps the
 * measured width and sets the height to that width times the drawable's intrinsic height-to-width
 * ratio, rounded up. Without a drawable, or when the drawable's intrinsic size isn't positive, the
 * parent's measurement stands.
 */
package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DynamicImageView extends AppCompatImageView {
	private float mAspectRatio = (float) 1.5;

	public DynamicImageView(Context context) {
		super(context);
	}

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		int originalWidth = d.getIntrinsicWidth();
		int originalHeight = d.getIntrinsicHeight();
		if (originalWidth <= 0 || originalHeight <= 0) {
			return;
		}
		// Multiplying by 1.0 makes this a floating-point division. For example, a 400x300 drawable
		// gives a ratio of 0.75, so a measured width of 1080 yields a height of ceil(810.0) = 810.
		double ratio = originalHeight * 1.0 / originalWidth;
		int width = getMeasuredWidth();
		int height = (int) Math.ceil(width * ratio);
		setMeasuredDimension(width, height);
	}

	public void setAspectRatio(float aspectRatio) {
		mAspectRatio = aspectRatio;
		requestLayout();
	}
}
