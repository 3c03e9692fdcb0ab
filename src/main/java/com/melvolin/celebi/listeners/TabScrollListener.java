package com.melvolin.celebi.listeners;

/**
 * Implemented by tab pages that scroll back to their top when their tab is selected again.
 */
public interface TabScrollListener {

	/**
	 * Called when the selected tab is tapped again.
	 */
	void scrollTop();
}
