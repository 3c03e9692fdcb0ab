// Stand-in for Firebase's FirebaseInstanceId, which is not served here.
package com.google.firebase.iid;

/**
 * There is no token (null) unless a run sets one through setToken.
 */
public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private static String token;

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public static void setToken(String newToken) {
		token = newToken;
	}

	public String getToken() {
		return token;
	}
}
