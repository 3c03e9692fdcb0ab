/*
 * Drives the app's account screens end to end under Robolectric, against a StubServer whose Store
 * is reset before each test and read afterwards to check what the app sent. Each test starts at
 * SplashActivity, which leads to the welcome or the main screen by sign-in state, then taps, types
 * and answers started activities through the helpers at the end, and checks toasts, dialogs, the
 * Store and SharedPrefUtil. After a step that finishes later, a test waits through waitFor or
 * awaitToast on a condition about the outcome. Where a test reads getTextOfLatestToast without
 * waiting, the message is expected right after the tap.
 */
package com.melvolin.celebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melvolin.celebi.models.CountryEntity;

import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.ui.activities.HomeActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.SettingsActivity;
import com.melvolin.celebi.ui.activities.SplashActivity;
import com.melvolin.celebi.ui.fragments.ActivityFragment;
import com.melvolin.celebi.ui.fragments.EditUserFragment;
import com.melvolin.celebi.ui.fragments.LoginFragment;
import com.melvolin.celebi.ui.fragments.ProfileFragment;
import com.melvolin.celebi.ui.fragments.RegisterFragment;
import com.melvolin.celebi.ui.fragments.StartTutorialFragment;
import com.melvolin.celebi.utils.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Jobs A2-A9: welcome and tutorial, sign-up, log-in, social sign-in, password reset, settings, profile, tokens. */
public class AccountJobsTest extends JobTest {

	/**
	 * Replaced by freshServer before every test; tests read users, tokens and uploaded files from
	 * it to see what reached the server.
	 */
	private Store store;

	/**
	 * The account and token setters hold static state that outlives one test, so they are cleared
	 * here; otherwise a later test would find a signed-in social account or a push token it never
	 * set.
	 */
	@After
	public void signOutOfTheStandIns() {
		LoginManager.setAccount(null, null, null);
		GoogleSignInAccount.setAccount(null, null, null);
		FirebaseInstanceId.setToken(null);
	}

	/**
	 * The tutorial flag is cleared so that main() lands on the feed; only the tests that set it to
	 * true see the tutorial.
	 */
	@Before
	public void freshServer() {
		store = StubServer.reset();
		SharedPrefUtil.setFirstInstall("Tutorial", false);
	}

	/**
	 * Walks the welcome screen to both forms, then runs the first-run tutorial twice: once paging
	 * through to "Done" and once leaving it by "Skip".
	 */
	@Test
	public void A2_welcomeLeadsToLogInAndSignUpAndTheFirstRunTutorialToTheFeed() {
		HomeActivity home = home();
		waitFor(() -> shows(screen(home), "Discover routes"));
		tap(screen(home), R.id.btn_login);
		waitFor(() -> fragment(home, R.id.home_container) instanceof LoginFragment);
		// Back from the log-in form must bring back the welcome screen, shown by its sign-up
		// button being present again.
		home.onBackPressed();
		waitFor(() -> screen(home).findViewById(R.id.btn_signup) != null);
		tap(screen(home), R.id.btn_signup);
		waitFor(() -> fragment(home, R.id.home_container) instanceof RegisterFragment && shows(screen(home), "Sign up with email"));

		// Signs in before the tutorial flag is set, so the next splash goes to the main screen and
		// shows the tutorial there.
		signIn("ada@example.com", "ada", "secret1");
		SharedPrefUtil.setFirstInstall("Tutorial", true);
		MainActivity main = main();
		waitFor(() -> fragment(main, R.id.container) instanceof StartTutorialFragment && shows(screen(main), "Discover"));
		// The bottom menu stays hidden while the tutorial covers the screen and shows again once
		// it closes.
		assertFalse(main.findViewById(R.id.bottom_menu).isShown());
		// Taps next at most five times, stopping as soon as "Done" shows. Each wait holds until
		// the pager has scrolled fully onto its current page, e.g. page 2 of a 1080 wide pager
		// needs scrollX 2160.
		for (int page = 0; page < 5 && !main.findViewById(R.id.txt_done).isShown(); page++) {
			tap(screen(main), R.id.img_next);
			ViewPager pager = main.findViewById(R.id.vp_tutorial);
			// The page slides in as the screen draws its frames.
			waitFor(() -> draw(main) && pager.getScrollX() == pager.getCurrentItem() * pager.getWidth());
		}
		assertTrue(main.findViewById(R.id.txt_done).isShown());
		tap(screen(main), R.id.txt_done);
		waitFor(() -> fragment(main, R.id.container) instanceof ActivityFragment);
		assertTrue(main.findViewById(R.id.bottom_menu).isShown());
		// Finishing the tutorial clears the flag, so it is not shown at the next start.
		assertFalse(SharedPrefUtil.getFirstInstall("Tutorial"));

		SharedPrefUtil.setFirstInstall("Tutorial", true);
		MainActivity again = main();
		// The draw in the condition lays out a frame before "Skip" is tapped.
		waitFor(() -> shows(screen(again), "Skip") && draw(again));
		tap(screen(again), R.id.txt_skip);
		waitFor(() -> fragment(again, R.id.container) instanceof ActivityFragment && again.findViewById(R.id.bottom_menu).isShown());
		assertFalse(SharedPrefUtil.getFirstInstall("Tutorial"));
	}

