package com.melvolin.celebi.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Asked to start dragging a row, usually by handing it to an ItemTouchHelper.
 */
public interface ItemStartDragListener {

	/**
	 * Called with the row whose drag should start now.
	 */
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
