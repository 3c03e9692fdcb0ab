package com.melvolin.celebi.tasks;

import android.os.AsyncTask;

/**
 * Runs executeRequest off the main thread and hands its result to afterExecute on the main
 * thread. A cancelled task never reaches afterExecute.
 */
public abstract class BaseTask<T> extends AsyncTask<Void, Void, T> {

	public abstract T executeRequest();

	/**
	 * Runs on the main thread; receives whatever executeRequest returned, null included.
	 */
	public abstract void afterExecute(T result);

	/**
	 * final keeps subclasses from going around executeRequest; it runs on a worker thread, so no
	 * UI work there.
	 */
	@Override
	protected final T doInBackground(Void... params) {
		return executeRequest();
	}

	@Override
	protected void onPostExecute(T result) {
		afterExecute(result);
	}
}