	@Test
	public void A3_registerWithTheForm() {
		// Registration with an avatar, after which the app moves to the main screen and the Store
		// holds the new user with the password, the uploaded image and a device.
		HomeActivity home = signUpForm();
		View form = screen(home);
		pickAvatar(home, form.findViewById(R.id.user_image));
		type(form, R.id.et_reguser, "grace");
		type(form, R.id.et_fullname, "Grace Hopper");
		type(form, R.id.et_email, "grace@example.com");
		type(form, R.id.et_regpassword, "cobol59");
		tap(form, R.id.btn_regsignup);
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		Store.User grace = store.userByEmail("grace@example.com");
		assertEquals("Grace Hopper", grace.fullName);
		assertEquals("cobol59", grace.password);
		// The image URL's tail past Store.BASE is the key of the uploaded bytes in store.files,
		// which must not be empty.
		assertTrue(store.files.get(grace.profileImageUrl.substring(Store.BASE.length() + 6)).length > 0);
		assertEquals(grace.profileImageUrl, App.getUser_2().getProfileImageUrl());
		assertTrue(grace.device != null && SharedPrefUtil.isLogin());
	}

	@Test
	public void A3_registerChecksAvatarNamesInUseAndAnAccountThatExists() {
		// The account made here takes both the username and the email that the form tries below.
		store.createUser("ada@example.com", "ada", "Ada Lovelace", "secret1");
		HomeActivity home = signUpForm();
		View form = screen(home);
		TextView username = form.findViewById(R.id.et_reguser), email = form.findViewById(R.id.et_email);
		// The username check runs when focus leaves the field, so focus is put on it and then
		// moved to the email field; the error comes back from the server, hence the wait.
		username.requestFocus();
		type(form, R.id.et_reguser, "ada");
		email.requestFocus();
		waitFor(() -> "This username is already taken.".equals(String.valueOf(username.getError())));
		type(form, R.id.et_reguser, "ada2");
		type(form, R.id.et_fullname, "Ada Second");
		email.requestFocus();
		type(form, R.id.et_email, "ada@example.com");
		form.findViewById(R.id.et_regpassword).requestFocus();
		waitFor(() -> "This email address is already in use or not valid.".equals(String.valueOf(email.getError())));
		type(form, R.id.et_regpassword, "secret2");

		// With no avatar picked the form stops before any request, so the toast is there right
		// after the tap.
		tap(form, R.id.btn_regsignup);
		assertEquals("Please add an image.", ShadowToast.getTextOfLatestToast());
		pickAvatar(home, form.findViewById(R.id.user_image));
		tap(form, R.id.btn_regsignup);
		// The server refuses the existing email; the Store keeps its single user and the app stays
		// signed out.
		awaitToast("A user with this email already exists.");
		assertEquals(1, store.users.size());
		assertFalse(SharedPrefUtil.isLogin());
	}

