/*
 * Edit text that applies a font named in a layout attribute and reports back-key releases to a
 * listener before the input method consumes them. Every constructor sends its attributes through
 * init, so the typeface is set once, at construction. The listener is optional and can be set or
 * replaced at any time through setBackPressedListener.
 */
package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.melvolin.celebi.R;
import com.melvolin.celebi.utils.FontCache;
import com.xw.repo.XEditText;

public class EmojiCustomEditText extends XEditText {

	public interface BackPressedListener {
		void onImeBack(EmojiCustomEditText editText);
	}

	private BackPressedListener mOnImeBack;

	public EmojiCustomEditText(@NonNull Context context) {
		super(context);
		init(null);
	}

	public EmojiCustomEditText(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EmojiCustomEditText(@NonNull Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(@Nullable AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomTextView);
			// Index 0 is the first attribute of the CustomTextView styleable. When the attribute
			// is absent this gives null, and the default typeface stays in place.
			String customFont = a.getString(0);
			if (customFont != null) {
				Typeface typeface = FontCache.get(customFont, getContext());
				setTypeface(typeface);
			}
			// The TypedArray must be recycled once it has been read, as the platform requires.
			a.recycle();
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
		// Only ACTION_UP triggers the callback, so one press notifies once rather than on both
		// down and up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (mOnImeBack != null) {
				mOnImeBack.onImeBack(this);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void setBackPressedListener(BackPressedListener listener) {
		mOnImeBack = listener;
	}
}
