/*
 * Drives the social screens against a stub server: blocking and reporting users, trophy
 * leaderboards, badges and levels, the own profile with its check-in map, writing posts, adverts
 * and opened push notifications. freshServer resets the store, signs in one traveller, marks the
 * tutorial as seen and clears two static wait flags on VolleyRequests by reflection, so badge and
 * level dialogs can appear. Each test seeds data through api and upload as various users, opens
 * the app with openMain, then walks screens by clicks, waiting on text with waitFor and shows. The
 * helpers find rows, popup menus and dialogs by searching view trees and the window list.
 */
package com.melvolin.celebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.ui.activities.AnotherUserActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.PostActivity;
import com.melvolin.celebi.ui.activities.SplashActivity;
import com.melvolin.celebi.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

/** Jobs B9 to B15: blocking and reports, trophies, badges and levels, my profile, posts, adverts, pushes. */
public class SocialJobsTest extends JobTest {

	/**
	 * The signed-in user; tests read its score, badges and block list straight from the store
	 * object.
	 */
	private Store.User me;

	@Before
	public void freshServer() throws ReflectiveOperationException {
		StubServer.reset();
		me = signIn("traveller@example.com", "traveller", "secret1");
		SharedPrefUtil.setFirstInstall("Tutorial", false);
		// VolleyRequests raises these (saveComment, startRoute) and never lowers them: a test run
		// before in this JVM would hold the badge and level dialogs back.
		for (String name : new String[] {"isWaitBadge", "isWaitLevel"}) {
			// The fields are static, so setBoolean takes null as the instance.
			Field wait = VolleyRequests.class.getDeclaredField(name);
			wait.setAccessible(true);
			wait.setBoolean(null, false);
		}
	}

	@Test
	public void B9_blockUnblockAndReportAUser() {
		Store.User ayse = user("ayse", "Ayse Kaya");
		MainActivity main = openMain();
		AnotherUserActivity profile = openFromTrophies(main, "Ayse Kaya");

		// img_setting opens a popup menu, which tapMenu finds among the window views.
		profile.findViewById(R.id.img_setting).performClick();
		tapMenu("Report");
		Dialog report = latestDialog();
		((EditText) report.findViewById(R.id.et_title)).setText("Spam");
		((EditText) report.findViewById(R.id.et_description)).setText("She sends adverts");
		// Saving sends the report; the store records it in reports, which is read back below.
		report.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "Your report has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject complaint = StubServer.store().reports.get(0);
		// Kind, reported user, reporter and subject are joined into one string so that a single
		// assertion compares them all.
		assertEquals("user " + ayse.id + " " + me.id + " Spam", complaint.get("kind").getAsString() + " " + complaint.get("userId").getAsInt()
				+ " " + complaint.get("reporterId").getAsInt() + " " + complaint.get("subject").getAsString());

		profile.findViewById(R.id.img_setting).performClick();
		tapMenu("Block");
		// Blocking asks for confirmation; yes presses the positive button of the latest alert
		// dialog.
		yes();
		// Waits on the store's block list rather than on the UI, then checks the button label.
		waitFor(() -> me.blocked.contains(ayse.id));
		assertEquals("Blocked", ((TextView) profile.findViewById(R.id.btn_follow)).getText().toString());
		profile.finish();

		// Settings, blocked users: her row opens her profile, where the button unblocks her.
		tab(main, 4);
		// Waits for the profile tab's settings icon before tapping it.
		waitFor(() -> main.findViewById(R.id.img_setting) != null);
		main.findViewById(R.id.img_setting).performClick();
		Activity settings = next();
		settings.findViewById(R.id.ly_blocked_user).performClick();
		// The blocked-users list opens as a dialog, whose window is searched for her row.
		View blocked = latestDialog().getWindow().getDecorView();
		waitFor(() -> row(blocked, "Ayse Kaya") != null);
		row(blocked, "Ayse Kaya").performClick();
		AnotherUserActivity again = (AnotherUserActivity) next();
		waitFor(() -> shows(again.getWindow().getDecorView(), "You have blocked ayse."));
		// On the profile of a blocked user the follow button unblocks her after confirmation.
		again.findViewById(R.id.btn_follow).performClick();
		yes();
		waitFor(() -> me.blocked.isEmpty());
		assertEquals("Follow", ((TextView) again.findViewById(R.id.btn_follow)).getText().toString());
	}

