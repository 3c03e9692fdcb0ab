/*
 * Drives search, venue detail, a route's venue list and its to-do list through the real activities
 * against a stub server, with one test per job or edge case. freshServer resets the stub store
 * before each test and signs in the user who drives the screens. It then has a second user,
 * istanbul_ada, save a two-language route with two venues and three to-dos, upload a route photo,
 * start the route and upload one venue photo. Tests enter the app through Splash with openMain and
 * reach screens by clicks or NavigationUtil, waiting on visible text with waitFor and shows.
 * visiblePage, page and tiles read pager fragments and list rows, so each assertion targets what
 * the user sees.
 */
package com.melvolin.celebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.ui.activities.DoListActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.RouteDetailActivity;
import com.melvolin.celebi.ui.activities.SearchActivity;
import com.melvolin.celebi.ui.activities.SplashActivity;
import com.melvolin.celebi.ui.activities.VenueDetailActivity;
import com.melvolin.celebi.ui.activities.VenueListActivity;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/** Jobs E1-E4: search, venue detail, a route's venues and its to-do list. */
public class SearchJobsTest extends JobTest {

	/**
	 * Venue ids written into the route by venue(); HAGIA also gets the venue photo uploaded in
	 * freshServer.
	 */
	private static final String HAGIA = "4bc8088fb6c49c7401a28e92", GALATA = "4b0588e6f964a5202cd622e3";

	/**
	 * me is the signed-in user whose screens are driven; ada owns the route and photos, so they
	 * reach me as another user's content.
	 */
	private Store.User me, ada;
	/**
	 * Id the stub server returned for ada's saved route; openRouteDetail and the deletion test use
	 * it.
	 */
	private int route;

	@Before
	public void freshServer() {
		// The reset comes first so routes, users and photos from an earlier test cannot show up in
		// these search results.
		StubServer.reset();
		me = signIn("me@example.com", "me", "secret1");
		ada = user("istanbul_ada");
		// EN and TR texts plus two EN to-dos and one TR to-do let E4 check that choosing TR
		// filters the list; the two venues give the count of 2 that openRouteDetail waits for.
		route = api(ada, "POST", "route/save", "{\"routeLang\":[{\"langCode\":\"EN\",\"title\":\"Old Town Walk\",\"description\":\"Domes and towers\"},"
				+ "{\"langCode\":\"TR\",\"title\":\"Eski Sehir Yuruyusu\",\"description\":\"Kubbeler\"}],\"tags\":\"istanbul\",\"routeTypeList\":[1],"
				+ "\"venueList\":[" + venue(HAGIA, "Hagia Sophia", 41.008583, 28.980175) + "," + venue(GALATA, "Galata Tower", 41.025635, 28.974169) + "],"
				+ "\"toDoList\":[{\"title\":\"See the mosaics\",\"langCode\":\"EN\"},{\"title\":\"Climb the tower\",\"langCode\":\"EN\"},"
				+ "{\"title\":\"Mozaikleri gor\",\"langCode\":\"TR\"}]}").getAsInt();
		// The photos uploaded here are what E1's photo tab and E2's venue photo tab count; each of
		// those tabs expects one tile.
		upload(ada, "upload/routeImage", PNG, "routeId", String.valueOf(route), "title", "Domes at dusk", "tags", "istanbul");
		// Starting the route yields a travel id, which the venue-photo upload that follows needs.
		int travel = api(ada, "GET", "route/startRoute/" + route, null).getAsInt();
		upload(ada, "upload/venueImage", PNG, "travelId", String.valueOf(travel), "venueId", HAGIA, "title", "Inside", "tags", "");
	}

