/*
 * Drives the app's route screens against the stub server, end to end. Before each test,
 * freshServer resets the server, signs "me" in on the device, and has ada own three routes built
 * from seed venues. Each test taps through the real activities using the chained helpers openMain,
 * explore, openOldCity, detail and row, then checks the outcome on screen and through routeAs or
 * api calls made as either user. awaitActivity, and so detail and emptyList, claims the next
 * activity the app started, so each must follow exactly one click that starts one. nearSultanahmet
 * must run before explore for the nearby list to fill.
 */
package com.melvolin.celebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.ui.activities.AnotherUserActivity;
import com.melvolin.celebi.ui.activities.CategoryDetailActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.RouteDetailActivity;
import com.melvolin.celebi.ui.activities.SplashActivity;
import com.melvolin.celebi.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs C1-C7: explore, category detail, country grid, route detail, favourites, rating, route comments. */
public class RouteJobsTest extends JobTest {

	/**
	 * Reassigned before every test: "me" is the user signed in on the device, and ada exists only
	 * on the server and owns every route.
	 */
	private Store.User me, ada;
	/**
	 * Route ids returned by route/save, later used in paths such as route/{id}/EN and in the
	 * routeId form field.
	 */
	private int oldCity, bazaar, paris;

	@Before
	public void freshServer() {
		// Every count asserted later, such as favouriteCount or totalCommentCount, therefore comes
		// only from this test's own actions.
		StubServer.reset();
		// The flag on App is cleared so a value left by an earlier test does not carry over; the
		// location test clears it again before reopening explore.
		App.setIsLocationDialogOpened(false);
		me = signIn("me@example.com", "me", "secret1");
		ada = StubServer.store().createUser("ada@example.com", "ada", "Ada Lovelace", "secret1");
		// Type 1 is what the page shows as "Culture and History". Turkey gets two routes (this and
		// bazaar), and Art and Museums gets one (paris), as C1 asserts.
		oldCity = route(ada, "Old city walk", 1, "Hagia Sophia", "Sultan Ahmed Mosque", "Topkapı Palace");
		bazaar = route(ada, "Bazaar bites", 2, "Grand Bazaar", "Galata Tower");
		paris = route(ada, "Paris museums", 6, "Louvre Museum", "Musée d'Orsay");
	}

	@Test
	public void C1_exploreShowsTypesCountriesNewsAndNearbyRoutes() {
		// Permission and a fix must be in place before explore opens, or the nearby list shows the
		// permission layout instead of routes.
		nearSultanahmet();
		View explore = explore();
		RecyclerView types = explore.findViewById(R.id.ryc_type_list), countries = explore.findViewById(R.id.ryc_country_list);
		View news = explore.findViewById(R.id.vp_last_routes);
		// The lists load separately, so the wait polls until all four have content before any
		// count is read.
		waitFor(() -> shows(types, "Shopping") && shows(countries, "France") && shows(news, "Food trails")
				&& shows(explore.findViewById(R.id.ryc_nearby_route_list), "Old city walk"));
		assertEquals(6, types.getAdapter().getItemCount());
		assertEquals("1", ((TextView) row(types, "Art and Museums").findViewById(R.id.txt_route_count)).getText().toString());
		assertEquals(2, countries.getAdapter().getItemCount());
		// Turkey counts oldCity and bazaar, giving "2 routes".
		assertTrue(texts(row(countries, "Turkey")).contains("2 routes"));
		assertTrue(texts(news).containsAll(Arrays.asList("Editors' picks", "2 routes", "Weekend getaways", "0 routes")));
		// This link appears only when routes were found nearby; with a Sydney fix the location
		// test sees it hidden.
		assertTrue(explore.findViewById(R.id.txt_show_nearby).isShown());
		assertTrue(shows(explore.findViewById(R.id.ryc_nearby_route_list), "Bazaar bites"));
		// A second MainActivity must load the nearby routes again by itself and not rely on the
		// first one's state.
		View again = explore();
		waitFor(() -> shows(again.findViewById(R.id.ryc_nearby_route_list), "Old city walk"));
	}

