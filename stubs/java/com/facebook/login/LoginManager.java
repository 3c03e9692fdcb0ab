// Stand-in for the Facebook SDK's LoginManager, which is not served here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * A login ends as the SDK's does: the result goes to the fragment's onActivityResult (posted to
 * the main looper), which hands it to its CallbackManager. It succeeds with the account a run
 * set through setAccount, and reports "cancelled" while none is set.
 */
public class LoginManager {

	private static final int REQUEST_CODE = 0xface;
	private static final LoginManager INSTANCE = new LoginManager();
	private static String accountId, accountName, accountEmail;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the account later logins sign in as; a null id makes them report "cancelled" again.
	 */
	public static void setAccount(String id, String name, String email) {
		accountId = id;
		accountName = name;
		accountEmail = email;
	}

	/**
	 * No session is kept between logins, so there is nothing to clear.
	 */
	public void logOut() {
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("id"),
						data.getStringExtra("name"), data.getStringExtra("email"))));
			} else {
				callback.onCancel();
			}
			return true;
		});
	}

	public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
		final Intent data = new Intent();
		final int resultCode;
		if (accountId != null) {
			data.putExtra("id", accountId).putExtra("name", accountName).putExtra("email", accountEmail);
			resultCode = Activity.RESULT_OK;
		} else {
			resultCode = Activity.RESULT_CANCELED;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			// A result for a fragment no longer added is dropped, so neither callback runs.
			if (fragment.isAdded()) {
				fragment.onActivityResult(REQUEST_CODE, resultCode, data);
			}
		});
	}
}
