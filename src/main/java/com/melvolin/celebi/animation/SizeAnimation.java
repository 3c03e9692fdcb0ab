/*
 * Each animation frame sets the view's width and height to the same interpolated value and then
 * requests a layout, so the view stays square while it changes size.
 */
package com.melvolin.celebi.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width and height together from one size, in pixels, to another.
 */
public class SizeAnimation extends Animation {

	private final View view;
	private final int fromSize;
	private final int toSize;

	public SizeAnimation(View view, int fromSize, int toSize) {
		this.view = view;
		this.fromSize = fromSize;
		this.toSize = toSize;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// From 100 to 200 at interpolatedTime 0.25 this gives 125; the int cast drops any
		// fraction.
		int size = (int) (fromSize + (toSize - fromSize) * interpolatedTime);
		view.getLayoutParams().width = size;
		view.getLayoutParams().height = size;
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
