// Stand-in for Google Play services' GoogleSignInAccount, which is not served here.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * The account has no photo.
 */
public class GoogleSignInAccount {

	static GoogleSignInAccount signedIn;

	private final String id;
	private final String displayName;
	private final String email;

	private GoogleSignInAccount(String id, String displayName, String email) {
		this.id = id;
		this.displayName = displayName;
		this.email = email;
	}

	/**
	 * Sets the account sign-ins report; a null id makes them fail again.
	 */
	public static void setAccount(String id, String displayName, String email) {
		signedIn = id == null ? null : new GoogleSignInAccount(id, displayName, email);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public Uri getPhotoUrl() {
		return null;
	}
}
