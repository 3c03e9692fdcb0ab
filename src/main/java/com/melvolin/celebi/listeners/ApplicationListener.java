package com.melvolin.celebi.listeners;

/**
 * Implemented by host activities that can sign the user out and show or hide their bottom menu.
 */
public interface ApplicationListener {

	/**
	 * Signs the current user out from the host activity.
	 */
	void logout();

	/**
	 * visibility is a View visibility constant.
	 */
	void toggleNavigation(int visibility);
}
