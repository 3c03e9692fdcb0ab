package com.melvolin.celebi.listeners;

/**
 * Implemented by search tab fragments, which the search screen hands the typed query to.
 */
public interface FragmentSearchListener {

	/**
	 * query is the text as the user typed it.
	 */
	void performSearch(String query);

	/**
	 * Removes the results shown for the previous query.
	 */
	void clearList();
}
