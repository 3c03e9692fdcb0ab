/*
 * Runs the travel features end to end under Robolectric: starting and following a travel of a
 * route, check-ins, directions, venue photos from gallery and camera, the travel map, cancelled
 * and completed travels, and photo likes and deletion. Before each test the StubServer is reset,
 * me signs in, ada is created and saves a two-venue route, and the app is launched to
 * MainActivity. Tests then set up server data through api() as either user and drive the UI by
 * tapping views found by their text. Device location is the last known GPS fix set by locate(),
 * and device photos come from the DevicePhotos provider registered for MediaStore. Checks read the
 * server's travel objects by reflection through travelField(), and photos and their metadata from
 * the store.
 */
package com.melvolin.celebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.ui.activities.AnotherUserTravelActivity;
import com.melvolin.celebi.ui.activities.CompletedTravelDetailActivity;
import com.melvolin.celebi.ui.activities.FollowActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.SplashActivity;
import com.melvolin.celebi.ui.activities.TravelDetailActivity;
import com.melvolin.celebi.ui.activities.TravelPhotoGalleryActivity;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** Jobs D1-D10: travels of a route, check-ins, directions, venue photos, the travel map and the photo galleries. */
public class TravelJobsTest extends JobTest {

	/**
	 * Coordinates in degrees, latitude first. The expected distances follow from them: TOWER to
	 * PIER is about 400 m north-south and 160 m east-west, so 431 m; BAZAAR is 1.73 km from TOWER
	 * and 1.42 km from PIER.
	 */
	private static final double[] TOWER = {41.025600, 28.974100}, PIER = {41.022000, 28.976000}, BAZAAR = {41.010700, 28.968000};
	/**
	 * me is the user signed in to the app; ada owns the route and, in some tests, travels it or
	 * likes photos.
	 */
	private Store.User me, ada;
	/**
	 * Id the server gave ada's route in openApp(); every travel in these tests is of this route.
	 */
	private int routeId;
	/**
	 * The screen the launch ends on, used as the context for NavigationUtil calls and to reach the
	 * routes tabs.
	 */
	private MainActivity main;

	/** Signed in with the tutorials of the main screens seen: the feed, and ada's route. */
	@Before
	public void openApp() {
		StubServer.reset();
		me = signIn("me@example.com", "me", "secret1");
		ada = StubServer.store().createUser("ada@example.com", "ada", "Ada Lovelace", "secret1");
		SharedPrefUtil.setFirstInstall("Tutorial", false);
		// Launched from the splash as a real start is; with me signed in the next activity is
		// MainActivity, which the cast relies on.
		Robolectric.buildActivity(SplashActivity.class).setup();
		main = (MainActivity) awaitActivity();
		// The route is saved as ada, so for me it is another user's route; getAsInt() reads the
		// new route id from the response.
		routeId = api(ada, "POST", "route/save", Store.obj("title", "Old Town", "languageCode", "EN", "venueList",
				Arrays.asList(venue("tower", "Galata Tower", TOWER), venue("pier", "Karakoy Pier", PIER)))).getAsInt();
	}

	@Test
	public void D1_startRoute() {
		// Set before the travel page opens so its first distances are taken from the tower: the
		// pier row then shows 431 m.
		locate(TOWER);
		TravelDetailActivity travel = startTravel();
		assertTrue(shows(travel.findViewById(R.id.txt_toolbar_route_name), "Old Town"));
		waitFor(() -> shows(travel.findViewById(R.id.ryc_place_list), "431 m"));
		// The server side too: the first of my started routes is this route, flagged started.
		JsonObject started = api(me, "GET", "route/myStartedRoutes/0", null).getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
		assertEquals(routeId, started.get("id").getAsInt());
		assertTrue(started.get("started").getAsBoolean());
	}

	@Test
	public void D2_followTravel() {
		// The travel is started through the server, not the UI, so the page only has to load it.
		int travelId = travel(me);
		SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Backdates the start to 2 h 5 min 30 s ago, in the server's date format and in GMT; the
		// extra 30 s keeps the shown duration at 2 h 5 min even if the test takes some seconds.
		travelField(travelId, "startDate", format.format(new Date(System.currentTimeMillis() - (2 * 60 + 5) * 60000 - 30000)));
		locate(BAZAAR);
		TravelDetailActivity travel = openTravel();
		RecyclerView venues = travel.findViewById(R.id.ryc_place_list);
		waitFor(() -> shows(venues, "1.73 km"));
		assertTrue(shows(row(venues, "Galata Tower"), "1.73 km"));
		assertTrue(shows(row(venues, "Karakoy Pier"), "1.42 km"));
		assertEquals("2", text(travel, R.id.txt_total_venues));
		// No check-ins were made, so 0 of the 2 venues are visited.
		assertEquals("0", text(travel, R.id.txt_visited_venue));
		assertEquals("0 d 2 h 5 min", text(travel, R.id.txt_travel_duration));
	}

