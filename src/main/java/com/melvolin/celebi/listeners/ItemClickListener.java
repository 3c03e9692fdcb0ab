package com.melvolin.celebi.listeners;

/**
 * Receives the clicked item; its type depends on the adapter.
 */
public interface ItemClickListener {

	/**
	 * The implementation casts item to its adapter's item type.
	 */
	void onClick(Object item);
}
