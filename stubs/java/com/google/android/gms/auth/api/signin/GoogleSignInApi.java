// Stand-in for Google Play services' GoogleSignInApi, which is not served here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

	/**
	 * Success with the account a run set through GoogleSignInAccount.setAccount, else not
	 * success; the intent is not read.
	 */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		return new GoogleSignInResult(GoogleSignInAccount.signedIn);
	}

	/**
	 * Starts the account picker; what it answers comes from getSignInResultFromIntent.
	 */
	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	/**
	 * The set account stays: it stands for the one the user would pick next time.
	 */
	public PendingResult<Status> signOut(GoogleApiClient client) {
		return new PendingResult<>(new Status(0));
	}
}
