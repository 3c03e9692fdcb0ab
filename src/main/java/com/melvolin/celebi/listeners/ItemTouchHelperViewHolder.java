package com.melvolin.celebi.listeners;

/**
 * Implemented by view holders that change their look while dragged.
 */
public interface ItemTouchHelperViewHolder {

	/**
	 * Called when this row is picked up for dragging.
	 */
	void onItemSelected();

	/**
	 * Called when the drag ends; restore the normal look.
	 */
	void onItemClear();
}
