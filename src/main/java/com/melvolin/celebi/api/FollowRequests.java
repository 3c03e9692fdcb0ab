package com.melvolin.celebi.api;

import android.app.Activity;

import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.utils.Constants;

/**
 * Follow, unfollow and follow-request calls for one activity. Callers update their UI before the
 * answer arrives, so only a failure is reported back, through FailListener.
 */
public class FollowRequests {

	private final Activity activity;

	public FollowRequests(Activity activity) {
		this.activity = activity;
	}

	public void followUser(String userId, FailListener failListener) {
		// The retry sends the same call again with a new listener built the same way.
		VolleyRequests.followUser(activity, userId, listener(() -> followUser(userId, failListener), failListener));
	}

	public void unFollowUser(String userId, FailListener failListener) {
		VolleyRequests.unFollowUser(activity, userId, listener(() -> unFollowUser(userId, failListener), failListener));
	}

	/**
	 * Withdraws a follow request sent to a private account.
	 */
	public void cancelRequest(String userId, FailListener failListener) {
		VolleyRequests.cancelFollowRequest(activity, userId, listener(() -> cancelRequest(userId, failListener), failListener));
	}

	/**
	 * An invalid-token error means the token has just been refreshed, so the call is sent again;
	 * any other error is a failure.
	 */
	private <T> ResponseListener<T> listener(Runnable retry, FailListener failListener) {
		return new ResponseListener<T>() {
			@Override
			public void onSuccess(T response) {
			}

			@Override
			public void onError(String errorCode) {
				if (Constants.INVALID_TOKEN.equals(errorCode)) {
					// A fresh request with the same rule, so each further invalid-token answer
					// sends it again.
					retry.run();
				} else {
					// Also reached on a null code, which ResponseListener uses for a transport
					// failure.
					failListener.onFail();
				}
			}
		};
	}

	public interface FailListener {
		void onFail();
	}
}
