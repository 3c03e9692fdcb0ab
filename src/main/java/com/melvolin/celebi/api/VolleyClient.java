package com.melvolin.celebi.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the single Volley request queue of the process.
 */
public class VolleyClient {

	private static VolleyClient instance;
	private final RequestQueue requestQueue;

	private VolleyClient(Context context) {
		// Application context, so the queue kept for the whole process holds no activity.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized so two first calls cannot build two queues; later context arguments are
	 * ignored.
	 */
	public static synchronized VolleyClient getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyClient(context);
		}
		return instance;
	}

	/**
	 * The tag groups requests for cancelRequest.
	 */
	public <T> void addToRequestQueue(Request<T> request, Object tag) {
		request.setTag(tag);
		requestQueue.add(request);
	}

	/**
	 * Cancels every queued or running request with this tag; their listeners are not called.
	 */
	public void cancelRequest(Object tag) {
		requestQueue.cancelAll(tag);
	}
}
