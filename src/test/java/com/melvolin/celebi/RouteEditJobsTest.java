/*
 * Tests the route screens by driving real activities and dialogs with view clicks and touch
 * events. The results are then checked through the server's answers and through the StubServer
 * store. setUp starts each test with a reset store, no device photos and a freshly signed-in user
 * who skips the tutorials. The APP STEPS helpers open screens and work their dialogs. The SERVER
 * STEPS helpers seed routes and photos by calling the API directly, each call with freshly issued
 * tokens. Most checks wait for a condition to hold, because the network replies arrive
 * asynchronously.
 */
package com.melvolin.celebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.ui.activities.AddVenueActivity;
import com.melvolin.celebi.ui.activities.CreateRouteActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.PhotoGalleryActivity;
import com.melvolin.celebi.ui.activities.RouteDetailActivity;
import com.melvolin.celebi.ui.activities.SplashActivity;
import com.melvolin.celebi.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Route jobs C8 to C14: share, report, delete, create, edit, my routes tabs and route photos. */
public class RouteEditJobsTest extends JobTest {

	/**
	 * The signed-in user of the current test, created again in every setUp.
	 */
	private Store.User me;

	@Before
	public void setUp() {
		// Empties the device's photo list so that files added by an earlier test are not listed.
		Media.files.clear();
		StubServer.reset();
		me = signIn("walker@example.com", "walker", "secret1");
		// A returning user has seen the first-run and routes tutorials.
		SharedPrefUtil.setFirstInstall("Tutorial", false);
		SharedPrefUtil.setBoolean("KEY_TUTORIAL0", true);
	}

