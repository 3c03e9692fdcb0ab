package com.melvolin.celebi.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Multi-line edit text that still shows its IME action (e.g. Send) instead of an enter key.
 */
public class ActionEditText extends CustomEditText {

	public ActionEditText(Context context) {
		super(context);
	}

	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// super fills outAttrs first, so the flag has to be cleared after this call; clearing it
		// earlier would be overwritten by the multi-line setup.
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// Multi-line input sets this flag, which hides the action; clearing it brings the action back.
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		return connection;
	}
}
