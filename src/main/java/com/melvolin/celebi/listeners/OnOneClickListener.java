package com.melvolin.celebi.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second tap on the view within MIN_INTERVAL_MS of the last accepted
 * one. Only taps are guarded: the view is pressed while it dispatches a tap, so direct calls of
 * onClick from code, such as a retry after a refreshed token, always pass.
 */
public abstract class OnOneClickListener implements View.OnClickListener {

	private static final long MIN_INTERVAL_MS = 600;
	/**
	 * Starts one interval back, so the first tap always passes, even right after boot.
	 */
	private long lastClickTime = -MIN_INTERVAL_MS;

	public abstract void onOneClick(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (v != null && v.isPressed() && now - lastClickTime < MIN_INTERVAL_MS) {
			return;
		}
		// Only accepted clicks move the window, so a dropped tap does not extend it.
		lastClickTime = now;
		onOneClick(v);
	}
}