	/**
	 * A social account whose id matches a stored user's fbUserId logs that user in directly.
	 */
	@Test
	public void A5_facebookSignIn() {
		Store.User ada = store.createUser("ada@example.com", "ada", "Ada Lovelace", null);
		ada.fbUserId = "fb-1815";
		LoginManager.setAccount("fb-1815", "Ada Lovelace", "ada@example.com");
		HomeActivity home = logInScreen();
		tap(screen(home), R.id.facebook_login_button);
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertEquals("ada", App.getUser_2().getUsername());
		assertTrue(SharedPrefUtil.getUserBoolean("KEY_FACEBOOK_LOGIN"));
	}

	/**
	 * The sign-in screen's result is fed back by hand to the activity that started it; an unknown
	 * account then creates a new user carrying its id.
	 */
	@Test
	public void A5_googleSignIn() {
		GoogleSignInAccount.setAccount("g-1912", "Alan Turing", "alan@example.com");
		HomeActivity home = logInScreen();
		tap(screen(home), R.id.google_login_button);
		Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		Store.User alan = store.userByEmail("alan@example.com");
		assertEquals("g-1912", alan.googleId);
		assertEquals("alan", alan.username);
		assertEquals("Alan Turing", App.getUser_2().getFullName());
		assertTrue(alan.device != null && SharedPrefUtil.getUserBoolean("KEY_GOOGLE_LOGIN"));
	}

	/**
	 * An unknown social account does not sign in: from both the sign-up and the log-in screen it
	 * fills the register form instead, and finishing that form stores the account's id on the new
	 * user.
	 */
	@Test
	public void A5_anUnknownFacebookAccountPrefillsTheRegisterForm() {
		LoginManager.setAccount("fb-1843", "Ada Lovelace", "ada@example.com");
		HomeActivity signUp = signUpScreen();
		tap(screen(signUp), R.id.facebook_sign_up_button);
		waitFor(() -> shows(screen(signUp), "ada@example.com") && screen(signUp).findViewById(R.id.ly_register).isShown());
		assertTrue(shows(screen(signUp), "Ada Lovelace"));

		LoginManager.setAccount("fb-1906", "Grace Hopper", "grace@example.com");
		HomeActivity logIn = logInScreen();
		tap(screen(logIn), R.id.facebook_login_button);
		waitFor(() -> fragment(logIn, R.id.home_container) instanceof RegisterFragment && shows(screen(logIn), "grace@example.com"));
		View form = screen(logIn);
		assertTrue(shows(form, "Grace Hopper") && shows(form, "grace"));
		pickAvatar(logIn, form.findViewById(R.id.user_image));
		type(form, R.id.et_regpassword, "cobol59");
		tap(form, R.id.btn_regsignup);
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertEquals("fb-1906", store.userByEmail("grace@example.com").fbUserId);
	}