	@Test
	public void E1_searchFromTheFeedAcrossTheTabs() {
		// Search pager tabs 1 to 4 hold users, routes, photos and venues; tab 0, checked in the
		// hidden-ones test, shows the counts.
		MainActivity main = openMain();
		SearchActivity search = openSearch(main);
		search("Istanbul", search);
		View pages = search.findViewById(R.id.vp_search);
		// Checks the whole pager rather than one page, since the default tab is not asserted here.
		waitFor(() -> shows(pages, "Old Town Walk") && shows(pages, "istanbul_ada"));
		TabLayout tabs = search.findViewById(R.id.tab_search);
		tabs.getTabAt(1).select();
		waitFor(() -> shows(visiblePage(search), "istanbul_ada"));
		tabs.getTabAt(2).select();
		waitFor(() -> shows(visiblePage(search), "Old Town Walk"));
		tabs.getTabAt(3).select();
		// tiles counts item rows only, so an empty or loading row cannot satisfy the wait.
		waitFor(() -> tiles(visiblePage(search).findViewById(R.id.ryc_photo_list)) == 1);
		tabs.getTabAt(4).select();
		waitFor(() -> shows(visiblePage(search), "Hagia Sophia") && shows(visiblePage(search), "Galata Tower"));
		// Back must finish the search screen, so that opening search again starts a fresh one.
		search.findViewById(R.id.img_button_back).performClick();
		assertTrue(search.isFinishing());

		// Opened again, the screen offers the last search; tapping it searches again.
		SearchActivity again = openSearch(main);
		RecyclerView recent = again.findViewById(R.id.ryc_recent_search);
		assertTrue(shows(recent, "Istanbul"));
		// Row 0 is the last search; one click must both fill et_search and run it, which the two
		// checks below confirm.
		recent.getChildAt(0).performClick();
		waitFor(() -> shows(visiblePage(again), "Old Town Walk"));
		assertEquals("Istanbul", ((EditText) again.findViewById(R.id.et_search)).getText().toString());
	}

	@Test
	public void E2_venueDetailWithItsRoutesPhotosAndMap() {
		SearchActivity search = openSearch(openMain());
		((TabLayout) search.findViewById(R.id.tab_search)).getTabAt(4).select();
		// The venue tab is chosen before searching, so the results land on the page being waited
		// on.
		search("Hagia", search);
		waitFor(() -> shows(visiblePage(search), "Hagia Sophia"));
		RecyclerView venues = visiblePage(search).findViewById(R.id.ryc_venue_list);
		// The tap starts VenueDetailActivity; awaitActivity picks up the activity just started.
		venues.getChildAt(0).performClick();
		Activity venue = awaitActivity();
		assertTrue(venue instanceof VenueDetailActivity);
		View screen = venue.getWindow().getDecorView();
		// Address and city come from the venue() JSON in freshServer; the route name shows the
		// venue's list of routes.
		waitFor(() -> shows(screen, "Hagia Sophia") && shows(screen, "Sultanahmet") && shows(screen, "Istanbul"));
		waitFor(() -> shows(screen, "Old Town Walk"));
		((TabLayout) venue.findViewById(R.id.tab_venue)).getTabAt(1).select();
		// Tab 1 of the venue pager is its photo list; the one photo uploaded for HAGIA gives one
		// tile.
		waitFor(() -> tiles(page(venue, 1).findViewById(R.id.ryc_photo_list)) == 1);
		// img_location opens a map inside the same activity, whose container still shows the
		// venue's name.
		venue.findViewById(R.id.img_location).performClick();
		waitFor(() -> venue.findViewById(R.id.map) != null);
		assertTrue(shows(venue.findViewById(R.id.container), "Hagia Sophia"));
	}

	@Test
	public void E3_venuesOfARouteFromItsDetail() {
		Activity detail = openRouteDetail(openMain());
		// Tapping the venue count opens the route's venue list.
		detail.findViewById(R.id.txt_venues_count).performClick();
		Activity list = awaitActivity();
		assertTrue(list instanceof VenueListActivity);
		RecyclerView rows = list.findViewById(R.id.ryc_venue_list);
		waitFor(() -> shows(rows, "Hagia Sophia") && shows(rows, "Galata Tower"));
		// The route belongs to ada, not to the signed-in user, and the edit control is expected to
		// stay hidden.
		assertEquals(View.GONE, list.findViewById(R.id.img_edit_venue).getVisibility());
		// Row 1 is Galata Tower, the second venue saved, and its detail screen must show that
		// name.
		rows.getChildAt(1).performClick();
		Activity venue = awaitActivity();
		assertTrue(venue instanceof VenueDetailActivity);
		waitFor(() -> shows(venue.findViewById(R.id.txt_venue_name), "Galata Tower"));
	}

