/*
 * NestedScrollView with a switch, set through setEnableScrolling, that makes both touch hooks
 * return false while scrolling is off.
 */
package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Nested scroll view whose scrolling can be switched off, e.g. while a refresh runs.
 */
public class CustomNestedScrollView extends NestedScrollView {
	/**
	 * Starts true, so the view acts as a plain NestedScrollView until it is switched off.
	 */
	private boolean enableScrolling = true;

	public CustomNestedScrollView(Context context) {
		super(context);
	}

	public CustomNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setEnableScrolling(boolean enableScrolling) {
		this.enableScrolling = enableScrolling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so while scrolling is disabled super never sees the event:
		// children keep their touches, and the view itself neither scrolls nor consumes the event.
		return enableScrolling && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enableScrolling && super.onTouchEvent(ev);
	}
}