	@Test
	public void D3_checkInAtVenues() {
		locate(TOWER);
		TravelDetailActivity travel = startTravel();
		RecyclerView venues = travel.findViewById(R.id.ryc_place_list);
		waitFor(() -> shows(venues, "431 m"));
		// At the tower the check-in is accepted: the reached dialog, the row's Checked-in label
		// and the comment stored under venue id tower are expected.
		checkIn(row(venues, "Galata Tower"), "Great view");
		waitFor(() -> shows(latestDialog().getWindow().getDecorView(), "You've reached the venue!"));
		waitFor(() -> shows(row(venues, "Galata Tower"), "Checked-in"));
		assertEquals("1", text(travel, R.id.txt_visited_venue));
		assertEquals("Great view", travelCheckIns(travelId()).get("tower").get("comment").getAsString());

		// A check-in at the last venue, even with an empty comment, completes the route; the
		// dialog's confirm button leads to CompletedTravelDetailActivity.
		checkIn(row(venues, "Karakoy Pier"), "");
		waitFor(() -> shows(latestDialog().getWindow().getDecorView(), "You've completed the route!"));
		waitFor(() -> text(travel, R.id.txt_visited_venue).equals("2"));
		latestDialog().findViewById(R.id.btn_confirm).performClick();
		Activity completed = awaitActivity();
		assertTrue(completed instanceof CompletedTravelDetailActivity);
		waitFor(() -> shows(completed.findViewById(R.id.ryc_place_list), "Karakoy Pier"));
		assertTrue(shows(completed.findViewById(R.id.ryc_place_list), "Great view"));
		// The server marks the end of the travel by setting finishDate.
		assertNotNull(travelField(travelId(), "finishDate"));
	}

