package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * Tab layout used by the tabbed screens; it adds nothing to TabLayout.
 */
public class CustomTabLayout extends TabLayout {

	public CustomTabLayout(Context context) {
		super(context);
	}

	public CustomTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * All three constructors only pass through, so every attribute and style is TabLayout's own.
	 */
	public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
