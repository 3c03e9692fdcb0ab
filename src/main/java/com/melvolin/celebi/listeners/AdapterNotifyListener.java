package com.melvolin.celebi.listeners;

/**
 * Told by an adapter once it has notified its data set change.
 */
public interface AdapterNotifyListener {

	/**
	 * Called only after notifyDataSetChanged has run.
	 */
	void afterNotifyDataSetChanged();
}
