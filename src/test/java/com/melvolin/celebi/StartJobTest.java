/*
 * Drives the app's launch screen under Robolectric against the StubServer store and checks where
 * each start leads: home or main screen by sign-in state, the update dialogs, the general message
 * and the no-connection dialog. Each test sets fields of the store returned by StubServer.reset()
 * before launching SplashActivity. It then answers the dialog that appears and checks whether the
 * splash finishes with no next activity or hands on to another screen. Dialogs are awaited by the
 * text they show, and their buttons found by exact label through a depth-first view search.
 */
package com.melvolin.celebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.ui.activities.HomeActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.SplashActivity;
import com.melvolin.celebi.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Job A1: the start from SplashActivity, with its update dialogs, general message and connection check. */
public class StartJobTest extends JobTest {

	/**
	 * Kept from reset() so each test can set the update and message fields before start().
	 */
	private Store store;

	@Before
	public void freshServer() {
		store = StubServer.reset();
		// Clears the first-install flag for the tutorial, so the starts below don't meet it.
		SharedPrefUtil.setFirstInstall("Tutorial", false);
	}

	@Test
	public void A1_startGoesHomeSignedOutAndToMainSignedIn() {
		start();
		Activity home = awaitActivity();
		assertTrue(home instanceof HomeActivity);
		assertTrue(shows(home.getWindow().getDecorView(), "Log in"));

		// A second start() after signIn checks that the saved session decides the target screen;
		// the store's record of ada is checked as well.
		Store.User ada = signIn("ada@example.com", "ada", "secret1");
		start();
		assertTrue(awaitActivity() instanceof MainActivity);
		assertEquals("ada", App.getUser_2().getUsername());
		assertEquals("EN", ada.language);
	}

	@Test
	public void A1_updateDialogsQuitUpdateOrRemindLater() {
		store.lastVersion = 2;
		store.forceUpdate = true;
		store.updateUrl = "http://updates.example/celebi.apk";
		Activity splash = start();
		click(awaitDialog("Please update the app to continue."), "Quit");
		// Quit must finish the splash without starting anything, so nextActivity() stays null.
		assertTrue(splash.isFinishing());
		assertNull(nextActivity());

		splash = start();
		click(awaitDialog("Please update the app to continue."), "Update");
		// Update is expected to open updateUrl as an ACTION_VIEW intent and still finish the
		// splash.
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://updates.example/celebi.apk", market.getDataString());
		assertTrue(splash.isFinishing());

		store.forceUpdate = false;
		start();
		// Without forceUpdate the optional dialog appears, and Remind me later goes on to
		// HomeActivity, since no one is signed in.
		click(awaitDialog("Would you like to update now?"), "Remind me later");
		assertTrue(awaitActivity() instanceof HomeActivity);
	}

	@Test
	public void A1_generalMessageBlockingExitsOtherwiseContinues() {
		store.message = "Back soon: maintenance tonight";
		store.messageBlocking = true;
		Activity splash = start();
		// The same positive button either ends the app or lets the start go on, depending only on
		// messageBlocking.
		awaitDialog("Back soon: maintenance tonight").findViewById(R.id.btn_dialog_positive).performClick();
		assertTrue(splash.isFinishing());
		assertNull(nextActivity());

		store.messageBlocking = false;
		start();
		awaitDialog("Back soon: maintenance tonight").findViewById(R.id.btn_dialog_positive).performClick();
		assertTrue(awaitActivity() instanceof HomeActivity);
	}

	@Test
	public void A1_noConnectionShowsTheDialogThenExits() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how Robolectric's ConnectivityManager reports no connection;
		// the dialog is read at once with latestDialog() rather than awaited.
		shadowOf(manager).setActiveNetworkInfo(null);
		Activity splash = start();
		Dialog dialog = latestDialog();
		assertTrue(shows(dialog.getWindow().getDecorView(), "No internet connection"));
		click(dialog, "OK");
		assertTrue(splash.isFinishing());
		assertNull(nextActivity());
	}

	// HELPERS

	private static Activity start() {
		// setup() runs create, start, postCreate, resume and visible on a fresh SplashActivity;
		// the activity is returned so tests can check isFinishing().
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Waits for a dialog showing the text. */
	private static Dialog awaitDialog(String text) {
		// Polls until the latest dialog is showing and holds the text anywhere in its window, so a
		// dialog shown later in the start is also caught.
		waitFor(() -> latestDialog() != null && latestDialog().isShowing() && shows(latestDialog().getWindow().getDecorView(), text));
		return latestDialog();
	}

	/** Clicks the view in the dialog that shows exactly this text. */
	private static void click(Dialog dialog, String text) {
		View button = find(dialog.getWindow().getDecorView(), text);
		assertTrue("no " + text, button != null);
		button.performClick();
		// An always-true condition lets waitFor return after its first check, giving the click's
		// follow-up work that pass before the test goes on.
		waitFor(() -> true);
	}

	private static View find(View view, String text) {
		// Depth-first, parent before children: the first TextView, Buttons included, whose
		// characters equal the string exactly wins.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// The instanceof check in the loop condition ends the loop at once for leaf views; null
		// means nothing under view matched.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