	@Test
	public void D4_directionsToVenue() {
		// Registers a launcher activity in the Google Maps package, so the package manager reports
		// the maps app as installed and launchable.
		ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, launcher);
		locate(BAZAAR);
		TravelDetailActivity travel = startTravel();
		RecyclerView venues = travel.findViewById(R.id.ryc_place_list);
		waitFor(() -> shows(venues, "Karakoy Pier"));
		row(venues, "Karakoy Pier").findViewById(R.id.img_direction).performClick();
		Intent navigation = shadowOf(travel).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		// The navigation URI carries the pier's coordinates with six decimals.
		assertEquals("google.navigation:q=41.022000,28.976000", navigation.getDataString());
		// Tapping directions also records, on the server, a start for that venue keyed by its
		// venue id.
		waitFor(() -> ((Map<?, ?>) travelField(travelId(), "venueStarts")).containsKey("pier"));
	}

	@Test
	public void D5_addVenuePhotos() throws IOException {
		// Three JPEGs in a Trip folder under DCIM in the app's external files dir; DevicePhotos is
		// rooted at DCIM, so Trip shows as an album.
		File trip = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Trip");
		trip.mkdirs();
		for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
			Files.write(new File(trip, name).toPath(), jpeg());
		}
		// Registers DevicePhotos for MediaStore.AUTHORITY, so the gallery's MediaStore queries are
		// answered from these files.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DevicePhotos(trip.getParentFile()));
		TravelDetailActivity travel = startTravel();
		RecyclerView venues = travel.findViewById(R.id.ryc_place_list);
		waitFor(() -> shows(venues, "Galata Tower"));

		row(venues, "Galata Tower").findViewById(R.id.img_add_photo).performClick();
		// choose() picks from the source list dialog; allow() then answers the storage permission
		// request the app made.
		choose("Gallery");
		allow(travel, Manifest.permission.READ_EXTERNAL_STORAGE);
		Dialog gallery = latestDialog();
		View albums = gallery.findViewById(R.id.album_recyclerView);
		waitFor(() -> shows(albums, "Trip"));
		row((RecyclerView) albums, "Trip").performClick();
		RecyclerView grid = gallery.findViewById(R.id.items_recyclerView);
		waitFor(() -> grid.getChildCount() == 3);
		// Selects the first and the third image of the grid; the title counts the selection.
		grid.getChildAt(0).findViewById(R.id.row_checkbox).performClick();
		grid.getChildAt(2).findViewById(R.id.row_checkbox).performClick();
		assertEquals("2 selected", ((TextView) gallery.findViewById(R.id.topmenu_title)).getText().toString());
		gallery.findViewById(R.id.ly_next).performClick();
		RecyclerView selected = gallery.findViewById(R.id.ryc_selected_photos);
		// After Next the chosen photos are listed; the first one's edit dialog sets a title and
		// tag before the upload.
		waitFor(() -> selected.isShown() && selected.getChildCount() == 2);
		selected.getChildAt(0).findViewById(R.id.img_edit).performClick();
		Dialog edit = latestDialog();
		((EditText) edit.findViewById(R.id.et_photo_title)).setText("Sunset");
		((EditText) edit.findViewById(R.id.et_tag)).setText("sky");
		edit.findViewById(R.id.btn_save).performClick();
		gallery.findViewById(R.id.ly_upload).performClick();
		// Both photos reach the server and the gallery closes.
		waitFor(() -> StubServer.store().photos.size() == 2);
		assertFalse(gallery.isShowing());
		Store.Photo sunset = StubServer.store().photos.stream().filter(p -> "Sunset".equals(p.title)).findFirst().get();
		// The stored tags are the venue's title followed by the typed tag, comma-separated.
		assertEquals("Galata Tower,sky", photoMeta(sunset).get("tags").getAsString());
		assertEquals("tower", photoMeta(sunset).get("venueId").getAsString());

		row(venues, "Galata Tower").findViewById(R.id.img_add_photo).performClick();
		choose("Camera");
		allow(travel, Manifest.permission.CAMERA);
		// The camera path: the app starts ACTION_IMAGE_CAPTURE for a result, and a 40x30 bitmap in
		// the data extra is handed back as the photo.
		Intent camera = shadowOf(travel).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(travel).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// The upload dialog for the captured photo is a new dialog, not the gallery.
		waitFor(() -> latestDialog() != gallery && latestDialog().isShowing());
		latestDialog().findViewById(R.id.ly_upload).performClick();
		waitFor(() -> StubServer.store().photos.size() == 3);
	}

	@Test
	public void D6_travelMap() {
		TravelDetailActivity travel = startTravel();
		waitFor(() -> shows(travel.findViewById(R.id.ryc_place_list), "Karakoy Pier"));
		travel.findViewById(R.id.img_location).performClick();
		// The test treats the map view's presence as the map being open and its absence as closed.
		waitFor(() -> travel.findViewById(R.id.map) != null);
		MapboxMap[] map = new MapboxMap[1];
		((MapView) travel.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
		assertEquals(Arrays.asList("Galata Tower", "Karakoy Pier"), map[0].getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList()));
		// The camera centres between the two venues: the mean of 41.0256 and 41.0220 is 41.0238.
		assertEquals((TOWER[0] + PIER[0]) / 2, map[0].getCameraPosition().target.getLatitude(), 1e-6);
		// Back closes the map, not the travel page.
		travel.onBackPressed();
		waitFor(() -> travel.findViewById(R.id.map) == null);
		assertFalse(travel.isFinishing());
	}

	@Test
	public void D7_cancelTravel() {
		int travelId = travel(me);
		TravelDetailActivity travel = openTravel();
		// The travels list of the main screen, loaded by openTravel(); it must lose the cancelled
		// travel.
		RecyclerView travels = main.findViewById(R.id.ryc_continuing_route_list);
		waitFor(() -> shows(travel.findViewById(R.id.ryc_place_list), "Karakoy Pier"));
		menuItem(travel.findViewById(R.id.img_menu), "Cancel travel");
		AlertDialog confirm = (AlertDialog) latestDialog();
		assertTrue(shows(confirm.getWindow().getDecorView(), "Are you sure you want to cancel this travel?"));
		// Confirming cancels: the page finishes, the travel leaves the list and the server marks
		// it deleted.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(travel::isFinishing);
		waitFor(() -> !shows(travels, "Old Town"));
		waitFor(() -> (Boolean) travelField(travelId, "deleted"));
	}

	@Test
	public void D8_completedTravels() {
		// Check-ins at both venues through the server complete the travel; tab 2 of the routes tab
		// lists completed travels.
		travel(me, "tower", "Nice view", "pier", "");
		((TabLayout) routesTab().findViewById(R.id.tab_routes)).getTabAt(2).select();
		RecyclerView completed = main.findViewById(R.id.ryc_completed_route_list);
		waitFor(() -> shows(completed, "Old Town"));
		row(completed, "Old Town").findViewById(R.id.ly_route).performClick();
		Activity detail = awaitActivity();
		waitFor(() -> shows(detail.findViewById(R.id.ryc_place_list), "Nice view"));
		assertTrue(shows(detail.findViewById(R.id.ryc_place_list), "Karakoy Pier"));
		assertEquals("2", text(detail, R.id.txt_total_venues));

		// ada travels the route too, checking in only at the pier; her travels are then opened
		// from her profile.
		travel(ada, "pier", "Windy");
		NavigationUtil.goAnotherUserNotification(main, ada.id);
		Activity profile = awaitActivity();
		waitFor(() -> shows(profile.getWindow().getDecorView(), "Ada Lovelace"));
		profile.findViewById(R.id.img_travel).performClick();
		AnotherUserTravelActivity travels = (AnotherUserTravelActivity) awaitActivity();
		waitFor(() -> shows(travels.getWindow().getDecorView(), "Old Town"));
		RecyclerView list = travels.findViewById(R.id.ryc_continuing_route_list);
		row(list, "Old Town").findViewById(R.id.ly_route).performClick();
		Activity theirs = awaitActivity();
		RecyclerView venues = theirs.findViewById(R.id.ryc_place_list);
		waitFor(() -> shows(venues, "Windy"));
		// Another user's travel lists the venue she checked in at, with its comment, but not the
		// one she skipped.
		assertFalse(shows(venues, "Galata Tower"));
		theirs.findViewById(R.id.img_location).performClick();
		waitFor(() -> theirs.findViewById(R.id.map) != null);
	}

	@Test
	public void D9_travelPhotoGallery() throws IOException {
		int travelId = travel(me);
		for (String title : new String[]{"One", "Two", "Three"}) {
			// Three photos at the tower; the row is expected to show a +1 label, whose parent is
			// the tap target opening the gallery.
			upload(me, travelId, "tower", title);
		}
		RecyclerView venues = openTravel().findViewById(R.id.ryc_place_list);
		waitFor(() -> shows(venues, "+1"));
		View more = (View) find(row(venues, "Galata Tower"), "+1").getParent();
		more.performClick();
		TravelPhotoGalleryActivity gallery = (TravelPhotoGalleryActivity) awaitActivity();
		RecyclerView grid = gallery.findViewById(R.id.ryc_photo_list);
		// Waits for both the adapter and the laid-out rows to reach three.
		waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
	}

	/** My venue photo in the feed: its detail, a like, who liked it, and deleting it. */
	@Test
	public void D10_photoDetailFromFeed() throws IOException {
		upload(me, travel(me), "tower", "Dome");
		Store.Photo dome = StubServer.store().photos.get(0);
		// ada likes the photo before the launch, so the detail opens at 1 likes.
		api(ada, "POST", "image/like", Store.obj("photoId", dome.id, "like", true));
		// A second launch from the splash gives a fresh main screen whose feed includes the photo
		// activity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		RecyclerView feed = awaitActivity().findViewById(R.id.ryc_home_activities);
		waitFor(() -> shows(feed, "me added a photo while travelling Old Town"));
		row(feed, "me added a photo while travelling Old Town").findViewById(R.id.layout_avatar).performClick();
		Dialog detail = latestDialog();
		waitFor(() -> shows(detail.getWindow().getDecorView(), "1 likes"));
		assertTrue(shows(detail.getWindow().getDecorView(), "Dome"));
		detail.findViewById(R.id.img_like).performClick();
		// The count rises at once on the tap, before the server has the like; the server record is
		// checked after.
		assertTrue(shows(detail.getWindow().getDecorView(), "2 likes"));
		waitFor(() -> dome.likes.contains(me.id));

		// The like count opens the list of likers, which holds both users.
		detail.findViewById(R.id.txt_like_count).performClick();
		FollowActivity likers = (FollowActivity) awaitActivity();
		waitFor(() -> shows(likers.findViewById(R.id.ryc_follow_list), "Ada Lovelace"));
		assertTrue(texts(likers.findViewById(R.id.ryc_follow_list)).contains("me"));

		// Deleting from the detail removes the photo on the server and closes the dialog.
		menuItem(detail.findViewById(R.id.img_menu), "Delete photo");
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> StubServer.store().photos.isEmpty());
		assertFalse(detail.isShowing());
	}

	/** The photos of a venue of my travel, paged through: a like, who liked it, and deleting it. */
	@Test
	public void D10_photoPagerOfVenue() throws IOException {
		int travelId = travel(me);
		upload(me, travelId, "tower", "Dome");
		upload(me, travelId, "tower", "Stairs");
		Store.Photo dome = StubServer.store().photos.get(0);
		RecyclerView venues = openTravel().findViewById(R.id.ryc_place_list);
		// Taps the second thumbnail of the photos container, Dome's, only once it has a click
		// listener.
		waitFor(() -> shows(venues, "Galata Tower") && ((ViewGroup) row(venues, "Galata Tower").findViewById(R.id.photos_container)).getChildAt(1).hasOnClickListeners());
		((ViewGroup) row(venues, "Galata Tower").findViewById(R.id.photos_container)).getChildAt(1).performClick();
		Dialog pager = latestDialog();
		waitFor(() -> shows(pager.getWindow().getDecorView(), "Dome"));
		ViewPager pages = pager.findViewById(R.id.container);
		// child() climbs from the title's TextView to the pager page holding it, so like and menu
		// act on Dome's page.
		View page = child(pages, find(pages, "Dome"));
		page.findViewById(R.id.img_like).performClick();
		waitFor(() -> dome.likes.contains(me.id));
		assertTrue(shows(page, "1 likes"));
		page.findViewById(R.id.txt_like_count).performClick();
		FollowActivity likers = (FollowActivity) awaitActivity();
		waitFor(() -> texts(likers.findViewById(R.id.ryc_follow_list)).contains("me"));

		menuItem(page.findViewById(R.id.img_menu), "Delete photo");
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only Stairs is left, on the server and in the pager.
		waitFor(() -> StubServer.store().photos.size() == 1 && !StubServer.store().photos.contains(dome));
		assertTrue(shows(pages, "Stairs"));
		assertFalse(shows(pages, "Dome"));
	}

	/** A travel cancelled elsewhere (704), or not the user's as a link in another user's activities opens it (703): the page says so and closes. */
	@Test
	public void travelPage_cancelledOrUnknownTravelSaysSoAndCloses() {
		int travelId = travel(me);
		RecyclerView travels = travelsTab();
		// The travel is deleted through the server after the list has loaded, so the list still
		// offers it.
		api(me, "GET", "route/deleteTravel/" + travelId, null);
		row(travels, "Old Town").findViewById(R.id.ly_route).performClick();
		// firstVisit handles the tutorial first; closesWith then taps the message's button and
		// waits for the page to finish.
		closesWith(firstVisit(awaitActivity()), "This travel has been deleted.");

		int hers = travel(ada);
		// Opens ada's travel page directly as me, with the route id, her travel id and her
		// travel's start date as the server keeps it.
		NavigationUtil.goTravelPage(main, null, ada.id, "Old Town", String.valueOf(routeId), String.valueOf(hers), 0, 0, 0, (String) travelField(hers, "startDate"));
		closesWith(awaitActivity(), "This travel could not be found.");
	}

	/** Too far from the venue, 1.7 km or 1000 km away: a warning and no check-in. At the venue, a check-in the server refuses (travel cancelled meanwhile) is undone. */
	@Test
	public void checkIn_tooFarWarnsAndRefusedCheckInIsUndone() {
		// Location allowed before: the page restarts its location updates when the user comes back to it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locate(BAZAAR);
		TravelDetailActivity travel = startTravel();
		RecyclerView venues = travel.findViewById(R.id.ryc_place_list);
		waitFor(() -> shows(venues, "1.73 km"));
		// From the bazaar the tower is 1.73 km away, so the check-in is refused with a warning.
		checkInWarnedTooFar(venues);

		// About 1000 km north of the tower, back in the app: still too far.
		backAt(travel, new double[]{TOWER[0] + 8.996, TOWER[1]});
		// 8.996 degrees of latitude at about 111.2 km per degree puts the device 1000.31 km from
		// the tower.
		waitFor(() -> shows(row(venues, "Galata Tower"), "1000.31 km"));
		checkInWarnedTooFar(venues);

		// Walked to the tower, back in the app.
		backAt(travel, TOWER);
		waitFor(() -> shows(venues, "431 m"));
		// The travel is deleted on the server while the page still shows it, so the coming
		// check-in is refused.
		api(me, "GET", "route/deleteTravel/" + travelId(), null);
		checkIn(row(venues, "Galata Tower"), "Here");
		waitFor(() -> shows(latestDialog().getWindow().getDecorView(), "You've reached the venue!"));
		// After the refusal the visited count returns to 0 and the row to Check-in, and nothing is
		// stored on the server.
		waitFor(() -> text(travel, R.id.txt_visited_venue).equals("0"));
		waitFor(() -> shows(row(venues, "Galata Tower"), "Check-in"));
		assertTrue(travelCheckIns(travelId()).isEmpty());
	}

	/** A like of a photo deleted meanwhile is taken back; a venue photo upload the server refuses (travel cancelled meanwhile) ends with a toast. */
	@Test
	public void photos_likeOfDeletedPhotoTakenBackAndRefusedUploadToasts() throws IOException {
		int travelId = travel(me);
		upload(me, travelId, "tower", "Dome");
		RecyclerView venues = openTravel().findViewById(R.id.ryc_place_list);
		waitFor(() -> shows(venues, "Galata Tower") && ((ViewGroup) row(venues, "Galata Tower").findViewById(R.id.photos_container)).getChildAt(0).hasOnClickListeners());
		((ViewGroup) row(venues, "Galata Tower").findViewById(R.id.photos_container)).getChildAt(0).performClick();
		Dialog pager = latestDialog();
		waitFor(() -> shows(pager.getWindow().getDecorView(), "0 likes"));
		// The photo is deleted on the server while its pager is open, so the like is refused.
		api(me, "GET", "route/deleteImage/" + StubServer.store().photos.get(0).id, null);
		pager.findViewById(R.id.img_like).performClick();
		// The like shows at once, then is taken back to 0 likes.
		assertTrue(shows(pager.getWindow().getDecorView(), "1 likes"));
		waitFor(() -> shows(pager.getWindow().getDecorView(), "0 likes"));
		pager.findViewById(R.id.img_button_back).performClick();

		api(me, "GET", "route/deleteTravel/" + travelId, null);
		row(venues, "Galata Tower").findViewById(R.id.img_add_photo).performClick();
		choose("Camera");
		// The venue list's context is the travel page opened above.
		TravelDetailActivity travel = (TravelDetailActivity) venues.getContext();
		allow(travel, Manifest.permission.CAMERA);
		Intent camera = shadowOf(travel).getNextStartedActivityForResult().intent;
		shadowOf(travel).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		waitFor(() -> latestDialog() != pager && latestDialog().isShowing());
		latestDialog().findViewById(R.id.ly_upload).performClick();
		// With the travel deleted the upload is refused, the failure shows as a toast, and no
		// photo is stored.
		waitFor(() -> "The route image could not be uploaded.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.store().photos.isEmpty());
	}

	// HELPERS

	/** A check-in on the tower's row brings a new too-far warning, which its button closes, and no check-in on the server. */
	private static void checkInWarnedTooFar(RecyclerView venues) {
		// Remembers the last dialog so the wait needs a new one; a warning left from an earlier
		// call would otherwise pass the check at once.
		Dialog before = latestDialog();
		row(venues, "Galata Tower").findViewById(R.id.img_check_in).performClick();
		waitFor(() -> latestDialog() != before && latestDialog().isShowing() && shows(latestDialog().getWindow().getDecorView(), "You need to get closer to the venue to check in."));
		// button1 is the positive button of a framework alert dialog.
		latestDialog().findViewById(android.R.id.button1).performClick();
		assertTrue(travelCheckIns(travelId()).isEmpty());
	}

	/** The device is at the place when the user comes back to the page. */
	private static void backAt(Activity page, double[] latLng) {
		locate(latLng);
		// Pausing and resuming through the instrumentation runs the page's own onPause and
		// onResume, as a user leaving and returning would.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
	}

	/** The travel page shows the message; its button closes the page. */
	private static void closesWith(Activity travel, String message) {
		waitFor(() -> latestDialog().isShowing() && shows(latestDialog().getWindow().getDecorView(), message));
		latestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(travel::isFinishing);
	}

	/** Opens the route's detail page and taps its start button: the travel page that the app opens, first-time tutorial closed. */
	private TravelDetailActivity startTravel() {
		// Opens ada's route detail from the main screen and waits until its venues load before
		// tapping start.
		NavigationUtil.goRouteDetail(main, String.valueOf(routeId));
		Activity detail = awaitActivity();
		waitFor(() -> shows(detail.getWindow().getDecorView(), "Galata Tower"));
		detail.findViewById(R.id.btn_start).performClick();
		// The activity after start is the travel page; firstVisit handles its tutorial and
		// location request.
		return firstVisit(awaitActivity());
	}

	/** Taps the travel in the travels tab: the travel page that the app opens, first-time tutorial closed. */
	private TravelDetailActivity openTravel() {
		// The travel must be listed in the travels tab, which travelsTab() waits for.
		row(travelsTab(), "Old Town").findViewById(R.id.ly_route).performClick();
		return firstVisit(awaitActivity());
	}

	/** The first travel page: the user closes its tutorial, then allows the location if the app asks for it. */
	private static TravelDetailActivity firstVisit(Activity travel) {
		Dialog tutorial = latestDialog();
		// Only the started-route tutorial is closed; any other dialog is left as it is.
		if (tutorial != null && tutorial.isShowing() && tutorial.findViewById(R.id.tutorial_started_route) != null) {
			tutorial.findViewById(R.id.popup).performClick();
			waitFor(() -> !tutorial.isShowing());
		}
		// Any pending permission request is taken as the location one; allow() asserts that it
		// includes ACCESS_FINE_LOCATION.
		if (shadowOf(travel).getLastRequestedPermission() != null) {
			allow(travel, Manifest.permission.ACCESS_FINE_LOCATION);
		}
		return (TravelDetailActivity) travel;
	}

	/** The app asked for the permission last; the user allows it. */
	private static void allow(Activity activity, String permission) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertTrue(Arrays.asList(request.requestedPermissions).contains(permission));
		// Grants every permission of the request, not only the one checked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		// A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
		// permission is reported granted.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
		waitFor(() -> true);
	}

	private View routesTab() {
		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(2).select();
		waitFor(() -> main.findViewById(R.id.vp_routes) != null && ((ViewGroup) main.findViewById(R.id.vp_routes)).getChildCount() == 3);
		// The root of the tab strip's window, from which the tabs inside the routes pager are
		// found.
		return main.findViewById(R.id.tab_routes).getRootView();
	}

	/** The routes tab of the bottom menu, then its travels tab: the list of started travels, loaded. */
	private RecyclerView travelsTab() {
		((TabLayout) routesTab().findViewById(R.id.tab_routes)).getTabAt(1).select();
		// Tab 1 of the routes tab lists started travels; it must show Old Town before it is
		// returned.
		RecyclerView travels = main.findViewById(R.id.ryc_continuing_route_list);
		waitFor(() -> shows(travels, "Old Town"));
		return travels;
	}

	/** Taps the check-in button of the venue's row and saves the check-in dialog with the comment. */
	private void checkIn(View row, String comment) {
		row.findViewById(R.id.img_check_in).performClick();
		// Waits for the dialog that has a comment field, so only the check-in dialog itself
		// counts.
		waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.et_comment) != null && latestDialog().isShowing());
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.et_comment)).setText(comment);
		dialog.findViewById(R.id.btn_save).performClick();
	}

	/** Taps the menu button, then the item of its popup menu. */
	private static void menuItem(View button, String item) {
		button.performClick();
		// The menu is the content view of the latest popup window, expected to be a ListView.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		waitFor(() -> menu.getChildCount() > 0);
		// child() turns the matched TextView into its row of the list.
		View row = child(menu, find(menu, item));
		// The row's child index is passed as its position and 0 as its id.
		menu.performItemClick(row, menu.indexOfChild(row), 0);
		waitFor(() -> true);
	}

	/** Picks the item with this text in the list dialog shown last. */
	private static void choose(String item) {
		// The source chooser is an AlertDialog whose items are compared by their string form.
		ListView list = ((AlertDialog) latestDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
				// getChildAt(i) serves as the row for position i, so the item must be on screen;
				// every matching item is clicked.
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		waitFor(() -> true);
	}

	/** Starts a travel of the route as the user, checking in at the venues (id, comment) through the server. */
	private int travel(Store.User user, String... checkIns) {
		// Starts the travel through the server as this user; checkIns come as venue id and comment
		// pairs, so an odd count throws when the last comment is read.
		int travelId = api(user, "GET", "route/startRoute/" + routeId, null).getAsInt();
		for (int i = 0; i < checkIns.length; i += 2) {
			api(user, "POST", "venue/check-in", Store.obj("travelId", travelId, "routeId", routeId, "venueId", checkIns[i], "comment", checkIns[i + 1]));
		}
		return travelId;
	}

	/** The row of the list that shows the text. */
	private static View row(RecyclerView list, String text) {
		// Only laid-out children are searched, so a row scrolled out of view isn't found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		// The failure message lists every text in the list.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	private static View find(View view, String text) {
		// Depth-first, parent before children: the first TextView whose characters equal the
		// string exactly wins; null if none does.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The child of the group that holds the view. */
	private static View child(ViewGroup group, View view) {
		// Climbs view's parents to the one whose parent is group; view must lie inside group.
		return view.getParent() == group ? view : child(group, (View) view.getParent());
	}

	private static String text(Activity activity, int id) {
		// The id must name a TextView in the activity.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Where the device is, as the location stand-in hands it on. */
	private static void locate(double[] latLng) {
		// Setting the fix again replaces the earlier one for the GPS provider.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latLng[0]);
		location.setLongitude(latLng[1]);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	private static JsonObject venue(String id, String title, double[] latLng) {
		// The venue as the route/save request takes it; the address is the title plus " street".
		return Store.obj("venueId", id, "title", title, "address", title + " street", "latitude", latLng[0], "longitude", latLng[1]);
	}

	// THE SERVER

	/** The only travel on the server. */
	private static int travelId() {
		// First key of the server's travels map; tests with more than one travel pass the id
		// instead.
		return (Integer) travels().keySet().iterator().next();
	}

	private static Map<?, ?> travels() {
		// The store's travels state, requested with a LinkedHashMap supplier.
		return StubServer.store().state("travels", LinkedHashMap::new);
	}

	/** A field of a travel as the server keeps it; with a value, sets it. */
	private static Object travelField(int travelId, String name, Object... value) {
		try {
			// Reads the declared field of the server's travel object by reflection; a missing
			// field fails as an AssertionError.
			Object travel = travels().get(travelId);
			Field field = travel.getClass().getDeclaredField(name);
			field.setAccessible(true);
			// Only the first given value is set; the field is read back and returned either way.
			if (value.length > 0) {
				field.set(travel, value[0]);
			}
			return field.get(travel);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, JsonObject> travelCheckIns(int travelId) {
		// Check-ins keyed by venue id, each a JSON object whose comment the tests read.
		return (Map<String, JsonObject>) travelField(travelId, "checkIns");
	}

	private static JsonObject photoMeta(Store.Photo photo) {
		// Metadata the server stored with each photo, keyed by photo id; null for a photo without
		// any.
		return StubServer.store().<Map<Integer, JsonObject>>state("photoMeta", HashMap::new).get(photo.id);
	}

	private static byte[] jpeg() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black 64x48 RGB image encoded as JPEG, real image bytes for the uploads and the
		// gallery.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** A venue photo of the travel, uploaded as the app's upload does. */
	private static void upload(Store.User as, int travelId, String venueId, String title) throws IOException {
		// Posts to upload/venueImage through the inherited upload helper, with the travel and
		// venue ids, the title and the fixed tag old.
		upload(as, "upload/venueImage", jpeg(), "travelId", String.valueOf(travelId), "venueId", venueId, "title", title, "tags", "old");
	}


	/**
	 * The device's photos as MediaStore gives them to the gallery: each folder under root is an album
	 * (its newest image first), and the files query lists an album's images with "limit=offset,count".
	 */
	public static class DevicePhotos extends ContentProvider {

		/**
		 * The folder whose subfolders are the albums.
		 */
		private final File root;

		DevicePhotos(File root) {
			this.root = root;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor has just the requested columns, in the order asked.
			MatrixCursor cursor = new MatrixCursor(projection);
			List<File> files = new ArrayList<>();
			for (File album : root.listFiles()) {
				File[] images = album.listFiles();
				// Sorts each album's files by name, descending, so c.jpg comes before a.jpg.
				Arrays.sort(images, (a, b) -> b.getName().compareTo(a.getName()));
				// A uri path holding images is the album query: one row per album, its first file
				// after the sort.
				if (uri.getPath().contains("images")) {
					files.add(images[0]);
				} else if (args[0].contains("/" + album.getName() + "/")) {
					String[] limit = uri.getQueryParameter("limit").split(",");
					int from = Integer.parseInt(limit[0]);
					files.addAll(Arrays.asList(images).subList(Math.min(from, images.length), Math.min(images.length, from + Integer.parseInt(limit[1]))));
				}
			}
			for (File file : files) {
				Map<String, Object> row = new HashMap<>();
				// The id is the file name's hash; a requested column outside this map comes back
				// null.
				row.put(MediaStore.MediaColumns._ID, file.getName().hashCode());
				row.put(MediaStore.MediaColumns.DATA, file.getPath());
				row.put(MediaStore.MediaColumns.TITLE, file.getName());
				row.put(MediaStore.MediaColumns.SIZE, file.length());
				row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
				row.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
				// Values are taken in projection order to match the cursor's columns.
				cursor.addRow(Arrays.stream(projection).map(row::get).toArray());
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Nothing to set up; the provider answers queries and ignores writes.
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
}
