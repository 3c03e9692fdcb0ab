// Stand-in for the Facebook SDK's AccessToken, which is not served here.
package com.facebook;

/**
 * Carries the signed-in account, which GraphRequest's "me" answers with.
 */
public class AccessToken {

	/**
	 * Read only inside this package; the SDK's token offers getters.
	 */
	final String userId;
	final String name;
	final String email;

	public AccessToken(String userId, String name, String email) {
		this.userId = userId;
		this.name = name;
		this.email = email;
	}
}