	@Test
	public void C2_categoryDetailListsTheRoutesOfATypeCountryNewsAndNearby() {
		nearSultanahmet();
		View explore = explore();
		RecyclerView types = explore.findViewById(R.id.ryc_type_list), countries = explore.findViewById(R.id.ryc_country_list);
		ViewGroup news = explore.findViewById(R.id.vp_last_routes);
		waitFor(() -> shows(types, "Art and Museums") && shows(countries, "Turkey") && shows(news, "Editors' picks")
				&& explore.findViewById(R.id.txt_show_nearby).isShown());
		// Each click starts one CategoryDetailActivity, which the following detail call claims, so
		// clicks and checks must alternate in this order.
		row(types, "Art and Museums").performClick();
		assertTrue(texts(detail("Art and Museums", "Paris museums").findViewById(R.id.ly_title)).contains("1 routes"));
		row(countries, "Turkey").performClick();
		detail("Turkey", "Bazaar bites", "Old city walk");
		// Editors' picks rows in the pager take the click on their background image, not on the
		// row itself.
		row(news, "Editors' picks").findViewById(R.id.img_category_bg).performClick();
		detail("Editors' picks", "Paris museums", "Old city walk");
		explore.findViewById(R.id.txt_show_nearby).performClick();
		// Paris is not near Sultanahmet, so only the two Istanbul routes are listed.
		detail("Nearby routes", "Old city walk", "Bazaar bites");
	}

	@Test
	public void C3_countryGridOpensTheRoutesOfACountry() {
		View explore = explore();
		waitFor(() -> explore.findViewById(R.id.txt_more).isShown());
		explore.findViewById(R.id.txt_more).performClick();
		Activity grid = awaitActivity();
		RecyclerView countries = grid.findViewById(R.id.ryc_country_list);
		waitFor(() -> shows(countries, "France"));
		// The grid lists every seed country, including those with no routes, so its size matches
		// the seed list.
		assertEquals(StubServer.store().seed("countries").size(), countries.getAdapter().getItemCount());
		// row only scans the children the RecyclerView has bound, so the grid is scrolled to its
		// end until the Australia row exists.
		countries.scrollToPosition(countries.getAdapter().getItemCount() - 1);
		waitFor(() -> shows(countries, "Australia"));
		assertTrue(texts(row(countries, "Australia")).contains("0 routes"));
		// After scrolling, France is no longer a bound child, so the grid goes back to the top
		// before row can find it.
		countries.scrollToPosition(0);
		waitFor(() -> shows(countries, "France"));
		row(countries, "France").performClick();
		detail("France", "Paris museums");
	}

