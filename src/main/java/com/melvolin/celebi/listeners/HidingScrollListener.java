package com.melvolin.celebi.listeners;

/**
 * Implemented by a parent fragment whose floating button its child lists hide and show on scroll.
 */
public interface HidingScrollListener {

	void onHide();

	void onShow();

	/**
	 * Whether the parent's floating button is visible right now.
	 */
	boolean isFabShown();
}