	@Test
	public void A7_settingsSwitchesPasswordAndLogOut() {
		// The token is set before sign-in so that it reaches the server as the user's pushId.
		FirebaseInstanceId.setToken("push-ada");
		Store.User ada = signIn("ada@example.com", "ada", "secret1");
		SettingsActivity settings = settings();
		waitFor(() -> "push-ada".equals(ada.pushId));
		Switch push = settings.findViewById(R.id.switch_push), closed = settings.findViewById(R.id.switch_private);
		assertTrue(push.isChecked() && !closed.isChecked());
		// Turning push off saves at once with a toast; the private switch is checked through the
		// Store, since it shows no message here.
		push.performClick();
		awaitToast("Your settings have been saved.");
		closed.performClick();
		waitFor(() -> ada.privateAccount);
		assertFalse(ada.pushPref);

		tap(screen(settings), R.id.ly_change_password);
		View dialog = latestDialog().getWindow().getDecorView();
		type(dialog, R.id.et_old_password, "secret1");
		type(dialog, R.id.et_password, "secret2");
		type(dialog, R.id.et_new_password, "secret2");
		tap(dialog, R.id.btn_save);
		awaitToast("Your password has been changed.");
		assertEquals("secret2", ada.password);

		// Logging out after confirming clears the pushId on the server and the local sign-in and
		// access token.
		tap(screen(settings), R.id.ly_logout);
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(HomeActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertNull(ada.pushId);
		assertFalse(SharedPrefUtil.isLogin());
		assertNull(SharedPrefUtil.getAccessToken());
	}

	@Test
	public void A7_blockedUsersPagesAndDisablingTheAccount() {
		Store.User ada = signIn("ada@example.com", "ada", "secret1");
		// Bob's id is added straight into the blocked list, so the blocked-users dialog must fetch
		// it from the server.
		ada.blocked.add(store.createUser("bob@example.com", "bob", "Bob Builder", "secret1").id);
		SettingsActivity settings = settings();
		tap(screen(settings), R.id.ly_blocked_user);
		Dialog blocked = latestDialog();
		waitFor(() -> shows(blocked.getWindow().getDecorView(), "Bob Builder"));
		tap(blocked.getWindow().getDecorView(), R.id.img_button_back);

		// Each settings page opens a dialog with its title and a web view; page returns the
		// address loaded there.
		assertEquals("http://updates.example/page/about", page(settings, R.id.ly_about, "About"));
		assertEquals("http://updates.example/page/terms", page(settings, R.id.ly_term_of_use, "Terms of use"));
		assertEquals("http://updates.example/page/privacy", page(settings, R.id.ly_privacy_policy, "Privacy policy"));

		// Disabling needs the confirm button and ends on the welcome screen, signed out.
		tap(screen(settings), R.id.ly_disable_account);
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("Your account has been disabled.");
		assertEquals(HomeActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(ada.disabled);
		assertFalse(SharedPrefUtil.isLogin());
	}

	/**
	 * The password dialog checks in this order: empty fields, then a mismatch between the new
	 * password and its repeat, then length, with "short" at 5 characters under the 6 needed; these
	 * three come back at once. Only then does the server check the current password, hence the
	 * wait, and the stored password stays unchanged.
	 */
	@Test
	public void A7_changePasswordChecksTheFields() {
		Store.User ada = signIn("ada@example.com", "ada", "secret1");
		SettingsActivity settings = settings();
		tap(screen(settings), R.id.ly_change_password);
		View dialog = latestDialog().getWindow().getDecorView();
		tap(dialog, R.id.btn_save);
		assertEquals("Please fill in the required fields.", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.et_old_password, "wrong1");
		type(dialog, R.id.et_password, "secret2");
		type(dialog, R.id.et_new_password, "secret3");
		tap(dialog, R.id.btn_save);
		assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.et_password, "short");
		type(dialog, R.id.et_new_password, "short");
		tap(dialog, R.id.btn_save);
		assertEquals("Your password must be at least 6 characters.", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.et_password, "secret2");
		type(dialog, R.id.et_new_password, "secret2");
		tap(dialog, R.id.btn_save);
		awaitToast("Your current password is wrong.");
		assertEquals("secret1", ada.password);
	}

	@Test
	public void A8_editMyProfileAndChangeTheAvatar() {
		Store.User ada = signIn("ada@example.com", "ada", "secret1");
		// The avatar is changed from the profile tab first, and the edit form is then opened from
		// that same main screen.
		MainActivity main = profile();
		pickAvatar(main, main.findViewById(R.id.img_profile_avatar));
		awaitToast("Profile Image Updated");
		assertTrue(ada.profileImageUrl != null && store.files.get(ada.profileImageUrl.substring(Store.BASE.length() + 6)).length > 0);
		assertEquals(ada.profileImageUrl, App.getUser_2().getProfileImageUrl());

		SettingsActivity settings = settingsFrom(main);
		View form = editProfile(settings);
		type(form, R.id.et_username, "countess");
		type(form, R.id.et_fullname, "Ada King");
		Spinner country = form.findViewById(R.id.spn_country);
		// Selects the matching item by comparing country names; if several matched, the last one
		// would stay selected.
		for (int i = 0; i < country.getCount(); i++) {
			if (((CountryEntity) country.getItemAtPosition(i)).getCountryName().equals("United Kingdom")) {
				country.setSelection(i);
			}
		}
		tap(form, R.id.btn_submit);
		awaitToast("Your information has been updated.");
		assertEquals("countess", ada.username);
		assertEquals("Ada King", ada.fullName);
		assertEquals("United Kingdom", App.getUser_2().getCountry().getCountryName());
		// After a successful submit the edit form leaves the settings container.
		waitFor(() -> !(fragment(settings, R.id.setting_container) instanceof EditUserFragment));
	}

	@Test
	public void A8_editProfileRefusesATakenOrInvalidUsername() {
		Store.User ada = signIn("ada@example.com", "ada", "secret1");
		store.createUser("bob@example.com", "bob", "Bob Builder", "secret1");
		View form = editProfile(settings());
		TextView username = form.findViewById(R.id.et_username);
		// A name starting with a digit fails the local check, both when focus leaves the field and
		// again on submit; the error is cleared in between so the second check must set it itself.
		type(form, R.id.et_username, "1ada");
		username.requestFocus();
		form.findViewById(R.id.et_fullname).requestFocus();
		assertEquals("Please enter a valid username.", String.valueOf(username.getError()));
		username.setError(null);
		tap(form, R.id.btn_submit);
		assertEquals("Please enter a valid username.", String.valueOf(username.getError()));
		// A taken name passes the local check and is refused by the server, hence the wait; the
		// stored username stays unchanged.
		type(form, R.id.et_username, "bob");
		tap(form, R.id.btn_submit);
		waitFor(() -> "This username is already taken.".equals(String.valueOf(username.getError())));
		assertEquals("ada", ada.username);
	}

	@Test
	public void A4_logInWithTheForm() {
		Store.User ada = store.createUser("ada@example.com", "ada", "Ada Lovelace", "secret1");
		HomeActivity home = logInScreen();
		type(screen(home), R.id.et_username, "ada");
		type(screen(home), R.id.et_password, "secret1");
		tap(screen(home), R.id.btn_login2);
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(SharedPrefUtil.isLogin());
		assertEquals("ada@example.com", SharedPrefUtil.getString("KEY_EMAIL"));
		assertEquals("ada", App.getUser_2().getUsername());
		// The login sends this device's details, with its model stored in the user's device entry.
		assertEquals(android.os.Build.MODEL, ada.device.get("deviceModel").getAsString());
	}

	@Test
	public void A4_logInNeedsBothFieldsAndTheRightPassword() {
		store.createUser("ada@example.com", "ada", "Ada Lovelace", "secret1");
		HomeActivity home = logInScreen();
		type(screen(home), R.id.et_username, "ada");
		// With the password empty the form stops locally and toasts "Required" at once.
		tap(screen(home), R.id.btn_login2);
		assertEquals("Required", ShadowToast.getTextOfLatestToast());

		type(screen(home), R.id.et_password, "wrong-one");
		tap(screen(home), R.id.btn_login2);
		// A wrong password gets a server error; no sign-in is kept and no next screen was started.
		awaitToast("Wrong email or password.");
		assertFalse(SharedPrefUtil.isLogin());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * A known email closes the dialog after the toast and counts one reset on the user.
	 */
	@Test
	public void A6_forgotPasswordSendsTheResetMail() {
		Store.User ada = store.createUser("ada@example.com", "ada", "Ada Lovelace", "secret1");
		HomeActivity home = logInScreen();
		tap(screen(home), R.id.txt_forgot_pass);
		View dialog = latestDialog().getWindow().getDecorView();
		type(dialog, R.id.et_email, "ada@example.com");
		tap(dialog, R.id.btn_save);
		awaitToast("We have sent you an email to reset your password.");
		assertFalse(latestDialog().isShowing());
		assertEquals(1, ada.passwordResets);
	}

	@Test
	public void A6_forgotPasswordNeedsAKnownValidEmail() {
		HomeActivity home = logInScreen();
		tap(screen(home), R.id.txt_forgot_pass);
		Dialog dialog = latestDialog();
		// A malformed email is refused locally and the dialog stays open.
		type(dialog.getWindow().getDecorView(), R.id.et_email, "ada-at-example.com");
		tap(dialog.getWindow().getDecorView(), R.id.btn_save);
		assertEquals("Please fill in the required fields.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// A well-formed but unknown email reaches the server and gets the general error message.
		type(dialog.getWindow().getDecorView(), R.id.et_email, "nobody@example.com");
		tap(dialog.getWindow().getDecorView(), R.id.btn_save);
		awaitToast("An unknown error occurred. Please try again.");
	}

	/**
	 * A new splash with an expired token gets a fresh token, stays signed in and sets the user's
	 * language to "EN"; after a revoke the next splash signs out fully and drops the user.
	 */
	@Test
	public void A9_anExpiredTokenIsRefreshedAndARevokedOneSignsOut() {
		Store.User ada = signIn("ada@example.com", "ada", "secret1");
		String expired = SharedPrefUtil.getAccessToken();
		store.expireAccessTokens();
		start();
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertNotEquals(expired, SharedPrefUtil.getAccessToken());
		assertEquals("ada", App.getUser_2().getUsername());
		assertEquals("EN", ada.language);

		store.revokeTokens(ada);
		start();
		assertEquals(HomeActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertFalse(SharedPrefUtil.isLogin());
		assertNull(SharedPrefUtil.getAccessToken());
		assertNull(App.getUser_2());
	}

	// HELPERS

	private static Activity start() {
		// setup runs the splash through create, start and resume, so it begins routing at once.
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Signed out: splash, then the welcome screen. */
	private static HomeActivity home() {
		// The splash starts the next screen by itself; awaitActivity hands back that activity.
		start();
		return (HomeActivity) awaitActivity();
	}

	/** Signed in (signIn first): splash, then the main screen. */
	private static MainActivity main() {
		start();
		return (MainActivity) awaitActivity();
	}

	/** The welcome screen's "Log in" opened. */
	private static HomeActivity logInScreen() {
		HomeActivity home = home();
		tap(screen(home), R.id.btn_login);
		waitFor(() -> fragment(home, R.id.home_container) instanceof LoginFragment);
		return home;
	}

	/** The welcome screen's "Sign up" opened. */
	private static HomeActivity signUpScreen() {
		HomeActivity home = home();
		tap(screen(home), R.id.btn_signup);
		waitFor(() -> fragment(home, R.id.home_container) instanceof RegisterFragment);
		return home;
	}

	/** "Sign up", then "Sign up with email". */
	private static HomeActivity signUpForm() {
		HomeActivity home = signUpScreen();
		tap(screen(home), R.id.email_sign_up_button);
		waitFor(() -> screen(home).findViewById(R.id.btn_regsignup).isShown());
		return home;
	}

	/** Signed in: the main screen's profile tab. */
	private static MainActivity profile() {
		// Selects the tab at index 4, then waits until the profile fragment is in place and its
		// settings icon exists.
		MainActivity main = main();
		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(4).select();
		waitFor(() -> fragment(main, R.id.container) instanceof ProfileFragment && main.findViewById(R.id.img_setting) != null);
		return main;
	}

	/** Signed in: the profile's settings icon opened. */
	private static SettingsActivity settings() {
		return settingsFrom(profile());
	}

	/**
	 * Kept apart from settings() so a test can open settings over a main screen it already uses.
	 */
	private static SettingsActivity settingsFrom(MainActivity main) {
		tap(screen(main), R.id.img_setting);
		return (SettingsActivity) awaitActivity();
	}

	/** Settings' "Edit profile" opened; returns its form. */
	private static View editProfile(SettingsActivity settings) {
		tap(screen(settings), R.id.ly_edit_profile);
		waitFor(() -> fragment(settings, R.id.setting_container) instanceof EditUserFragment && screen(settings).findViewById(R.id.btn_submit) != null);
		// Returns the fragment's own view so fields are looked up inside the form.
		return fragment(settings, R.id.setting_container).getView();
	}

	/** Opens a settings page; returns the address its dialog loads, after checking the title. */
	private static String page(SettingsActivity settings, int item, String title) {
		// The URL is read from the web view before the back button closes the dialog.
		tap(screen(settings), item);
		View dialog = latestDialog().getWindow().getDecorView();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		String url = shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl();
		tap(dialog, R.id.img_button_back);
		return url;
	}

	/**
	 * Taps the avatar, picks "Gallery" in the chooser and answers the picker as the device would:
	 * with a small PNG from the app's cache dir; waits until the avatar shows it.
	 */
	private static void pickAvatar(FragmentActivity activity, View avatar) {
		// The chooser must show "Gallery" at position 1, as in PhotoUtil's item order, and picking
		// it must start an ACTION_PICK.
		avatar.performClick();
		waitFor(() -> latestDialog() instanceof AlertDialog && latestDialog().isShowing());
		ListView choices = ((AlertDialog) latestDialog()).getListView();
		assertEquals("Gallery", choices.getItemAtPosition(1));
		choices.performItemClick(null, 1, 1);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Writes a 48 by 64 PNG of one colour; a square crop, as PhotoUtil.crop does, keeps 48 by
		// 48 starting at y 8.
		File png = new File(activity.getCacheDir(), "avatar.png");
		Bitmap image = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.rgb(200, 80, 40));
		try (FileOutputStream out = new FileOutputStream(png)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// A failed write turns into a test failure rather than an unchecked picker result.
			throw new AssertionError(e);
		}
		// Uri.fromFile gives a file Uri, which PhotoUtil.getFilePath turns into a path directly
		// without copying into the cache.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// avatar must be an ImageView; the wait ends once it has a drawable.
		waitFor(() -> ((ImageView) avatar).getDrawable() != null);
	}

	/**
	 * The decor view holds the whole window, so views inside fragments are found from it.
	 */
	private static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * Returns whichever fragment currently sits in the container, or null.
	 */
	private static android.support.v4.app.Fragment fragment(FragmentActivity activity, int container) {
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	/** Draws the screen once, as the display would each frame; true. */
	private static boolean draw(Activity activity) {
		// The bitmap matches the view's size; Bitmap.createBitmap throws for a zero width or
		// height, so this needs a laid-out screen. It always returns true so it can stand inside
		// waitFor conditions.
		View view = screen(activity);
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}

	/**
	 * Sets text without key events or focus changes, so checks that run on focus loss need the
	 * requestFocus calls seen in the tests.
	 */
	private static void type(View root, int field, String text) {
		((TextView) root.findViewById(field)).setText(text);
	}

	private static void tap(View root, int id) {
		root.findViewById(id).performClick();
		// The condition already holds, so this only lets waitFor run once after each click.
		waitFor(() -> true);
	}

	/**
	 * Matches only the latest toast, so an earlier toast with the same text still counts if no
	 * newer one came after it.
	 */
	private static void awaitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the app to start an activity and returns its intent, without opening it. */
	private static Intent nextScreen() {
		// The one-element array lets the lambda store its result, since it cannot assign a local;
		// getNextStartedActivity takes the intent off the queue, so the intent caught on the
		// passing check must be kept here.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