	@Test
	public void C8_shareRouteWithFollowersAndElsewhere() throws Exception {
		int id = route(me, "Old Town Walk");
		RouteDetailActivity detail = openDetail(id);
		menu(detail, R.id.menu_share);
		Dialog share = latestDialog();
		((EditText) share.findViewById(R.id.et_description)).setText("A lovely \"walk\"");
		share.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "The route has been shared.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isShowing());
		Store.Act act = StubServer.store().activities.get(StubServer.store().activities.size() - 1);
		assertEquals("ACTIVITY_SHARE_ROUTE", act.key);
		assertEquals("A lovely \\\"walk\\\"", act.extra.get("shareText").getAsString());

		menu(detail, R.id.menu_other_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Old Town Walk"));
	}

	@Test
	public void C9_reportSomeoneElsesRoute() throws Exception {
		Store.User other = StubServer.store().createUser("guide@example.com", "guide", "Guide", "secret1");
		int id = route(other, "Harbour Lights");
		RouteDetailActivity detail = openDetail(id);
		menu(detail, R.id.menu_report);
		Dialog report = latestDialog();
		((EditText) report.findViewById(R.id.et_title)).setText("Spam");
		((EditText) report.findViewById(R.id.et_description)).setText("Copied from a brochure");
		report.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "Your report has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject sent = StubServer.store().reports.get(0);
		assertEquals("route", sent.get("kind").getAsString());
		assertEquals(id, sent.get("routeId").getAsInt());
		assertEquals("Spam", sent.get("subject").getAsString());
		assertEquals(me.id, sent.get("reporterId").getAsInt());
	}

	@Test
	public void C10_deleteRouteFromDetailAndFromList() throws Exception {
		int first = route(me, "First Walk");
		int second = route(me, "Second Walk");
		RouteDetailActivity detail = openDetail(first);
		menu(detail, R.id.menu_delete);
		confirm();
		waitFor(detail::isFinishing);
		assertEquals("The route has been deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals("701", envelope(me, "GET", "route/" + first + "/EN", null).get("errorCode").getAsString());

		RecyclerView list = myRoutes(openMain(), "Second Walk");
		View row = row(list, "Second Walk");
		row.findViewById(R.id.img_setting).performClick();
		latestDialog().findViewById(R.id.txt_delete).performClick();
		confirm();
		waitFor(() -> "The route has been deleted.".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
		assertFalse(shows(list, "Second Walk"));
		assertEquals("701", envelope(me, "GET", "route/" + second + "/EN", null).get("errorCode").getAsString());
	}

	@Test
	public void C13_myRoutesTravelsAndCompletedTabs() throws Exception {
		Store.User other = StubServer.store().createUser("guide@example.com", "guide", "Guide", "secret1");
		route(me, "My Own Walk");
		int started = route(other, "Started Walk");
		int finished = route(other, "Finished Walk");
		envelope(me, "GET", "route/startRoute/" + started, null);
		int travel = envelope(me, "GET", "route/startRoute/" + finished, null).get("data").getAsInt();
		JsonObject checkIn = new JsonObject();
		checkIn.addProperty("travelId", travel);
		checkIn.addProperty("venueId", "4bc8088fb6c49c7401a28e92");
		envelope(me, "POST", "venue/check-in", checkIn);

		MainActivity main = openMain();
		RecyclerView mine = myRoutes(main, "My Own Walk");
		assertFalse(shows(mine, "Started Walk"));
		TabLayout tabs = main.findViewById(R.id.tab_routes);
		tabs.getTabAt(1).select();
		RecyclerView travels = main.findViewById(R.id.ryc_continuing_route_list);
		waitFor(() -> shows(travels, "Started Walk"));
		assertFalse(shows(travels, "Finished Walk"));
		tabs.getTabAt(2).select();
		RecyclerView completed = main.findViewById(R.id.ryc_completed_route_list);
		waitFor(() -> shows(completed, "Finished Walk"));
		assertFalse(shows(completed, "Started Walk"));
	}

	@Test
	public void C11_createRouteWithTheForm() throws Exception {
		MainActivity main = openMain();
		myRoutes(main, "You have not created any routes yet");
		View fab = main.findViewById(R.id.fab);
		// The touch is held for a second of looper time before release, and afterwards exactly one
		// form activity may have started.
		fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		fab.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		Activity form = awaitActivity();
		assertTrue(form instanceof CreateRouteActivity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull("a held tap opens the form once", nextActivity());

		pickPhoto(form, form.findViewById(R.id.img_add_button));
		((EditText) form.findViewById(R.id.et_route_name)).setText("Sultanahmet Stroll");
		((EditText) form.findViewById(R.id.et_description)).setText("Domes and minarets");
		RecyclerView transports = form.findViewById(R.id.ryc_transport_list);
		waitFor(() -> transports.getChildCount() > 0);
		transports.getChildAt(0).findViewById(R.id.img_transport).performClick();
		form.findViewById(R.id.txt_add_category).performClick();
		check("Food and Drink");
		form.findViewById(R.id.txt_add_country).performClick();
		check("Turkey");
		form.findViewById(R.id.txt_duration).performClick();
		Dialog picker = latestDialog();
		// The centre wheel moved two rows gives a stored duration of 120, which is 2 × 60 minutes.
		drag(picker.findViewById(R.id.main_wheel_center), 2);
		picker.findViewById(R.id.txt_done).performClick();
		assertTrue(shows(form.findViewById(R.id.txt_duration), "2"));
		form.findViewById(R.id.txt_add_venue).performClick();
		Dialog places = latestDialog();
		((EditText) places.findViewById(R.id.search_view)).setText("Hagia");
		RecyclerView found = places.findViewById(R.id.ryc_place_list);
		waitFor(() -> shows(found, "Hagia Sophia"));
		row(found, "Hagia Sophia").performClick();
		assertTrue(shows(form.findViewById(R.id.venue_container), "Hagia Sophia"));
		form.findViewById(R.id.txt_add_to_do).performClick();
		Dialog todo = latestDialog();
		((EditText) todo.findViewById(R.id.et_title)).setText("Climb the gallery");
		((EditText) todo.findViewById(R.id.et_description)).setText("Mosaics upstairs");
		todo.findViewById(R.id.btn_save).performClick();
		form.findViewById(R.id.txt_save).performClick();
		waitFor(form::isFinishing);

		// The new route is read back from the first page of my routes, so it has to be my only
		// route.
		JsonObject made = envelope(me, "GET", "route/myRoutes/0/EN", null).getAsJsonObject("data").getAsJsonArray("results").get(0).getAsJsonObject();
		assertEquals("Sultanahmet Stroll", made.getAsJsonArray("routeLang").get(0).getAsJsonObject().get("title").getAsString());
		assertEquals(120, made.get("duration").getAsInt());
		assertEquals(7, made.getAsJsonArray("transports").get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(2, made.getAsJsonArray("routeTypes").get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(1, made.getAsJsonArray("countries").get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals("4bc8088fb6c49c7401a28e92", made.getAsJsonArray("venueList").get(0).getAsJsonObject().get("venueId").getAsString());
		assertEquals("Climb the gallery", made.getAsJsonArray("mustSeeList").get(0).getAsJsonObject().get("title").getAsString());
		// The image URL containing "/files/f" shows that the cover upload reached the server.
		assertTrue(made.getAsJsonObject("image").get("imageUrl").getAsString().contains("/files/f"));
	}

	@Test
	public void C12_editRouteItsVenuesAndToDos() throws Exception {
		int id = route(me, "Old Town Walk");
		RouteDetailActivity detail = openDetail(id);
		menu(detail, R.id.menu_edit);
		waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.et_route_name) != null);
		Dialog edit = latestDialog();
		// Edits are made only after the form has loaded its countries and transports, so saving
		// does not send a half-filled form.
		waitFor(() -> shows(edit.findViewById(R.id.country_container), "TURKEY") && ((ViewGroup) edit.findViewById(R.id.ryc_transport_list)).getChildCount() > 0);
		((EditText) edit.findViewById(R.id.et_route_name)).setText("New Town Walk");
		pickPhoto(detail, edit.findViewById(R.id.img_add_button));
		waitFor(() -> ((ImageView) edit.findViewById(R.id.route_bg)).getDrawable() != null);
		edit.findViewById(R.id.txt_save).performClick();
		waitFor(() -> !edit.isShowing() && shows(detail.findViewById(R.id.txt_route_name), "New Town Walk"));
		JsonObject saved = envelope(me, "GET", "route/" + id + "/EN", null).getAsJsonObject("data");
		assertEquals("New Town Walk", saved.getAsJsonArray("routeLang").get(0).getAsJsonObject().get("title").getAsString());
		// Duration 90 and transport id 1 are the values route() seeded, so an edit of the name and
		// photo leaves them as they were.
		assertEquals(90, saved.get("duration").getAsInt());
		assertEquals(1, saved.getAsJsonArray("transports").get(0).getAsJsonObject().get("id").getAsInt());
		assertTrue(saved.getAsJsonObject("image").get("imageUrl").getAsString().contains("/files/f"));

		detail.findViewById(R.id.txt_venues_count).performClick();
		Activity venues = awaitActivity();
		waitFor(() -> shows(venues.findViewById(R.id.ryc_venue_list), "Hagia Sophia"));
		venues.findViewById(R.id.img_edit_venue).performClick();
		Intent editVenues = shadowOf(venues).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(AddVenueActivity.class, editVenues).setup().get();
		editor.findViewById(R.id.fab).performClick();
		Dialog places = latestDialog();
		((EditText) places.findViewById(R.id.search_view)).setText("Galata");
		waitFor(() -> shows(places.findViewById(R.id.ryc_place_list), "Galata Tower"));
		row(places.findViewById(R.id.ryc_place_list), "Galata Tower").performClick();
		editor.findViewById(R.id.txt_save).performClick();
		// Hands the editor's result back to the venue list as if the editor had returned.
		shadowOf(venues).receiveResult(editVenues, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Two venues are expected: the one seeded by route() and the newly picked one.
		waitFor(() -> envelope(me, "GET", "route/" + id + "/EN", null).getAsJsonObject("data").get("venueCount").getAsInt() == 2);
		assertTrue(shows(venues.findViewById(R.id.ryc_venue_list), "Galata Tower"));

		detail.findViewById(R.id.txt_to_do_count).performClick();
		Activity todos = awaitActivity();
		waitFor(() -> shows(todos.findViewById(R.id.ryc_to_do_list), "See the dome"));
		todos.findViewById(R.id.img_edit_to_do).performClick();
		todos.findViewById(R.id.img_add_to_do).performClick();
		Dialog todo = latestDialog();
		((EditText) todo.findViewById(R.id.et_title)).setText("Feed the cats");
		((EditText) todo.findViewById(R.id.et_description)).setText("They live in the garden");
		todo.findViewById(R.id.btn_save).performClick();
		todos.findViewById(R.id.txt_save).performClick();
		waitFor(todos::isFinishing);
		JsonArray list = envelope(me, "GET", "route/" + id + "/EN", null).getAsJsonObject("data").getAsJsonArray("mustSeeList");
		// Two to-dos are expected: the seeded "See the dome" and the new one, which comes second.
		assertEquals(2, list.size());
		assertEquals("Feed the cats", list.get(1).getAsJsonObject().get("title").getAsString());
	}

	@Test
	public void C12_savingEditedVenuesKeepsTheEarlierPages() {
		JsonObject body = JsonParser.parseString("{\"title\":\"Long Walk\",\"languageCode\":\"EN\",\"venueList\":[]}").getAsJsonObject();
		for (int i = 1; i <= 11; i++) {
			body.getAsJsonArray("venueList").add(JsonParser.parseString("{\"venueId\":\"v" + i + "\",\"title\":\"Stop " + i + "\",\"latitude\":41." + i + ",\"longitude\":28.9}"));
		}
		int id = envelope(me, "POST", "route/save", body).get("data").getAsInt();
		RouteDetailActivity detail = openDetail(id);
		detail.findViewById(R.id.txt_venues_count).performClick();
		Activity venues = awaitActivity();
		RecyclerView list = venues.findViewById(R.id.ryc_venue_list);
		waitFor(() -> {
			list.scrollToPosition(list.getAdapter().getItemCount() - 1);
			return shows(list, "Stop 11");
		});
		venues.findViewById(R.id.img_edit_venue).performClick();
		Intent editVenues = shadowOf(venues).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(AddVenueActivity.class, editVenues).setup().get();
		editor.findViewById(R.id.txt_save).performClick();
		shadowOf(venues).receiveResult(editVenues, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Waits until a progress dialog has appeared and closed again, so the save has finished
		// before the count is read.
		waitFor(() -> latestDialog() instanceof ProgressDialog && !latestDialog().isShowing());
		assertEquals(11, envelope(me, "GET", "route/" + id + "/EN", null).getAsJsonObject("data").get("venueCount").getAsInt());
	}

	@Test
	public void C12_theEditFormShowsEachRoutesOwnTypesAndDurationAndKeepsTheTextOnItsLanguage() throws Exception {
		int first = route(me, "Old Town Walk"), second = route(me, "Harbour Walk");
		envelope(me, "POST", "route/updateRouteWithoutVenues", JsonParser.parseString("{\"id\":" + second
				+ ",\"title\":\"Harbour Walk\",\"description\":\"A walk\",\"languageCode\":\"EN\",\"routeTypeList\":[2],\"duration\":1440}").getAsJsonObject());
		RouteDetailActivity detail = openDetail(first);
		// The stand-in answers nothing while the test holds its state, so the form is closed before its countries come.
		synchronized (StubServer.store()) {
			menu(detail, R.id.menu_edit);
			waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.et_route_name) != null);
			Dialog closed = latestDialog();
			closed.findViewById(R.id.img_button_back).performClick();
			waitFor(() -> !closed.isShowing());
		}

		menu(detail(second), R.id.menu_edit);
		waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.et_route_name) != null);
		Dialog edit = latestDialog();
		waitFor(() -> shows(edit.findViewById(R.id.country_container), "TURKEY"));
		assertEquals("1 day, 0 hours", ((TextView) edit.findViewById(R.id.txt_day)).getText() + " day, " + ((TextView) edit.findViewById(R.id.txt_hour)).getText() + " hours");
		edit.findViewById(R.id.txt_add_category).performClick();
		waitFor(() -> latestDialog() != edit && latestDialog().isShowing() && shows(latestDialog().findViewById(R.id.ryc_country_list), "Nature"));
		Dialog sheet = latestDialog();
		sheet.findViewById(R.id.btn_dialog_positive).performClick();
		waitFor(() -> !sheet.isShowing());
		assertTrue(shows(edit.findViewById(R.id.type_container), "FOOD AND DRINK"));
		assertFalse("the first route's type", shows(edit.findViewById(R.id.type_container), "CULTURE AND HISTORY"));

		EditText name = edit.findViewById(R.id.et_route_name);
		name.setText("Harbour Stroll");
		// Clicking English, the language already shown, must keep the typed name. Switching to
		// Turkish must then show an empty name.
		edit.findViewById(R.id.ly_english).performClick();
		assertEquals("Harbour Stroll", name.getText().toString());
		View turkish = edit.findViewById(R.id.ly_turkish);
		turkish.performClick();
		assertEquals("", name.getText().toString());
		name.setText("Liman Yolu");
		// A down and up touch on Turkish, which is already shown, must leave the Turkish name in
		// place.
		turkish.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		turkish.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Liman Yolu", name.getText().toString());
	}

	@Test
	public void C14_routePhotosTheGalleryAndAddingFromTheDevice() throws Exception {
		int id = route(me, "Old Town Walk");
		for (int i = 1; i <= 5; i++) {
			upload(me, id, "Photo " + i);
		}
		RouteDetailActivity detail = openDetail(id);
		ViewGroup tiles = detail.findViewById(R.id.photos_container);
		assertEquals(4, tiles.getChildCount());
		tiles.getChildAt(0).performClick();
		Dialog photo = latestDialog();
		waitFor(() -> shows(photo.getWindow().getDecorView(), "Photo 5"));
		photo.dismiss();

		assertTrue(shows(tiles.getChildAt(3), "+1"));
		tiles.getChildAt(3).performClick();
		Activity gallery = awaitActivity();
		assertTrue(gallery instanceof PhotoGalleryActivity);
		RecyclerView grid = gallery.findViewById(R.id.ryc_photo_list);
		waitFor(() -> grid.getAdapter().getItemCount() == 5 && grid.getChildCount() == 5);

		addFromDevice(detail);
		NotificationManager notes = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
		// A sixth photo from the device must raise the count to 6, with no notification left and
		// no toast shown.
		waitFor(() -> envelope(me, "GET", "route/" + id + "/EN", null).getAsJsonObject("data").get("totalPhotoCount").getAsInt() == 6
				&& shadowOf(notes).getAllNotifications().isEmpty());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRouteGoneMeanwhileIsNotSharedReportedGivenPhotosOrDeleted() throws Exception {
		Store.User other = StubServer.store().createUser("guide@example.com", "guide", "Guide", "secret1");
		int theirs = route(other, "Harbour Lights");
		RouteDetailActivity detail = openDetail(theirs);
		envelope(other, "GET", "route/deleteRoute/" + theirs, null);
		menu(detail, R.id.menu_share);
		latestDialog().findViewById(R.id.btn_save).performClick();
		waitFor(() -> "The route could not be shared.".equals(ShadowToast.getTextOfLatestToast()));
		menu(detail, R.id.menu_report);
		Dialog report = latestDialog();
		((EditText) report.findViewById(R.id.et_title)).setText("Spam");
		((EditText) report.findViewById(R.id.et_description)).setText("Copied");
		report.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "Your report could not be sent.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.store().reports.isEmpty());
		assertTrue(StubServer.store().activities.stream().noneMatch(a -> a.key.equals("ACTIVITY_SHARE_ROUTE")));

		int mine = route(me, "Old Town Walk");
		RouteDetailActivity own = openDetail(mine);
		envelope(me, "GET", "route/deleteRoute/" + mine, null);
		addFromDevice(own);
		waitFor(() -> "The route image could not be uploaded.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.store().photos.isEmpty());
		menu(own, R.id.menu_delete);
		confirm();
		waitFor(() -> "An unknown error occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(own.isFinishing());
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheShareReportAndDeleteRepeated() throws Exception {
		Store.User other = StubServer.store().createUser("guide@example.com", "guide", "Guide", "secret1");
		int theirs = route(other, "Harbour Lights");
		RouteDetailActivity detail = openDetail(theirs);
		StubServer.store().expireAccessTokens();
		menu(detail, R.id.menu_share);
		latestDialog().findViewById(R.id.btn_save).performClick();
		waitFor(() -> "The route has been shared.".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.store().expireAccessTokens();
		menu(detail, R.id.menu_report);
		Dialog report = latestDialog();
		((EditText) report.findViewById(R.id.et_title)).setText("Spam");
		((EditText) report.findViewById(R.id.et_description)).setText("Copied");
		report.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "Your report has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, StubServer.store().reports.size());

		int mine = route(me, "Old Town Walk");
		RouteDetailActivity own = openDetail(mine);
		StubServer.store().expireAccessTokens();
		menu(own, R.id.menu_delete);
		confirm();
		waitFor(own::isFinishing);
		assertEquals("701", envelope(me, "GET", "route/" + mine + "/EN", null).get("errorCode").getAsString());
	}

	@Test
	public void theReportFormNeedsASubjectAndDetails() throws Exception {
		Store.User other = StubServer.store().createUser("guide@example.com", "guide", "Guide", "secret1");
		RouteDetailActivity detail = openDetail(route(other, "Harbour Lights"));
		menu(detail, R.id.menu_report);
		Dialog report = latestDialog();
		report.findViewById(R.id.btn_save).performClick();
		assertEquals("Please write a subject.", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.et_title)).setText("Spam");
		report.findViewById(R.id.btn_save).performClick();
		assertEquals("Please give some details for your report.", ShadowToast.getTextOfLatestToast());
		assertTrue(report.isShowing());
		report.findViewById(R.id.img_close).performClick();
		waitFor(() -> !report.isShowing());
		assertTrue(StubServer.store().reports.isEmpty());
	}

	@Test
	public void theNewRouteFormChecksEachPartInTurn() throws Exception {
		MainActivity main = openMain();
		myRoutes(main, "You have not created any routes yet");
		main.findViewById(R.id.fab).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		main.findViewById(R.id.fab).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		Activity form = awaitActivity();
		View save = form.findViewById(R.id.txt_save);
		save.performClick();
		assertEquals("Please add an image.", ShadowToast.getTextOfLatestToast());
		pickPhoto(form, form.findViewById(R.id.img_add_button));
		save.performClick();
		assertEquals("Please write a route name.", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_route_name)).setText("Sultanahmet Stroll");
		save.performClick();
		assertEquals("Please write a description.", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_description)).setText("Domes and minarets");
		save.performClick();
		assertEquals("Please choose at least one transport type.", ShadowToast.getTextOfLatestToast());
		RecyclerView transports = form.findViewById(R.id.ryc_transport_list);
		waitFor(() -> transports.getChildCount() > 0);
		transports.getChildAt(0).findViewById(R.id.img_transport).performClick();
		save.performClick();
		assertEquals("Please choose at least one type.", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.txt_add_category).performClick();
		check("Nature");
		save.performClick();
		assertEquals("Please choose at least one country.", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.txt_add_country).performClick();
		check("Turkey");
		save.performClick();
		assertEquals("Please set a duration for the route.", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.txt_duration).performClick();
		// One row on the right-hand wheel is enough to make the duration non-zero.
		drag(latestDialog().findViewById(R.id.main_wheel_right), 1);
		latestDialog().findViewById(R.id.txt_done).performClick();
		save.performClick();
		assertEquals("Add venues to your route.", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.txt_add_venue).performClick();
		Dialog places = latestDialog();
		((EditText) places.findViewById(R.id.search_view)).setText("Ha");
		waitFor(() -> true);
		// The query "Ha" must list no places.
		assertEquals(0, ((RecyclerView) places.findViewById(R.id.ryc_place_list)).getAdapter().getItemCount());
		places.findViewById(R.id.img_button_back).performClick();
		form.findViewById(R.id.txt_add_to_do).performClick();
		latestDialog().findViewById(R.id.btn_save).performClick();
		assertEquals("Please write a title.", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(0, envelope(me, "GET", "route/myRoutes/0/EN", null).getAsJsonObject("data").get("totalCount").getAsInt());
	}

	@Test
	public void anEditNeedsANameAndIsNotSavedOnARouteGoneMeanwhile() throws Exception {
		int id = route(me, "Old Town Walk");
		RouteDetailActivity detail = openDetail(id);
		menu(detail, R.id.menu_edit);
		waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.et_route_name) != null);
		Dialog edit = latestDialog();
		waitFor(() -> shows(edit.findViewById(R.id.country_container), "TURKEY") && ((ImageView) edit.findViewById(R.id.route_bg)).getDrawable() != null);
		((EditText) edit.findViewById(R.id.et_route_name)).setText("");
		edit.findViewById(R.id.txt_save).performClick();
		assertEquals("Please write a route name.", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_route_name)).setText("New Town Walk");
		envelope(me, "GET", "route/deleteRoute/" + id, null);
		edit.findViewById(R.id.txt_save).performClick();
		Dialog progress = latestDialog();
		waitFor(() -> !progress.isShowing());
		assertTrue(edit.isShowing());
		assertTrue(StubServer.store().activities.stream().noneMatch(a -> a.key.equals("ACTIVITY_EDIT_ROUTE")));
	}

	// APP STEPS

	/** Splash, then the main screen of a signed-in returning user. */
	private MainActivity openMain() {
		// With setUp's tutorial flags set, the splash leads straight to MainActivity, which the
		// assertion checks.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity main = awaitActivity();
		assertTrue(main instanceof MainActivity);
		return (MainActivity) main;
	}

	/** The routes tab's first page, once it shows the text. */
	private RecyclerView myRoutes(MainActivity main, String text) {
		TabLayout bottom = main.findViewById(R.id.bottom_menu);
		// Tab 2 of the bottom menu is the routes page. Its list view may not exist at first, so
		// the helper waits for the view and then for the text.
		bottom.getTabAt(2).select();
		waitFor(() -> main.findViewById(R.id.ryc_route_list) != null);
		RecyclerView list = main.findViewById(R.id.ryc_route_list);
		waitFor(() -> shows(list, text));
		return list;
	}

	/** The route detail opened from the app's route rows, once its data shows. */
	private RouteDetailActivity openDetail(int routeId) {
		// The main screen is opened first so that the detail sits on top of it.
		openMain();
		return detail(routeId);
	}

	/** The route detail opened over the main screen, once its data shows. */
	private static RouteDetailActivity detail(int routeId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class);
		// The route id is passed as a String extra.
		intent.putExtra("RouteId", String.valueOf(routeId));
		RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
		// The root layout turning visible marks that the route's data has been shown.
		waitFor(() -> detail.findViewById(R.id.rootLayout).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Opens the detail's menu and picks the item. */
	private void menu(RouteDetailActivity detail, int item) throws Exception {
		detail.findViewById(R.id.img_menu).performClick();
		// Reads the detail's private "popup" field by reflection once the menu button has built
		// it. The chosen item must be visible before it is invoked. The main looper is then idled
		// so the item's work runs.
		Field field = RouteDetailActivity.class.getDeclaredField("popup");
		field.setAccessible(true);
		PopupMenu popup = (PopupMenu) field.get(detail);
		assertTrue(popup.getMenu().findItem(item).isVisible());
		popup.getMenu().performIdentifierAction(item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds the second of two photos on the device through the detail's add button and GalleryDialog. */
	private static void addFromDevice(RouteDetailActivity detail) throws Exception {
		// Two device photos are listed and the media provider is registered under "media". The
		// second dialog item is chosen, and the storage permission must be requested. The grant is
		// delivered by calling onRequestPermissionsResult directly. The helper then opens the
		// "Camera" album, checks only the second photo (the title must show "1") and uploads it.
		Media.files.add(photo("DCIM/Camera/IMG_1.jpg"));
		Media.files.add(photo("DCIM/Camera/IMG_2.jpg"));
		Robolectric.buildContentProvider(Media.class).create("media");
		detail.findViewById(R.id.btn_add_photo).performClick();
		shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		detail.onRequestPermissionsResult(113, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		Dialog picker = latestDialog();
		RecyclerView albums = picker.findViewById(R.id.album_recyclerView);
		waitFor(() -> shows(albums, "Camera"));
		row(albums, "Camera").findViewById(R.id.row).performClick();
		RecyclerView items = picker.findViewById(R.id.items_recyclerView);
		waitFor(() -> items.getChildCount() == 2);
		items.getChildAt(1).findViewById(R.id.row_checkbox).performClick();
		assertTrue(shows(picker.findViewById(R.id.topmenu_title), "1"));
		picker.findViewById(R.id.ly_next).performClick();
		picker.findViewById(R.id.ly_upload).performClick();
		assertFalse(picker.isShowing());
	}

	/** Answers yes to the question just asked. */
	private static void confirm() {
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Picks a photo the way a user does: the button, "Gallery", then an image file from the picker. */
	private static void pickPhoto(Activity activity, View button) throws Exception {
		button.performClick();
		// The second item of the chooser starts a pick intent, and the result returned is a file
		// URI to a freshly written JPEG.
		shadowOf((AlertDialog) latestDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("cover.jpg"))));
	}

	/** The device's media store as GalleryDialog reads it: one album, "Camera", of the files listed. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that the provider instance built by Robolectric reads the same list the test
		 * fills.
		 */
		static final List<File> files = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// The encoded query looks like "limit=from,count", and substring(6) drops the six
			// characters of "limit=". Without a query, only the first row is returned. For
			// example, with two files and "limit=1,5", only index 1 is returned, with _id 2.
			String limit = uri.getEncodedQuery() == null ? "limit=0,1" : uri.getEncodedQuery();
			String[] range = limit.substring(6).split(",");
			int from = Integer.parseInt(range[0]), count = Integer.parseInt(range[1]);
			for (int i = from; i < Math.min(files.size(), from + count); i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					String column = projection[c];
					// Fills the projection columns this provider knows: the row id, the path, the
					// album name "Camera", the file name and the file size. Every other column
					// gets 0.
					row[c] = column.equals("_id") ? i + 1 : column.equals("_data") ? files.get(i).getPath() : column.equals("bucket_display_name") ? "Camera"
							: column.equals("title") ? files.get(i).getName() : column.equals("_size") ? files.get(i).length() : 0;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A real JPEG written to the device's storage. */
	private static File photo(String name) throws Exception {
		// Writes a 40×30 all-black RGB JPEG under the app's external files folder. Parent folders
		// are created first, so names such as "DCIM/Camera/IMG_1.jpg" work.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** Checks the row with the text in the bottom sheet just opened and confirms it. */
	private static void check(String text) {
		// Route type sheets and country sheets both use ryc_country_list, so this helper works for
		// either. It waits for a showing sheet that lists the text, clicks that row and confirms.
		waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.ryc_country_list) != null
				&& shows(latestDialog().findViewById(R.id.ryc_country_list), text));
		Dialog sheet = latestDialog();
		row(sheet.findViewById(R.id.ryc_country_list), text).performClick();
		sheet.findViewById(R.id.btn_dialog_positive).performClick();
		waitFor(() -> !sheet.isShowing());
	}

	/** Drags the wheel up by whole rows. */
	private static void drag(View wheel, int rows) {
		// One row is 40 dp in pixels; at density 2 that is 80 px. Two rows therefore move the
		// touch from y 100 up to y -60.
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 - rows * row, 0));
	}

	/** The list row showing the text. */
	private static View row(RecyclerView list, String text) {
		// Only rows currently laid out are searched. A miss fails the test and lists the texts the
		// list does show.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	// SERVER STEPS

	/** A route made by the server's own route/save for the owner, with one venue and one to-do. */
	private static int route(Store.User owner, String title) {
		// Seeds a route through route/save with one venue, one EN to-do, type 1, country 1,
		// transport 1 and a duration of 90. The title is added afterwards, and the new id is read
		// from "data".
		JsonObject body = JsonParser.parseString("{\"description\":\"A walk\",\"languageCode\":\"EN\",\"duration\":90,"
				+ "\"routeTypeList\":[1],\"countryList\":[1],\"transportList\":[1],"
				+ "\"venueList\":[{\"venueId\":\"4bc8088fb6c49c7401a28e92\",\"title\":\"Hagia Sophia\",\"address\":\"Sultanahmet\","
				+ "\"city\":\"Istanbul\",\"country\":\"Turkey\",\"latitude\":41.008583,\"longitude\":28.980175}],"
				+ "\"toDoList\":[{\"title\":\"See the dome\",\"description\":\"Look up\",\"langCode\":\"EN\"}]}").getAsJsonObject();
		body.addProperty("title", title);
		return envelope(owner, "POST", "route/save", body).get("data").getAsInt();
	}

	/** A route photo uploaded by the owner through the server's upload/routeImage. */
	private static void upload(Store.User owner, int routeId, String title) throws Exception {
		// Sends a fresh photo's bytes to upload/routeImage, together with routeId and title name
		// and value pairs.
		upload(owner, "upload/routeImage", Files.readAllBytes(photo("upload.jpg").toPath()), "routeId", String.valueOf(routeId), "title", title);
	}

	/** One call to the stand-in's API as the user; the whole answer, errors too. */
	private static JsonObject envelope(Store.User user, String method, String path, JsonObject body) {
		// New tokens are issued for every call, so the access token sent is always current. The
		// token and the user's email go in headers. A body, if given, is written as UTF-8 JSON.
		// The whole answer is parsed as one JSON object, and IOException is rethrown unchecked, so
		// callers need no throws clause.
		JsonObject tokens = StubServer.store().issueTokens(user);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Store.BASE + "api/" + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("X-Access-Token", tokens.get("token").getAsString());
			c.setRequestProperty("email", user.email);
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getInputStream()) {
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
