package com.melvolin.celebi.ui.views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws its text with the given typeface; the family name is only passed to TypefaceSpan.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
	private final Typeface typeface;

	public CustomTypefaceSpan(String family, Typeface typeface) {
		// family is handed to TypefaceSpan but never used for drawing; typeface alone decides the
		// look.
		super(family);
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(@NonNull TextPaint ds) {
		// Set for both drawing and measuring, so text widths are measured with the same typeface
		// it is drawn in.
		apply(ds);
	}

	@Override
	public void updateMeasureState(@NonNull TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		paint.setTypeface(typeface);
	}
}