	@Test
	public void C4_routeDetailShowsTheRouteInEachLanguageWithItsMap() {
		// Adds a Turkish title and description to oldCity, so the TR flag has text to switch to.
		api(ada, "POST", "route/updateRouteWithoutVenues", Store.obj("id", oldCity, "languageCode", "TR", "title", "Eski şehir turu", "description", "Bir günde").toString());
		upload(ada, oldCity);
		upload(ada, oldCity);
		Activity detail = openOldCity();
		View screen = detail.findViewById(R.id.rootLayout);
		// "0 d 4 h 0 min" comes from the 240-minute duration given in route. "Show all 3 venues"
		// sits beside only the first two venues, which is why Topkapı Palace is absent.
		assertTrue(texts(screen).containsAll(Arrays.asList("@ada", "Turkey", "0 d 4 h 0 min", "Culture and History", "Old city walk in a day",
				"Hagia Sophia", "Sultan Ahmed Mosque", "Show all 3 venues", "Go early")));
		assertFalse(shows(screen, "Topkapı Palace"));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.photos_container)).getChildCount());
		assertTrue(detail.findViewById(R.id.ic_en).isShown());
		detail.findViewById(R.id.ic_tr).performClick();
		assertTrue(texts(screen).containsAll(Arrays.asList("Eski şehir turu", "Bir günde")));

		detail.findViewById(R.id.txt_route_owner).performClick();
		// The intent is read straight from the shadow instead of being built into an activity, so
		// the owner's UserEntity extra "User" can be checked.
		Intent owner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AnotherUserActivity.class.getName(), owner.getComponent().getClassName());
		assertEquals(ada.id, ((UserEntity) owner.getSerializableExtra("User")).getId());
		((ViewGroup) detail.findViewById(R.id.ly_route_type)).getChildAt(0).performClick();
		// The first route-type chip opens the category screen for oldCity's type.
		detail("Culture and History", "Old city walk");

		// Shows the map, whose markers arrive through the asynchronous callback.
		detail.findViewById(R.id.img_location).performClick();
		List<Marker> markers = new ArrayList<>();
		waitFor(() -> {
			MapView map = detail.findViewById(R.id.map);
			// The list is cleared on every poll so repeated getMapAsync callbacks do not pile up
			// duplicates past three.
			markers.clear();
			if (map != null) {
				map.getMapAsync(m -> markers.addAll(m.getMarkers()));
			}
			return markers.size() == 3;
		});
		// Markers keep the order of venueList, so the third is the third venue that route was
		// given.
		assertEquals("Topkapı Palace", markers.get(2).getTitle());
	}

	@Test
	public void C5_favouriteARouteOnItsPageAndInAList() {
		Activity detail = openOldCity();
		detail.findViewById(R.id.btn_fav).performClick();
		// "saved" is per viewer, so it is read as me; two taps turn the favourite on and then off.
		waitFor(() -> routeAs(me, oldCity).get("saved").getAsBoolean());
		detail.findViewById(R.id.btn_fav).performClick();
		waitFor(() -> !routeAs(me, oldCity).get("saved").getAsBoolean());

		((ViewGroup) detail.findViewById(R.id.ly_route_type)).getChildAt(0).performClick();
		RecyclerView list = detail("Culture and History", "Old city walk").findViewById(R.id.ryc_route_list);
		// The row's settings icon opens a menu dialog whose save entry depends on the route's
		// saved state.
		row(list, "Old city walk").findViewById(R.id.img_setting).performClick();
		TextView save = latestDialog().findViewById(R.id.txt_save);
		assertEquals("Add to my favourites", save.getText().toString());
		save.performClick();
		// favouriteCount is read as ada, the owner, to confirm that the server counted me's
		// favourite.
		waitFor(() -> routeAs(ada, oldCity).get("favouriteCount").getAsInt() == 1);
		// The row turns saved when the answer reaches the app, a moment after the server counts it.
		waitFor(() -> {
			// Each poll reopens the menu, because the label is set when the dialog opens and an
			// open dialog does not update.
			row(list, "Old city walk").findViewById(R.id.img_setting).performClick();
			return "Remove from my favourites".equals(((TextView) latestDialog().findViewById(R.id.txt_save)).getText().toString());
		});
		latestDialog().findViewById(R.id.txt_save).performClick();
		waitFor(() -> routeAs(ada, oldCity).get("favouriteCount").getAsInt() == 0);
	}

	@Test
	public void C6_rateAndReviewARoute() {
		Activity detail = openOldCity();
		// Tapping the fourth star opens the rating dialog, which now holds the latest dialog.
		detail.findViewById(R.id.star4).performClick();
		Dialog rate = latestDialog();
		((TextView) rate.findViewById(R.id.et_review)).setText("Worth the early start");
		rate.findViewById(R.id.btn_send).performClick();
		// The rating and the review are checked together, since one send records both the point
		// and the comment.
		waitFor(() -> routeAs(me, oldCity).get("pointed").getAsBoolean() && routeAs(me, oldCity).get("totalCommentCount").getAsInt() == 1);
		JsonObject rated = routeAs(ada, oldCity);
		// A single rating of 4 gives an average of exactly 4.0, so the tolerance is zero.
		assertEquals(4.0, rated.get("pointAverage").getAsDouble(), 0);
		assertEquals("Worth the early start", rated.getAsJsonArray("comment").get(0).getAsJsonObject().get("commentText").getAsString());
		waitFor(() -> "Your comment has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		View screen = detail.findViewById(R.id.rootLayout);
		// Once the user has rated, the star bar is hidden and the summary takes its place.
		assertFalse(detail.findViewById(R.id.ly_star).isShown());
		assertTrue(texts(screen).containsAll(Arrays.asList("Based on 1 ratings", "4.0", "Worth the early start", "Show all 1 comments")));
	}

	@Test
	public void C7_readWriteDeleteAndReportRouteComments() {
		// ada's comment exists before the page opens, so the list has one comment from someone
		// other than me.
		api(ada, "POST", "comment/save", Store.obj("routeId", oldCity, "commentText", "Start at the mosque").toString());
		Activity detail = openOldCity();
		detail.findViewById(R.id.txt_comments_count).performClick();
		View dialog = latestDialog().getWindow().getDecorView();
		RecyclerView comments = dialog.findViewById(R.id.ryc_comment_list);
		waitFor(() -> shows(comments, "Start at the mosque"));
		((TextView) dialog.findViewById(R.id.et_comment)).setText("Thanks, noted");
		dialog.findViewById(R.id.txt_send).performClick();
		waitFor(() -> routeAs(ada, oldCity).get("totalCommentCount").getAsInt() == 2);
		// The newest comment comes first, at index 0.
		assertEquals("Thanks, noted", routeAs(ada, oldCity).getAsJsonArray("comment").get(0).getAsJsonObject().get("commentText").getAsString());
		assertTrue(shows(detail.findViewById(R.id.comments_container), "Thanks, noted"));
		latestDialog().dismiss();

		detail.findViewById(R.id.txt_comments_count).performClick();
		View again = latestDialog().getWindow().getDecorView();
		RecyclerView list = again.findViewById(R.id.ryc_comment_list);
		waitFor(() -> shows(list, "Thanks") && shows(list, "Start at the mosque"));
		row(list, "Thanks").performClick();
		assertFalse(again.findViewById(R.id.img_report).isShown());
		again.findViewById(R.id.img_delete).performClick();
		waitFor(() -> routeAs(ada, oldCity).get("totalCommentCount").getAsInt() == 1);
		assertFalse(shows(list, "Thanks"));

		row(list, "Start at the mosque").performClick();
		assertFalse(again.findViewById(R.id.img_delete).isShown());
		again.findViewById(R.id.img_report).performClick();
		View report = latestDialog().getWindow().getDecorView();
		waitFor(() -> shows(report, "Spam"));
		((ViewGroup) report.findViewById(R.id.items_layout)).getChildAt(0).performClick();
		report.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> !StubServer.store().reports.isEmpty());
		JsonObject sent = StubServer.store().reports.get(0);
		assertEquals("routeComment", sent.get("kind").getAsString());
		// The report must name the route and the reporting user, me, not the comment's author.
		assertEquals(oldCity, sent.get("routeId").getAsInt());
		assertEquals(me.id, sent.get("reporterId").getAsInt());
	}

	@Test
	public void aRouteDeletedOrMadePrivateMeanwhileOpensToAMessageAndCloses() {
		// The country list is loaded before the changes, so its rows still show both routes when
		// they are tapped.
		RecyclerView turkey = countryList("Turkey", "Old city walk", "Bazaar bites");
		api(ada, "GET", "route/deleteRoute/" + oldCity, null);
		api(ada, "POST", "route/updateRouteWithoutVenues", Store.obj("id", bazaar, "title", "Bazaar bites", "privateRoute", true).toString());
		row(turkey, "Old city walk").performClick();
		// A deleted route and a now-private one give different messages, both closed from the same
		// confirm button.
		closesWith(awaitActivity(), "This route has been deleted.");
		row(turkey, "Bazaar bites").performClick();
		closesWith(awaitActivity(), "This route could not be found.");
	}

	@Test
	public void emptyCategoriesSayTheyHaveNoRoutes() {
		// With paris private, Art and Museums and France have no visible routes, and the count on
		// the type row drops to "0".
		api(ada, "POST", "route/updateRouteWithoutVenues", Store.obj("id", paris, "title", "Paris museums", "privateRoute", true).toString());
		View explore = explore();
		RecyclerView types = explore.findViewById(R.id.ryc_type_list);
		ViewGroup news = explore.findViewById(R.id.vp_last_routes);
		waitFor(() -> shows(types, "Art and Museums") && shows(news, "Weekend getaways"));
		assertEquals("0", ((TextView) row(types, "Art and Museums").findViewById(R.id.txt_route_count)).getText().toString());
		row(types, "Art and Museums").performClick();
		// Each kind of category has its own empty message, checked through emptyList after each
		// click.
		assertTrue(shows(emptyList(), "There are no routes of this type yet."));
		row(news, "Weekend getaways").findViewById(R.id.img_category_bg).performClick();
		assertTrue(shows(emptyList(), "No routes found."));
		explore.findViewById(R.id.txt_more).performClick();
		RecyclerView countries = awaitActivity().findViewById(R.id.ryc_country_list);
		waitFor(() -> shows(countries, "France"));
		row(countries, "France").performClick();
		assertTrue(shows(emptyList(), "There are no routes in this country yet."));
	}

	@Test
	public void nearbyRoutesNeedLocationPermissionAndAFix() {
		View explore = explore();
		waitFor(() -> shows(explore.findViewById(R.id.ryc_type_list), "Shopping"));
		// Before any permission is granted, explore shows the permission layout instead of nearby
		// routes.
		assertTrue(explore.findViewById(R.id.ly_permission_location).isShown());

		nearSultanahmet();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location sydney = new Location(LocationManager.GPS_PROVIDER);
		sydney.setLatitude(-33.8568);
		sydney.setLongitude(151.2153);
		// Replaces the Sultanahmet fix with a far one; permission and location stay on from
		// nearSultanahmet.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, sydney);
		App.setIsLocationDialogOpened(false);
		View far = explore();
		waitFor(() -> shows(far.findViewById(R.id.ryc_nearby_route_list), "There are no routes near you yet."));
		assertFalse(far.findViewById(R.id.txt_show_nearby).isShown());

		// With location turned off, a new explore shows the disable-location layout.
		shadowOf(manager).setLocationEnabled(false);
		View off = explore();
		waitFor(() -> shows(off.findViewById(R.id.ryc_type_list), "Shopping"));
		assertTrue(off.findViewById(R.id.ly_disable_location).isShown());
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheRequestRepeated() {
		nearSultanahmet();
		MainActivity main = openMain();
		// Tokens expire before the tab opens, so all four lists load only if the app renews the
		// token and repeats each request.
		StubServer.store().expireAccessTokens();
		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(1).select();
		waitFor(() -> shows(main.findViewById(R.id.container), "Old city walk") && shows(main.findViewById(R.id.container), "Editors' picks")
				&& shows(main.findViewById(R.id.container), "Turkey") && shows(main.findViewById(R.id.container), "Shopping"));
		RecyclerView nearby = main.findViewById(R.id.ryc_nearby_route_list);
		row(nearby, "Old city walk").performClick();
		Activity detail = awaitActivity();
		waitFor(() -> detail.findViewById(R.id.rootLayout).isShown());
		// Expired once more, so the favourite request on the route page also goes through renewal.
		StubServer.store().expireAccessTokens();
		detail.findViewById(R.id.btn_fav).performClick();
		waitFor(() -> routeAs(me, oldCity).get("saved").getAsBoolean());
	}

	@Test
	public void aReviewNeedsTextAndACommentNeedsTheRoute() {
		Activity detail = openOldCity();
		detail.findViewById(R.id.star5).performClick();
		// Five stars with no text: a toast appears and the dialog stays open.
		latestDialog().findViewById(R.id.btn_send).performClick();
		assertEquals("Please write a comment.", ShadowToast.getTextOfLatestToast());
		assertTrue(latestDialog().isShowing());
		latestDialog().dismiss();

		detail.findViewById(R.id.btn_add_comment).performClick();
		View dialog = latestDialog().getWindow().getDecorView();
		// The route is deleted after the comment dialog opens, so the send fails on the server.
		api(ada, "GET", "route/deleteRoute/" + oldCity, null);
		((TextView) dialog.findViewById(R.id.et_comment)).setText("Too late");
		dialog.findViewById(R.id.txt_send).performClick();
		waitFor(() -> ShadowToast.showedToast("Your comment could not be sent."));
		// A failed comment must leave no route-comment activity in the store.
		assertTrue(StubServer.store().activities.stream().noneMatch(a -> a.key.equals("ACTIVITY_COMMENT_ROUTE")));
	}

	// HELPERS

	/** Signed in with the tutorials already seen, as a returning user: splash, then the feed. */
	private static MainActivity openMain() {
		// Both preferences mark the tutorials as seen, so the splash leads to MainActivity.
		SharedPrefUtil.setFirstInstall("Tutorial", false);
		SharedPrefUtil.setBoolean("KEY_TUTORIAL4", true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// awaitActivity claims the activity that the splash starts; the assertion fails if it is
		// anything else.
		Activity main = awaitActivity();
		assertTrue(main instanceof MainActivity);
		return (MainActivity) main;
	}

	/** The feed, then the explore tab's screen. */
	private static View explore() {
		MainActivity main = openMain();
		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(1).select();
		// Polls until the explore fragment's views exist, because selecting the tab does not build
		// them at once.
		waitFor(() -> main.findViewById(R.id.ryc_type_list) != null);
		return main.findViewById(R.id.container);
	}

	/** Old city walk's page, opened from its row among the nearby routes on the explore tab. */
	private Activity openOldCity() {
		nearSultanahmet();
		RecyclerView nearby = explore().findViewById(R.id.ryc_nearby_route_list);
		waitFor(() -> shows(nearby, "Old city walk"));
		// The click goes to the ly_route area inside the row, not to the row itself.
		row(nearby, "Old city walk").findViewById(R.id.ly_route).performClick();
		Activity detail = awaitActivity();
		assertTrue(detail instanceof RouteDetailActivity);
		// Waits until the page's root layout is shown before its texts are checked.
		waitFor(() -> detail.findViewById(R.id.rootLayout).isShown());
		assertTrue(shows(detail.findViewById(R.id.rootLayout), "Old city walk"));
		return detail;
	}

	/** The category screen the app opened, once it lists the routes (and only them) under its title. */
	private static Activity detail(String title, String... routes) {
		Activity detail = awaitActivity();
		assertTrue(detail instanceof CategoryDetailActivity);
		RecyclerView list = detail.findViewById(R.id.ryc_route_list);
		waitFor(() -> Arrays.stream(routes).allMatch(r -> shows(list, r)));
		// The wait proves every named route is listed; the count then proves nothing else is.
		assertEquals(routes.length, list.getAdapter().getItemCount());
		assertTrue(texts(detail.findViewById(R.id.ly_title)).contains(title));
		return detail;
	}

	/** The explore tab's list of a country's routes. */
	private static RecyclerView countryList(String country, String... routes) {
		RecyclerView countries = explore().findViewById(R.id.ryc_country_list);
		waitFor(() -> shows(countries, country));
		row(countries, country).performClick();
		return detail(country, routes).findViewById(R.id.ryc_route_list);
	}

	/** The category screen the app opened, once its list says why it is empty. */
	private static RecyclerView emptyList() {
		RecyclerView list = awaitActivity().findViewById(R.id.ryc_route_list);
		// Any text in the list means its empty message has arrived.
		waitFor(() -> !texts(list).isEmpty());
		return list;
	}

	/** The route page shows the message; its button closes the message and the page. */
	private static void closesWith(Activity detail, String message) {
		waitFor(() -> latestDialog() != null && latestDialog().isShowing() && shows(latestDialog().getWindow().getDecorView(), message));
		latestDialog().findViewById(R.id.btn_confirm).performClick();
		// The test ends only once the route page is finishing, not just once the dialog is gone.
		waitFor(detail::isFinishing);
	}

	/** Location on and allowed, the device next to Hagia Sophia. */
	private static void nearSultanahmet() {
		// Both location permissions are granted and location is turned on; without either, explore
		// shows a location layout instead of routes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.0086);
		here.setLongitude(28.9802);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The list's row showing the text. */
	private static View row(ViewGroup list, String text) {
		// Only bound children are searched, so off-screen rows are not found until the list
		// scrolls.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		// The failure message lists every text shown, to tell which row was missing.
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** A route the owner saves through the server's route/save, in English, on the seed venues named. */
	private static int route(Store.User owner, String title, int type, String... venues) {
		JsonArray list = new JsonArray();
		// Venues are added in argument order, matched by name against the seed list.
		for (String name : venues) {
			for (JsonElement e : StubServer.store().seed("venues")) {
				JsonObject v = e.getAsJsonObject(), at = v.getAsJsonObject("location");
				if (v.get("name").getAsString().equals(name)) {
					list.add(Store.obj("venueId", v.get("id"), "title", name, "address", at.get("address"), "city", at.get("city"),
							"country", at.get("country"), "latitude", at.get("lat"), "longitude", at.get("lng")));
				}
			}
		}
		// Title "Old city walk" gives the description "Old city walk in a day", which C4 expects,
		// and 240 minutes shows as 4 hours.
		JsonObject body = Store.obj("routeLang", new Object[] {Store.obj("langCode", "EN", "title", title, "description", title + " in a day")},
				"routeTypeList", new int[] {type}, "transportList", new int[] {7}, "duration", 240, "venueList", list,
				"toDoList", new Object[] {Store.obj("title", "Go early", "description", "Queues grow by noon", "langCode", "EN")});
		// route/save returns the new route's id as its data.
		return api(owner, "POST", "route/save", body.toString()).getAsInt();
	}

	/** The route as the server shows it to the user. */
	private static JsonObject routeAs(Store.User user, int id) {
		// Flags such as "saved" and "pointed" depend on the user, so callers choose whose view
		// they read.
		return api(user, "GET", "route/" + id + "/EN", null).getAsJsonObject();
	}

	/** The owner adds a photo to the route, as the app's upload of route images does. */
	private static void upload(Store.User owner, int routeId) {
		// The route id goes as the routeId form field next to the PNG file part.
		upload(owner, "upload/routeImage", PNG, "routeId", String.valueOf(routeId));
	}
}