	@Test
	public void E4_toDoListInTheChosenLanguage() {
		Activity detail = openRouteDetail(openMain());
		// ic_tr switches the route detail to Turkish before the list opens, so only the one TR
		// to-do may appear.
		detail.findViewById(R.id.ic_tr).performClick();
		detail.findViewById(R.id.txt_to_do_count).performClick();
		Activity todo = awaitActivity();
		assertTrue(todo instanceof DoListActivity);
		View rows = todo.findViewById(R.id.ryc_to_do_list);
		waitFor(() -> shows(rows, "Mozaikleri gor"));
		assertFalse(shows(rows, "See the mosaics"));
	}

	@Test
	public void E1_nothingFoundHiddenOnesLeftOutAndExpiredToken() {
		// A private route matching "picnic" must stay out of the results, so both counts read
		// zero.
		api(ada, "POST", "route/save", "{\"title\":\"Secret picnic\",\"tags\":\"istanbul\",\"privateRoute\":true}");
		// bob blocks me, so the later Istanbul search must leave him out even though his name
		// matches.
		api(user("istanbul_bob"), "GET", "user/blockUser/" + me.id, null);
		SearchActivity search = openSearch(openMain());
		TabLayout tabs = search.findViewById(R.id.tab_search);
		search("picnic", search);
		waitFor(() -> shows(visiblePage(search), "0 routes") && shows(visiblePage(search), "0 people"));
		assertFalse(shows(visiblePage(search), "Secret picnic"));
		tabs.getTabAt(2).select();
		waitFor(() -> shows(visiblePage(search), "No routes found."));
		tabs.getTabAt(1).select();
		waitFor(() -> shows(visiblePage(search), "No users found for \"picnic\"."));

		// A token that ran out meanwhile is refreshed and the search sent again.
		String token = SharedPrefUtil.getAccessToken();
		// With the tokens expired, the next request needs a refresh; the changed stored token
		// below shows that one took place.
		StubServer.store().expireAccessTokens();
		search("Istanbul", search);
		waitFor(() -> shows(visiblePage(search), "istanbul_ada"));
		assertFalse(shows(visiblePage(search), "istanbul_bob"));
		assertFalse(token.equals(SharedPrefUtil.getAccessToken()));
		tabs.getTabAt(2).select();
		waitFor(() -> shows(visiblePage(search), "Old Town Walk"));
		// Exactly one route tile: the private route is still left out although its tag matches.
		assertEquals(1, tiles(visiblePage(search).findViewById(R.id.ryc_route_list)));
		tabs.getTabAt(0).select();
		waitFor(() -> shows(visiblePage(search), "1 routes"));
		// With results present, the summary tab offers links to the full route and user lists.
		assertTrue(visiblePage(search).findViewById(R.id.txt_more_route).isShown());
		assertTrue(visiblePage(search).findViewById(R.id.txt_more_user).isShown());
	}

	@Test
	public void E2_unknownVenueOrNone() {
		MainActivity main = openMain();
		// An id the stub store does not know: the screen shows a generic error toast, an empty
		// routes page and an empty name.
		NavigationUtil.goVenueDetail(main, "no-such-venue");
		Activity venue = awaitActivity();
		waitFor(() -> ShadowToast.showedToast("An unknown error occurred. Please try again."));
		waitFor(() -> shows(page(venue, 0), "No routes found."));
		assertEquals("", ((TextView) venue.findViewById(R.id.txt_venue_name)).getText().toString());
		// With a null id the venue activity finishes at once.
		NavigationUtil.goVenueDetail(main, null);
		assertTrue(awaitActivity().isFinishing());
	}

