/*
 * Text view whose typeface is loaded by file name through FontCache, either from the customFont
 * attribute at inflation or later through setFont.
 */
package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.melvolin.celebi.R;
import com.melvolin.celebi.utils.FontCache;

/**
 * Text view that takes its font, a file under assets/fonts, from the customFont attribute or setFont.
 */
public class CustomTextView extends AppCompatTextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(@Nullable AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
			// This is null when the attribute is absent, which keeps the default typeface.
			String customFont = a.getString(R.styleable.CustomTextView_customFont);
			if (customFont != null) {
				setFont(customFont);
			}
			a.recycle();
		}
	}

	/**
	 * FontCache creates each named typeface once, so repeated setFont calls with the same name,
	 * for example in list rows, reuse the same Typeface object.
	 */
	public void setFont(String font) {
		setTypeface(FontCache.get(font, getContext()));
	}
}
