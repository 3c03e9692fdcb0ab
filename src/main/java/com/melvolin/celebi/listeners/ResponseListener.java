package com.melvolin.celebi.listeners;

/**
 * Result of a server call. onError gets the server's error code, or null for a transport failure.
 */
public interface ResponseListener<T> {

	void onSuccess(T response);

	/**
	 * message is the error code, or null for a transport failure.
	 */
	void onError(String message);
}
