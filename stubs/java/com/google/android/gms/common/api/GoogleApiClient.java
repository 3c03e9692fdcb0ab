// Stand-in for Google Play services' GoogleApiClient, which is not served here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once and never fails. Connection callbacks run directly, and one registered on a
 * connected client runs at once, as the real client promises.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
	private boolean connected;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connected) {
			return;
		}
		connected = true;
		for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
			callback.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callback) {
		callbacks.add(callback);
		if (connected) {
			callback.onConnected(null);
		}
	}

	/**
	 * Does nothing here, whereas the library's call disconnects the client and ends its automatic
	 * management, so a client built with enableAutoManage stays connected.
	 */
	public void stopAutoManage(FragmentActivity activity) {
	}

	public static class Builder {

		private final GoogleApiClient client;
		private boolean autoManage;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			client.callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * An auto-managed client is connected when built.
		 */
		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			// The activity's lifecycle is not followed, unlike the library's client.
			autoManage = true;
			return this;
		}

		public GoogleApiClient build() {
			if (autoManage) {
				client.connect();
			}
			return client;
		}
	}
}
