/*
 * Edit text that reads customFont from the CustomTextView styleable and sets the matching
 * FontCache typeface; ActionEditText extends it and so inherits the same font handling.
 */
package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.melvolin.celebi.R;
import com.melvolin.celebi.utils.FontCache;

/**
 * Edit text that takes its font from the customFont attribute, like CustomTextView.
 */
public class CustomEditText extends AppCompatEditText {

	/**
	 * Created in code with no attributes, so the default typeface stays.
	 */
	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(@Nullable AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
			// A missing attribute gives null, which leaves the theme's typeface in place.
			String customFont = a.getString(R.styleable.CustomTextView_customFont);
			if (customFont != null) {
				setTypeface(FontCache.get(customFont, getContext()));
			}
			a.recycle();
		}
	}
}