	@Test
	public void B9_aReportNeedsSubjectAndDetailsAndABlockerHidesTheirProfile() {
		Store.User ayse = user("ayse", "Ayse Kaya");
		MainActivity main = openMain();
		AnotherUserActivity profile = openFromTrophies(main, "Ayse Kaya");
		profile.findViewById(R.id.img_setting).performClick();
		tapMenu("Report");
		Dialog report = latestDialog();
		// With both fields empty the save is refused with a subject message, and with only a
		// subject with a details message; the dialog stays open and no report reaches the store.
		report.findViewById(R.id.btn_save).performClick();
		assertEquals("Please write a subject.", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.et_title)).setText("Spam");
		report.findViewById(R.id.btn_save).performClick();
		assertEquals("Please give some details for your report.", ShadowToast.getTextOfLatestToast());
		assertTrue(report.isShowing());
		assertTrue(StubServer.store().reports.isEmpty());
		profile.finish();

		// Now she blocks me, so her profile shows only a notice and hides the follow button.
		api(ayse, "GET", "user/blockUser/" + me.id, null);
		AnotherUserActivity hidden = openFromTrophies(main, "Ayse Kaya");
		waitFor(() -> shows(hidden.getWindow().getDecorView(), "ayse has blocked you, so you cannot see ayse's profile."));
		assertEquals(View.GONE, hidden.findViewById(R.id.btn_follow).getVisibility());
	}

	@Test
	public void B10_trophiesShowTheWorldAndFollowLeaderboards() {
		Store.User ayse = user("ayse", "Ayse Kaya");
		user("can", "Can Demir");
		// Her share action and my follow of her set up the scores and the follow board checked
		// below.
		api(ayse, "GET", "user/notifyServerForShareAction", null);
		api(me, "POST", "user/follow/" + ayse.id, null);
		MainActivity main = openMain();
		tab(main, 3);
		// Pager child 0 is the world board and child 1 the follow board; Can appears only on the
		// world board because no one follows him.
		waitFor(() -> pager(main) != null && pager(main).getChildCount() == 2 && shows(pager(main).getChildAt(0), "Can Demir") && shows(pager(main).getChildAt(1), "Ayse Kaya"));
		ViewGroup pager = pager(main);
		RecyclerView world = first(pager.getChildAt(0), RecyclerView.class);
		// World rows are expected by descending score: Ayse with 10 in row 0 above traveller with
		// 5 in row 1.
		assertTrue(shows(world.getChildAt(0), "Ayse Kaya") && shows(world.getChildAt(0), "10"));
		assertTrue(shows(world.getChildAt(1), "traveller") && shows(world.getChildAt(1), "5"));
		assertFalse(shows(pager.getChildAt(1), "Can Demir"));
	}

	@Test
	public void B10_theFollowBoardOfSomeoneFollowingNoOneSaysSo() {
		user("ayse", "Ayse Kaya");
		MainActivity main = openMain();
		tab(main, 3);
		// With no follows the follow board shows its empty message while the world board still
		// lists Ayse.
		waitFor(() -> pager(main) != null && pager(main).getChildCount() == 2 && shows(pager(main).getChildAt(1), "No one you follow is on the leaderboard yet.")
				&& shows(pager(main).getChildAt(0), "Ayse Kaya"));
	}

	@Test
	public void B11_aFollowEarnsABadgeAndALevelShownInDialogsAndMyBadges() {
		Store.User ayse = user("ayse", "Ayse Kaya");
		api(ayse, "POST", "user/follow/" + user("can", "Can Demir").id, null);
		api(me, "GET", "user/notifyServerForShareAction", null);
		// A share action and a comment on the first stored activity, the one Ayse's follow just
		// created, add to my score before the follow.
		api(me, "POST", "activity/commentActivity", "{\"activityId\":" + StubServer.store().activities.get(0).id + ",\"commentText\":\"Nice\"}");
		MainActivity main = openMain();
		AnotherUserActivity profile = openFromTrophies(main, "Ayse Kaya");
		waitFor(() -> "Follow".contentEquals(((TextView) profile.findViewById(R.id.btn_follow)).getText()));
		profile.findViewById(R.id.btn_follow).performClick();
		// The badge and level dialogs may be open together, so dialogShows checks every shown
		// dialog rather than only the latest.
		waitFor(() -> dialogShows("First friend") && dialogShows("Wanderer"));
		// Score after the share, the comment and the follow together.
		assertEquals(20, me.score);
		assertTrue(me.badges.contains("FIRST_FOLLOW"));

		// Her badges tab, then mine: earned badges bright, the rest dimmed.
		((TabLayout) profile.findViewById(R.id.tab_profile)).getTabAt(2).select();
		RecyclerView hers = profile.findViewById(R.id.ryc_badge_list);
		// Ten badge rows; alpha 1.0 marks an earned badge and 0.3 one not yet earned.
		waitFor(() -> hers.getChildCount() == 10);
		assertEquals("1.0 0.3", hers.getChildAt(0).findViewById(R.id.img_badge).getAlpha() + " " + hers.getChildAt(2).findViewById(R.id.img_badge).getAlpha());
		profile.finish();
		tab(main, 4);
		waitFor(() -> main.findViewById(R.id.ryc_badge_list) != null);
		((TabLayout) main.findViewById(R.id.tab_profile)).getTabAt(2).select();
		RecyclerView mine = main.findViewById(R.id.ryc_badge_list);
		waitFor(() -> mine.getChildCount() == 10);
		assertEquals("1.0 0.3 1.0 1.0", alpha(mine, 0) + " " + alpha(mine, 1) + " " + alpha(mine, 2) + " " + alpha(mine, 3));
	}

	@Test
	public void B12_myProfileShowsMyActivitiesPhotosAndCheckInMap() {
		// One image post gives the photo tab its one item.
		upload(me, "upload/post?type=IMAGE", jpeg());
		int route = api(me, "POST", "route/save", "{\"title\":\"Old town\",\"languageCode\":\"EN\",\"venueList\":["
				+ "{\"venueId\":\"v1\",\"title\":\"Galata\",\"latitude\":41.0,\"longitude\":28.0},"
				+ "{\"venueId\":\"v2\",\"title\":\"Pera\",\"latitude\":43.0,\"longitude\":30.0},"
				+ "{\"venueId\":\"v3\",\"title\":\"Fener\",\"latitude\":44.0,\"longitude\":31.0}]}").getAsInt();
		int travel = api(me, "GET", "route/startRoute/" + route, null).getAsInt();
		// Checks in at v1 (41, 28) and v2 (43, 30) but not at v3, so only two points go on the
		// map.
		for (String venue : new String[] {"v1", "v2"}) {
			api(me, "POST", "venue/check-in", "{\"travelId\":" + travel + ",\"routeId\":" + route + ",\"venueId\":\"" + venue + "\"}");
		}
		// Following Ayse gives the following count of 1 and the activity line checked below.
		api(me, "POST", "user/follow/" + user("ayse", "Ayse Kaya").id, null);
		MainActivity main = openMain();
		tab(main, 4);
		View screen = main.findViewById(R.id.container);
		waitFor(() -> shows(screen, "@traveller") && shows(screen, "traveller started following Ayse Kaya"));
		assertTrue(shows(screen, String.valueOf(me.score)) && shows(screen, "Wanderer"));
		assertEquals("1", ((TextView) main.findViewById(R.id.txt_user_following_count)).getText().toString());

		((TabLayout) main.findViewById(R.id.tab_profile)).getTabAt(1).select();
		RecyclerView photos = main.findViewById(R.id.ryc_photo_list);
		// Waits for both the adapter and the laid-out rows to hold one item.
		waitFor(() -> photos.getAdapter().getItemCount() == 1 && photos.getChildCount() == 1);
		assertFalse(shows(photos, "You have not added any photos yet."));

		// The map centres midway between the two check-ins: latitude (41 + 43) / 2 = 42 and
		// longitude (28 + 30) / 2 = 29.
		assertEquals(29.0, checkInMapCentre(main, 42.0).getLongitude(), 0.0);
		// While the check-in map is open the bottom tab bar is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.bottom_menu).getVisibility());
	}

	@Test
	public void B12_aSingleCheckInCentresTheMapOnIt() {
		int route = api(me, "POST", "route/save", "{\"title\":\"Pier\",\"languageCode\":\"EN\",\"venueList\":["
				+ "{\"venueId\":\"v1\",\"title\":\"Galata\",\"latitude\":41.0,\"longitude\":28.0}]}").getAsInt();
		int travel = api(me, "GET", "route/startRoute/" + route, null).getAsInt();
		api(me, "POST", "venue/check-in", "{\"travelId\":" + travel + ",\"routeId\":" + route + ",\"venueId\":\"v1\"}");
		MainActivity main = openMain();
		tab(main, 4);
		waitFor(() -> main.findViewById(R.id.img_world) != null);
		// With a single check-in at (41, 28), the centre is that point.
		assertEquals(28.0, checkInMapCentre(main, 41.0).getLongitude(), 0.0);
	}

	@Test
	public void B12_anEmptyProfileSaysSoInItsTabsAndMap() {
		MainActivity main = openMain();
		tab(main, 4);
		View screen = main.findViewById(R.id.container);
		waitFor(() -> shows(screen, "This user has no activity yet."));
		((TabLayout) main.findViewById(R.id.tab_profile)).getTabAt(1).select();
		waitFor(() -> shows(screen, "You have not added any photos yet."));
		main.findViewById(R.id.img_world).performClick();
		// With no check-ins, a toast reports that none were found.
		waitFor(() -> "No check-ins found.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void B13_writeAPostWithTextAndAPhoto() throws IOException {
		MainActivity main = openMain();
		waitFor(() -> main.findViewById(R.id.fab) != null);
		main.findViewById(R.id.fab).performClick();
		PostActivity post = (PostActivity) next();
		((EditText) post.findViewById(R.id.et_post)).setText("Sunset at Galata");
		post.findViewById(R.id.img_add_photo).performClick();
		// Item 1 of the photo-source chooser starts an activity for a result, which the test
		// answers with the Uri of a generated JPEG file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		File picked = new File(post.getCacheDir(), "galata.jpg");
		try (OutputStream out = new FileOutputStream(picked)) {
			out.write(jpeg());
		}
		// Feeding the result back must make the post screen show the chosen image.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(View.VISIBLE, post.findViewById(R.id.img_post).getVisibility());
		post.findViewById(R.id.txt_share).performClick();
		// Waits for the post screen to finish after sharing.
		waitFor(post::isFinishing);

		// The stored custom activity must hold the text and the url of the only stored photo,
		// tying the upload to the post.
		Store.Act written = StubServer.store().activities.stream().filter(a -> a.key.equals("ACTIVITY_CUSTOM")).findFirst().get();
		assertEquals("ACTIVITY_CUSTOM " + me.id + " Sunset at Galata", written.key + " " + written.userId + " " + written.extra.get("activityText").getAsString());
		assertEquals(StubServer.store().photos.get(0).url, written.extra.getAsJsonArray("photo").get(0).getAsJsonObject().get("imageUrl").getAsString());
		tab(main, 4);
		View screen = main.findViewById(R.id.container);
		waitFor(() -> shows(screen, "traveller shared a post") && shows(screen, "Sunset at Galata"));
	}

	@Test
	public void B13_anEmptyPostIsRefusedAndAnExpiredTokenIsRenewed() {
		MainActivity main = openMain();
		waitFor(() -> main.findViewById(R.id.fab) != null);
		main.findViewById(R.id.fab).performClick();
		PostActivity post = (PostActivity) next();
		post.findViewById(R.id.txt_share).performClick();
		// An empty post is refused at once and the screen stays open.
		assertEquals("Please write a description.", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());

		// After expiry, the share must still be stored exactly once, with the token renewed along
		// the way.
		StubServer.store().expireAccessTokens();
		((EditText) post.findViewById(R.id.et_post)).setText("Hello again");
		post.findViewById(R.id.txt_share).performClick();
		waitFor(post::isFinishing);
		assertEquals(1, StubServer.store().activities.stream().filter(a -> a.key.equals("ACTIVITY_CUSTOM")).count());
	}

	@Test
	public void B14_anUnseenAdvertShowsOnce() {
		// Activates the first seeded advert, which then appears in a dialog on the next start.
		StubServer.store().seed("adverts").get(0).getAsJsonObject().addProperty("active", true);
		openMain();
		waitFor(() -> latestShows("Summer in Istanbul"));
		Dialog advert = latestDialog();
		assertTrue(shows(advert.getWindow().getDecorView(), "Discover the Bosphorus with our summer routes."));
		advert.findViewById(R.id.img_close).performClick();
		waitFor(() -> !advert.isShowing());

		// Dialogs are counted before reopening: a second start must add none, since the advert has
		// been seen.
		int shown = ShadowDialog.getShownDialogs().size();
		MainActivity again = openMain();
		waitFor(() -> shows(again.findViewById(R.id.container), "There is nothing here yet."));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void B15_openedPushesShowTheirScreens() {
		Store.User ayse = user("ayse", "Ayse Kaya");
		api(me, "POST", "user/follow/" + ayse.id, null);
		// upload returns the post's id; photo and follow are the ids of the first stored photo and
		// activity.
		int post = upload(me, "upload/post?type=IMAGE", jpeg()).getAsInt();
		int photo = StubServer.store().photos.get(0).id, follow = StubServer.store().activities.get(0).id;
		api(ayse, "POST", "image/like", "{\"photoId\":" + photo + ",\"like\":true}");
		api(ayse, "POST", "activity/likeActivity", "{\"activityId\":" + follow + ",\"like\":true}");
		// With a private account, Can's follow that follows is expected as a request, which the
		// FOLLOW_REQUEST push shows.
		api(me, "POST", "user/profile/update", "{\"privateAccount\":true,\"pushPref\":true}");
		api(user("can", "Can Demir"), "POST", "user/follow/" + me.id, null);
		openMain();

		// Each push builds MainActivity with a type and an id extra, and the expected screen or
		// dialog is checked after it.
		push("LIKE_PHOTO", photo);
		waitFor(() -> latestShows("1 likes"));
		push("LIKE_ACTIVITY", follow);
		waitFor(() -> latestShows("traveller started following Ayse Kaya") && latestShows("1 people liked this"));
		push("MY_ROUTE_ADDED", post);
		// MY_ROUTE_ADDED opens the notifications dialog on page 0, where Ayse's like of my photo
		// shows.
		waitFor(() -> latestShows("Ayse Kaya liked your photo") && notificationPage() == 0);
		push("FOLLOW_REQUEST", me.id);
		// FOLLOW_REQUEST opens the same dialog on page 1, with Can's request.
		waitFor(() -> latestShows("Can Demir") && notificationPage() == 1);
		push("FOLLOW", ayse.id);
		// FOLLOW opens a profile: another user's id gives hers, my own id gives mine.
		Activity her = next();
		waitFor(() -> shows(her.getWindow().getDecorView(), "@ayse"));
		push("FOLLOW", me.id);
		Activity mine = next();
		waitFor(() -> shows(mine.getWindow().getDecorView(), "@traveller"));
		((TabLayout) mine.findViewById(R.id.tab_profile)).getTabAt(0).select();
	}

	@Test
	public void B15_pushesWithoutAnIdOrOfAnUnknownTypeOpenNothing() {
		openMain();
		int shown = ShadowDialog.getShownDialogs().size();
		// Empty ids and an unknown type must open no dialog and start no activity.
		push("LIKE_PHOTO", "");
		push("FOLLOW", "");
		push("SOMETHING_NEW", 5);
		// One pass of waitFor gives queued work a chance to run before the counts are compared.
		waitFor(() -> true);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertNull(nextActivity());
	}

	// HELPERS

	private static Store.User user(String username, String fullName) {
		// Created straight in the store without signing in; the username also builds the email.
		return StubServer.store().createUser(username + "@example.com", username, fullName, "secret1");
	}

	/** Opens the check-in map from the profile and waits for its camera to centre on the latitude. */
	private static LatLng checkInMapCentre(MainActivity main, double latitude) {
		main.findViewById(R.id.img_world).performClick();
		// A one-element array, so the lambdas can store the camera target.
		LatLng[] centre = new LatLng[1];
		waitFor(() -> {
			MapView map = main.findViewById(R.id.map);
			if (map != null) {
				// The map is asked again on each check until its callback delivers a target at the
				// expected latitude; a centre elsewhere keeps the wait going.
				map.getMapAsync(m -> centre[0] = m.getCameraPosition().target);
			}
			return centre[0] != null && centre[0].getLatitude() == latitude;
		});
		return centre[0];
	}

	/** Opens the app signed in as a returning user (tutorial seen): Splash, then the main screen. */
	private static MainActivity openMain() {
		// The tutorial was marked as seen in freshServer, so Splash goes on to MainActivity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return (MainActivity) next();
	}

	/** Waits for the app to start an activity, then opens it (JobTest.awaitActivity, frame by frame). */
	private static Activity next() {
		Activity[] next = new Activity[1];
		// Assigns and tests in one step; nextActivity gives null until an activity has been
		// started.
		waitFor(() -> (next[0] = nextActivity()) != null);
		return next[0];
	}

	/** Idles the main looper frame by frame until the condition holds (JobTest.waitFor's time limit). */
	private static void tab(MainActivity main, int position) {
		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(position).select();
	}

	/** Trophies tab, then the user's row on the world leaderboard: their profile, once shown. */
	private static AnotherUserActivity openFromTrophies(MainActivity main, String fullName) {
		tab(main, 3);
		// Waits until the world board at pager child 0 holds a row with the name.
		waitFor(() -> pager(main) != null && pager(main).getChildCount() > 0 && row(pager(main).getChildAt(0), fullName) != null);
		row(pager(main).getChildAt(0), fullName).performClick();
		AnotherUserActivity profile = (AnotherUserActivity) next();
		waitFor(() -> shows(profile.getWindow().getDecorView(), fullName));
		return profile;
	}

	private static ViewGroup pager(MainActivity main) {
		// Callers check this pager for null before using it.
		return main.findViewById(R.id.vp_trophy);
	}

	/** The row of the first list under the view that shows the text. */
	private static View row(View view, String text) {
		// Only the children currently laid out are searched, so a row scrolled out of view is not
		// found.
		RecyclerView list = first(view, RecyclerView.class);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static <T extends View> T first(View view, Class<T> type) {
		// Depth-first: first the view itself, then each child in order; the first match wins, and
		// null means none was found.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the item of the open popup menu (a list in a window of its own) that reads the text. */
	private static void tapMenu(String text) {
		ListView[] menu = new ListView[1];
		waitFor(() -> {
			// Popup menus live in windows of their own, so every window root is searched; the last
			// shown window holding a list wins.
			for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
				menu[0] = window.isShown() && first(window, ListView.class) != null ? first(window, ListView.class) : menu[0];
			}
			return menu[0] != null && menu[0].getChildCount() > 0;
		});
		for (int i = 0; i < menu[0].getChildCount(); i++) {
			if (shows(menu[0].getChildAt(i), text)) {
				// Passes the row, its position and its adapter id, as a real tap on the item
				// would.
				menu[0].performItemClick(menu[0].getChildAt(i), i, menu[0].getItemIdAtPosition(i));
				return;
			}
		}
		// Fails the test when no row reads the text.
		throw new AssertionError("no menu item " + text);
	}

	private static void yes() {
		// Presses the positive button of the most recent alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static boolean latestShows(String text) {
		// latestDialog is checked for null and for showing before its window is read.
		return latestDialog() != null && latestDialog().isShowing() && shows(latestDialog().getWindow().getDecorView(), text);
	}

	private static int notificationPage() {
		// Current page of the notifications dialog's pager, which the push test expects to be 0 or
		// 1.
		return ((ViewPager) latestDialog().findViewById(R.id.vp_notification)).getCurrentItem();
	}

	private static boolean dialogShows(String text) {
		// Looks through every dialog shown so far, so a dialog stacked under the latest one still
		// counts.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shows(d.getWindow().getDecorView(), text));
	}

	private static float alpha(RecyclerView badges, int position) {
		return badges.getChildAt(position).findViewById(R.id.img_badge).getAlpha();
	}

	/** Opens the main screen from a tapped push notification (its id 7 is in the shade until then). */
	private static void push(String type, Object id) {
		// Posts notification 7 first, then starts MainActivity with NOTIFY_ID 7; the final check
		// needs the activity to have removed it from the shade.
		NotificationManager shade = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		shade.notify(7, new Notification());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("TYPE", type).putExtra("ID", String.valueOf(id)).putExtra("NOTIFY_ID", 7);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertNull(shadowOf(shade).getNotification(7));
	}

	private static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 40 by 30 bitmap compressed to JPEG at quality 90 gives real image bytes for the
		// uploads and the picked file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

}
