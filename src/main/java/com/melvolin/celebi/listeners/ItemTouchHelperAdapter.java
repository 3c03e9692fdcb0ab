package com.melvolin.celebi.listeners;

/**
 * Implemented by adapters whose rows can be reordered by dragging.
 */
public interface ItemTouchHelperAdapter {

	/**
	 * Returns true when the item was moved.
	 */
	boolean onItemMove(int fromPosition, int toPosition);
}
