// Stand-in for XEditText (com.xw.repo:xedittext), which is not served here.
package com.xw.repo;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * A plain edit text: the library's clear and password toggles are not rebuilt.
 */
public class XEditText extends AppCompatEditText {

	public XEditText(Context context) {
		super(context);
	}

	public XEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
