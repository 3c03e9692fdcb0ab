// Stand-in for the Facebook SDK's GraphRequest, which is not served here.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the "me" request: it answers the token's id, name and email (those that are set), posted
 * to the main looper.
 */
public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/**
	 * The requested fields are not read: every field the stand-in account has is answered.
	 */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> {
			JSONObject me = new JSONObject();
			try {
				me.put("id", accessToken.userId);
				me.putOpt("name", accessToken.name);
				me.putOpt("email", accessToken.email);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			callback.onCompleted(me, new GraphResponse());
		});
	}
}