	@Test
	public void E3_E4_routeDeletedWhileOpen() {
		Activity detail = openRouteDetail(openMain());
		// The route is deleted after the detail screen has loaded, so both lists opened from it
		// must fail and show their retry rows.
		api(ada, "GET", "route/deleteRoute/" + route, null);
		detail.findViewById(R.id.txt_venues_count).performClick();
		Activity venues = awaitActivity();
		waitFor(() -> shows(venues.findViewById(R.id.ryc_venue_list), "Venues could not be loaded. Tap to retry."));
		detail.findViewById(R.id.txt_to_do_count).performClick();
		Activity todos = awaitActivity();
		waitFor(() -> shows(todos.findViewById(R.id.ryc_to_do_list), "The list could not be loaded. Tap to retry."));
	}

	// HELPERS

	/** Signed in with the tutorial already seen: splash, then the feed. */
	private static MainActivity openMain() {
		// Marks the tutorial as seen so that Splash goes on to MainActivity.
		SharedPrefUtil.setFirstInstall("Tutorial", false);
		// setup takes Splash through its lifecycle; the activity it then starts is picked up by
		// awaitActivity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity main = awaitActivity();
		assertTrue(main instanceof MainActivity);
		return (MainActivity) main;
	}

	/** Types the text and presses the keyboard's search key. */
	private static void search(String text, SearchActivity search) {
		EditText field = search.findViewById(R.id.et_search);
		field.setText(text);
		// Calls the editor action directly with the search action id, as the keyboard's search key
		// would.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The feed's search button. */
	private static SearchActivity openSearch(MainActivity main) {
		// The search icon is waited for because it may not exist until the feed's layout is in
		// place.
		waitFor(() -> main.findViewById(R.id.img_search) != null);
		main.findViewById(R.id.img_search).performClick();
		Activity search = awaitActivity();
		assertTrue(search instanceof SearchActivity);
		// Waits until the current pager fragment has a view, since callers use visiblePage's
		// result directly.
		waitFor(() -> visiblePage((SearchActivity) search) != null);
		return (SearchActivity) search;
	}

	private Activity openRouteDetail(MainActivity main) {
		NavigationUtil.goRouteDetail(main, String.valueOf(route));
		Activity detail = awaitActivity();
		assertTrue(detail instanceof RouteDetailActivity);
		// The venue count reading 2 means the route's data has loaded.
		waitFor(() -> shows(detail.findViewById(R.id.txt_venues_count), "2"));
		return detail;
	}

	private static View visiblePage(SearchActivity search) {
		android.support.v4.view.ViewPager pager = search.findViewById(R.id.vp_search);
		// Asks the adapter for the fragment at the current page and returns its view, which is
		// null while that fragment has no view.
		return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	private static View page(Activity venue, int tab) {
		android.support.v4.view.ViewPager pager = venue.findViewById(R.id.vp_venue);
		// Like visiblePage, but for a fixed tab of the venue pager rather than the current one.
		return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
	}

	/** Rows of a list that show an item, not the empty, error or loading row. */
	private static int tiles(RecyclerView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// View type 0 is the item row and any other type is not counted; a list holding one
			// photo and a loading row gives 1.
			n += list.getAdapter().getItemViewType(i) == 0 ? 1 : 0;
		}
		return n;
	}

	private static String venue(String id, String title, double lat, double lng) {
		// Address and city are the same for both venues; E2 checks them on Hagia Sophia's detail.
		return "{\"venueId\":\"" + id + "\",\"title\":\"" + title + "\",\"address\":\"Sultanahmet\",\"city\":\"Istanbul\",\"country\":\"Turkey\",\"latitude\":" + lat
				+ ",\"longitude\":" + lng + "}";
	}

	private static Store.User user(String name) {
		// Created straight in the store without signing in; the name serves as both username and
		// full name, and the email is built from it.
		return StubServer.store().createUser(name + "@example.com", name, name, "secret1");
	}

}
