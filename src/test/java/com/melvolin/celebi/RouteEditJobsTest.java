package com.melvolin.celebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.ui.activities.AddVenueActivity;
import com.melvolin.celebi.ui.activities.CreateRouteActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.RouteDetailActivity;
import com.melvolin.celebi.ui.activities.SplashActivity;
import com.melvolin.celebi.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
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
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Route jobs C8 to C14: share, report, delete, create, edit, my routes tabs and route photos. */
public class RouteEditJobsTest extends JobTest {

	private Store.User me;

	@Before
	public void setUp() {
		StubServer.reset();
		me = signIn("walker@example.com", "walker", "secret1");
		// A returning user has seen the first-run and routes tutorials.
		SharedPrefUtil.setFirstInstall("Tutorial", false);
		SharedPrefUtil.setBoolean("KEY_TUTORIAL0", true);
		// Frames run only as settle() moves the clock: the hidden spinners animate without end.
		ShadowChoreographer.setPaused(true);
		org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
	}

	@Test
	public void C8_shareRouteWithFollowersAndElsewhere() throws Exception {
		int id = route(me, "Old Town Walk");
		RouteDetailActivity detail = openDetail(id);
		menu(detail, R.id.menu_share);
		Dialog share = latestDialog();
		((EditText) share.findViewById(R.id.et_description)).setText("A lovely \"walk\"");
		share.findViewById(R.id.btn_save).performClick();
		settle(() -> "The route has been shared.".equals(ShadowToast.getTextOfLatestToast()));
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
		settle(() -> "Your report has been sent.".equals(ShadowToast.getTextOfLatestToast()));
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
		((android.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle(detail::isFinishing);
		assertEquals("The route has been deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals("701", api(me, "GET", "route/" + first + "/EN", null).get("errorCode").getAsString());

		RecyclerView list = myRoutes(openMain(), "Second Walk");
		View row = row(list, "Second Walk");
		row.findViewById(R.id.img_setting).performClick();
		latestDialog().findViewById(R.id.txt_delete).performClick();
		((android.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> "The route has been deleted.".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
		assertFalse(shows(list, "Second Walk"));
		assertEquals("701", api(me, "GET", "route/" + second + "/EN", null).get("errorCode").getAsString());
	}

	@Test
	public void C13_myRoutesTravelsAndCompletedTabs() throws Exception {
		Store.User other = StubServer.store().createUser("guide@example.com", "guide", "Guide", "secret1");
		route(me, "My Own Walk");
		int started = route(other, "Started Walk");
		int finished = route(other, "Finished Walk");
		api(me, "GET", "route/startRoute/" + started, null);
		int travel = api(me, "GET", "route/startRoute/" + finished, null).get("data").getAsInt();
		JsonObject checkIn = new JsonObject();
		checkIn.addProperty("travelId", travel);
		checkIn.addProperty("venueId", "4bc8088fb6c49c7401a28e92");
		api(me, "POST", "venue/check-in", checkIn);

		MainActivity main = openMain();
		RecyclerView mine = myRoutes(main, "My Own Walk");
		assertFalse(shows(mine, "Started Walk"));
		TabLayout tabs = main.findViewById(R.id.tab_routes);
		tabs.getTabAt(1).select();
		RecyclerView travels = main.findViewById(R.id.ryc_continuing_route_list);
		settle(() -> shows(travels, "Started Walk"));
		assertFalse(shows(travels, "Finished Walk"));
		tabs.getTabAt(2).select();
		RecyclerView completed = main.findViewById(R.id.ryc_completed_route_list);
		settle(() -> shows(completed, "Finished Walk"));
		assertFalse(shows(completed, "Started Walk"));
	}

	@Test
	public void C11_createRouteWithTheForm() throws Exception {
		MainActivity main = openMain();
		myRoutes(main, "You have not created any routes yet");
		View fab = main.findViewById(R.id.fab);
		fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Activity form = next();
		assertTrue(form instanceof CreateRouteActivity);

		pickPhoto(form, form.findViewById(R.id.img_add_button));
		((EditText) form.findViewById(R.id.et_route_name)).setText("Sultanahmet Stroll");
		((EditText) form.findViewById(R.id.et_description)).setText("Domes and minarets");
		RecyclerView transports = form.findViewById(R.id.ryc_transport_list);
		settle(() -> transports.getChildCount() > 0);
		transports.getChildAt(0).findViewById(R.id.img_transport).performClick();
		form.findViewById(R.id.txt_add_category).performClick();
		check("Food and Drink");
		form.findViewById(R.id.txt_add_country).performClick();
		check("Turkey");
		form.findViewById(R.id.txt_duration).performClick();
		Dialog picker = latestDialog();
		drag(picker.findViewById(R.id.main_wheel_center), 2);
		picker.findViewById(R.id.txt_done).performClick();
		assertTrue(shows(form.findViewById(R.id.txt_duration), "2"));
		form.findViewById(R.id.txt_add_venue).performClick();
		Dialog places = latestDialog();
		((EditText) places.findViewById(R.id.search_view)).setText("Hagia");
		RecyclerView found = places.findViewById(R.id.ryc_place_list);
		settle(() -> shows(found, "Hagia Sophia"));
		row(found, "Hagia Sophia").performClick();
		assertTrue(shows(form.findViewById(R.id.venue_container), "Hagia Sophia"));
		form.findViewById(R.id.txt_add_to_do).performClick();
		Dialog todo = latestDialog();
		((EditText) todo.findViewById(R.id.et_title)).setText("Climb the gallery");
		((EditText) todo.findViewById(R.id.et_description)).setText("Mosaics upstairs");
		todo.findViewById(R.id.btn_save).performClick();
		form.findViewById(R.id.txt_save).performClick();
		settle(form::isFinishing);

		JsonObject made = api(me, "GET", "route/myRoutes/0/EN", null).getAsJsonObject("data").getAsJsonArray("results").get(0).getAsJsonObject();
		assertEquals("Sultanahmet Stroll", made.getAsJsonArray("routeLang").get(0).getAsJsonObject().get("title").getAsString());
		assertEquals(120, made.get("duration").getAsInt());
		assertEquals(7, made.getAsJsonArray("transports").get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(2, made.getAsJsonArray("routeTypes").get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals(1, made.getAsJsonArray("countries").get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals("4bc8088fb6c49c7401a28e92", made.getAsJsonArray("venueList").get(0).getAsJsonObject().get("venueId").getAsString());
		assertEquals("Climb the gallery", made.getAsJsonArray("mustSeeList").get(0).getAsJsonObject().get("title").getAsString());
		assertTrue(made.getAsJsonObject("image").get("imageUrl").getAsString().contains("/files/f"));
	}

	@Test
	public void C12_editRouteItsVenuesAndToDos() throws Exception {
		int id = route(me, "Old Town Walk");
		RouteDetailActivity detail = openDetail(id);
		menu(detail, R.id.menu_edit);
		settle(() -> latestDialog() != null && latestDialog().findViewById(R.id.et_route_name) != null);
		Dialog edit = latestDialog();
		settle(() -> shows(edit.findViewById(R.id.country_container), "TURKEY") && ((ViewGroup) edit.findViewById(R.id.ryc_transport_list)).getChildCount() > 0);
		((EditText) edit.findViewById(R.id.et_route_name)).setText("New Town Walk");
		pickPhoto(detail, edit.findViewById(R.id.img_add_button));
		settle(() -> ((android.widget.ImageView) edit.findViewById(R.id.route_bg)).getDrawable() != null);
		edit.findViewById(R.id.txt_save).performClick();
		System.out.println("DEBUG toast " + ShadowToast.getTextOfLatestToast());
		settle(() -> !edit.isShowing() && shows(detail.findViewById(R.id.txt_route_name), "New Town Walk"));
		JsonObject saved = api(me, "GET", "route/" + id + "/EN", null).getAsJsonObject("data");
		assertEquals("New Town Walk", saved.getAsJsonArray("routeLang").get(0).getAsJsonObject().get("title").getAsString());
		assertEquals(90, saved.get("duration").getAsInt());
		assertTrue(saved.getAsJsonObject("image").get("imageUrl").getAsString().contains("/files/f"));

		detail.findViewById(R.id.txt_venues_count).performClick();
		Activity venues = next();
		settle(() -> shows(venues.findViewById(R.id.ryc_venue_list), "Hagia Sophia"));
		venues.findViewById(R.id.img_edit_venue).performClick();
		Intent editVenues = shadowOf(venues).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(AddVenueActivity.class, editVenues).setup().get();
		editor.findViewById(R.id.fab).performClick();
		Dialog places = latestDialog();
		((EditText) places.findViewById(R.id.search_view)).setText("Galata");
		settle(() -> shows(places.findViewById(R.id.ryc_place_list), "Galata Tower"));
		row(places.findViewById(R.id.ryc_place_list), "Galata Tower").performClick();
		editor.findViewById(R.id.txt_save).performClick();
		shadowOf(venues).receiveResult(editVenues, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		settle(() -> api(me, "GET", "route/" + id + "/EN", null).getAsJsonObject("data").get("venueCount").getAsInt() == 2);
		assertTrue(shows(venues.findViewById(R.id.ryc_venue_list), "Galata Tower"));

		detail.findViewById(R.id.txt_to_do_count).performClick();
		Activity todos = next();
		settle(() -> shows(todos.findViewById(R.id.ryc_to_do_list), "See the dome"));
		todos.findViewById(R.id.img_edit_to_do).performClick();
		todos.findViewById(R.id.img_add_to_do).performClick();
		Dialog todo = latestDialog();
		((EditText) todo.findViewById(R.id.et_title)).setText("Feed the cats");
		((EditText) todo.findViewById(R.id.et_description)).setText("They live in the garden");
		todo.findViewById(R.id.btn_save).performClick();
		todos.findViewById(R.id.txt_save).performClick();
		settle(todos::isFinishing);
		JsonArray list = api(me, "GET", "route/" + id + "/EN", null).getAsJsonObject("data").getAsJsonArray("mustSeeList");
		assertEquals(2, list.size());
		assertEquals("Feed the cats", list.get(1).getAsJsonObject().get("title").getAsString());
	}

	// APP STEPS

	/** Splash, then the main screen of a signed-in returning user. */
	private MainActivity openMain() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity main = next();
		assertTrue(main instanceof MainActivity);
		return (MainActivity) main;
	}

	/** The routes tab's first page, once it shows the text. */
	private RecyclerView myRoutes(MainActivity main, String text) {
		TabLayout bottom = main.findViewById(R.id.bottom_menu);
		bottom.getTabAt(2).select();
		settle(() -> main.findViewById(R.id.ryc_route_list) != null);
		RecyclerView list = main.findViewById(R.id.ryc_route_list);
		settle(() -> shows(list, text));
		return list;
	}

	/** The route detail opened from the app's route rows, once its data shows. */
	private RouteDetailActivity openDetail(int routeId) {
		openMain();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class);
		intent.putExtra("RouteId", String.valueOf(routeId));
		RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
		settle(() -> detail.findViewById(R.id.rootLayout).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Opens the detail's menu and picks the item. */
	private void menu(RouteDetailActivity detail, int item) throws Exception {
		detail.findViewById(R.id.img_menu).performClick();
		Field field = RouteDetailActivity.class.getDeclaredField("popup");
		field.setAccessible(true);
		PopupMenu popup = (PopupMenu) field.get(detail);
		assertTrue(popup.getMenu().findItem(item).isVisible());
		popup.getMenu().performIdentifierAction(item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app to start an activity, then opens it (JobTest.awaitActivity, frame by frame). */
	private static Activity next() {
		Activity[] next = new Activity[1];
		settle(() -> (next[0] = nextActivity()) != null);
		return next[0];
	}

	/** Idles the main looper frame by frame until the condition holds (JobTest.waitFor's time limit). */
	private static void settle(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	/** Picks a photo the way a user does: the button, "Gallery", then an image file from the picker. */
	private static void pickPhoto(Activity activity, View button) throws Exception {
		button.performClick();
		shadowOf((android.app.AlertDialog) latestDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("cover.jpg"))));
	}

	/** A real JPEG written to the device's storage. */
	private static File photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** Checks the row with the text in the bottom sheet just opened and confirms it. */
	private static void check(String text) {
		settle(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.ryc_country_list) != null
				&& shows(latestDialog().findViewById(R.id.ryc_country_list), text));
		Dialog sheet = latestDialog();
		row(sheet.findViewById(R.id.ryc_country_list), text).performClick();
		sheet.findViewById(R.id.btn_dialog_positive).performClick();
		settle(() -> !sheet.isShowing());
	}

	/** Drags the wheel up by whole rows. */
	private static void drag(View wheel, int rows) {
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 - rows * row, 0));
	}

	/** The list row showing the text. */
	private static View row(RecyclerView list, String text) {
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
		JsonObject body = JsonParser.parseString("{\"description\":\"A walk\",\"languageCode\":\"EN\",\"duration\":90,"
				+ "\"routeTypeList\":[1],\"countryList\":[1],\"transportList\":[1],"
				+ "\"venueList\":[{\"venueId\":\"4bc8088fb6c49c7401a28e92\",\"title\":\"Hagia Sophia\",\"address\":\"Sultanahmet\","
				+ "\"city\":\"Istanbul\",\"country\":\"Turkey\",\"latitude\":41.008583,\"longitude\":28.980175}],"
				+ "\"toDoList\":[{\"title\":\"See the dome\",\"description\":\"Look up\",\"langCode\":\"EN\"}]}").getAsJsonObject();
		body.addProperty("title", title);
		return api(owner, "POST", "route/save", body).get("data").getAsInt();
	}

	/** One call to the stand-in's API as the user; the answer's envelope. */
	private static JsonObject api(Store.User user, String method, String path, JsonObject body) {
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
