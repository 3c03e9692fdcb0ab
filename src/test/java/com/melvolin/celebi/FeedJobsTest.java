/*
 * Drives the app's social screens end to end under Robolectric against a stub server that each
 * test resets and seeds. Each test builds server state through direct API calls as fixture users,
 * opens the main screen, and taps through it. It then checks both what the screens show and what
 * the stub store holds afterwards. The error-path tests change the store between steps, for
 * example by removing an activity, expiring tokens or cancelling a request, so the app's next call
 * fails. Private helpers find rows, links and child views by their visible text, page through
 * lazily loaded lists, and fake a pull-to-refresh gesture.
 */
package com.melvolin.celebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvolin.celebi.stub.Store;
import com.melvolin.celebi.stub.StubServer;
import com.melvolin.celebi.ui.activities.AnotherUserTravelActivity;
import com.melvolin.celebi.ui.activities.FollowActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.SearchActivity;
import com.melvolin.celebi.ui.activities.SplashActivity;
import com.melvolin.celebi.utils.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs B1-B8: feed, likes, comments, activity detail, notifications, following and profiles of others. */
public class FeedJobsTest extends JobTest {

	/**
	 * The generic error text that the error-path tests expect as a toast when a server call is
	 * refused.
	 */
	private static final String UNKNOWN = "An unknown error occurred. Please try again.";
	/**
	 * The signed-in user whose screens every test drives; it is recreated for each test.
	 */
	private Store.User me;

	/**
	 * Runs before every test: the store is wiped first and only then is the user signed in, so no
	 * test sees users, activities or tokens left by another.
	 */
	@Before
	public void freshServer() {
		StubServer.reset();
		me = signIn("me@example.com", "me", "secret1");
	}

	@Test
	public void B1_homeFeedPagesRefreshesAndShowsEachKind() {
		// The followed user's own actions below each produce one feed activity: a created route, a
		// rating, a share, a comment and a new avatar.
		Store.User ada = user("ada");
		api(me, "POST", "user/follow/" + ada.id, null);
		int route = route(ada, "Old Town Walk");
		api(ada, "POST", "route/pointRoute", "{\"routeId\": " + route + ", \"point\": 4}");
		api(ada, "POST", "route/share", "{\"routeId\": " + route + ", \"shareText\": \"Must see\"}");
		api(ada, "POST", "comment/save", "{\"routeId\": " + route + ", \"commentText\": \"Great walk\"}");
		upload(ada, "upload/avatar", PNG);
		// Twelve more follows push the feed past one page, so the first load cannot hold every
		// activity and paging has to be exercised.
		for (int i = 0; i < 12; i++) {
			api(ada, "POST", "user/follow/" + user("friend" + i).id, null);
		}
		MainActivity main = openMain();
		RecyclerView list = main.findViewById(R.id.ryc_home_activities);
		// The newest follow should be at the top of the first page, so its appearance means the
		// first load has finished.
		waitFor(() -> shows(list, "ada started following friend11"));
		// Only one page is loaded at first, even though the store holds more activities than that.
		assertEquals(Store.PAGE, list.getAdapter().getItemCount());
		int all = StubServer.store().activities.size();
		// Pages through the whole feed until every activity in the store is loaded, then collects
		// the text of each row.
		List<String> rows = allRows(list, all);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("ada reached level Wanderer", "ada changed their profile photo", "ada commented on the route Old Town Walk",
				"Great walk", "ada shared the route Old Town Walk", "Must see", "ada rated the route Old Town Walk", "ada created the route Old Town Walk", "me started following ada")));
		// Seeing the newest row exactly once proves that a later page did not append items again
		// that the first page already held.
		assertEquals(1, Collections.frequency(rows, "ada started following friend11"));

		api(ada, "POST", "user/follow/" + user("newcomer").id, null);
		// The refresh gesture only starts a refresh when the list cannot scroll further up, so the
		// test waits until the list is really at its top.
		list.scrollToPosition(0);
		waitFor(() -> !list.canScrollVertically(-1));
		pullDown(main.findViewById(R.id.refresh_layout));
		waitFor(() -> shows(list, "ada started following newcomer"));
		// After a refresh the list is replaced rather than appended to, so the older row is still
		// shown only once among the rows on screen and the count falls back to one page.
		assertEquals(1, count(list, "ada started following friend11"));
		assertEquals(Store.PAGE, list.getAdapter().getItemCount());
	}

	@Test
	public void B2_likeAnActivityAndSeeWhoLiked() {
		Store.User ada = user("ada"), bob = user("bob");
		api(me, "POST", "user/follow/" + ada.id, null);
		api(ada, "POST", "user/follow/" + bob.id, null);
		// The activity created when the followed user followed the second user; the second user
		// likes it so that the row starts with one like.
		Store.Act act = last(ada, "ACTIVITY_FOLLOW");
		api(bob, "POST", "activity/likeActivity", "{\"activityId\": " + act.id + ", \"like\": true}");
		RecyclerView list = openMain().findViewById(R.id.ryc_home_activities);
		waitFor(() -> shows(row(list, "ada started following bob"), "1 people liked this"));

		row(list, "ada started following bob").findViewById(R.id.ly_like).performClick();
		// Waits on the store, not on the screen, so the assertion below checks the row only after
		// the server has recorded the like.
		waitFor(() -> act.likes.contains(me.id));
		// Once the viewer has liked, the text shows the viewer as "You and" followed by the count
		// of other likers.
		assertTrue(shows(row(list, "ada started following bob"), "You and 1 people liked this"));
		// A like also files a notification from the liker to the activity's owner.
		assertTrue(StubServer.store().notifications.stream().anyMatch(n -> n.to == ada.id && n.from == me.id && n.key.equals("LIKE_ACTIVITY")));

		// The like count is a link inside the text rather than a button, and tapping it opens the
		// list of everyone who liked the activity.
		tapLink(row(list, "ada started following bob").findViewById(R.id.txt_like_count), "1 people liked this");
		Activity likers = awaitActivity();
		assertTrue(likers instanceof FollowActivity);
		waitFor(() -> shows(likers.findViewById(R.id.ryc_follow_list), "@bob"));
		assertTrue(shows(likers.findViewById(R.id.ryc_follow_list), "@me"));
	}

	@Test
	public void B3_commentOnAnActivityDeleteAndReport() {
		Store.User ada = user("ada"), bob = user("bob");
		api(me, "POST", "user/follow/" + ada.id, null);
		api(ada, "POST", "user/follow/" + bob.id, null);
		Store.Act act = last(ada, "ACTIVITY_FOLLOW");
		// Two comments are seeded, one by another user and one by the viewer, so that both the
		// report branch and the delete branch can be reached.
		api(bob, "POST", "activity/commentActivity", "{\"activityId\": " + act.id + ", \"commentText\": \"Lovely\"}");
		api(me, "POST", "activity/commentActivity", "{\"activityId\": " + act.id + ", \"commentText\": \"Old note\"}");
		RecyclerView feed = openMain().findViewById(R.id.ryc_home_activities);
		waitFor(() -> shows(row(feed, "ada started following bob"), "bob Lovely"));

		row(feed, "ada started following bob").findViewById(R.id.img_add_comment).performClick();
		// The comment list opens as a dialog, so its views are found from the dialog's window and
		// not from the activity.
		View dialog = latestDialog().getWindow().getDecorView();
		RecyclerView comments = dialog.findViewById(R.id.ryc_comment_list);
		waitFor(() -> shows(comments, "bob Lovely") && shows(comments, "me Old note"));
		((TextView) dialog.findViewById(R.id.et_comment)).setText("Nice one");
		dialog.findViewById(R.id.txt_send).performClick();
		waitFor(() -> act.comments.stream().anyMatch(c -> c.userId == me.id && c.text.equals("Nice one")));
		// A comment sent from the dialog also shows up under the activity's row in the feed.
		assertTrue(shows(row(feed, "ada started following bob"), "me Nice one"));

		// Tapping one of the viewer's own comments offers delete but not report.
		row(comments, "me Old note").performClick();
		assertFalse(dialog.findViewById(R.id.img_report).isShown());
		dialog.findViewById(R.id.img_delete).performClick();
		waitFor(() -> act.comments.stream().noneMatch(c -> c.text.equals("Old note")));
		assertFalse(shows(comments, "me Old note"));

		// Tapping another user's comment offers report but not delete.
		row(comments, "bob Lovely").performClick();
		assertFalse(dialog.findViewById(R.id.img_delete).isShown());
		dialog.findViewById(R.id.img_report).performClick();
		View reasons = latestDialog().getWindow().getDecorView();
		waitFor(() -> shows(reasons, "Offensive"));
		child(reasons.findViewById(R.id.items_layout), "Offensive").performClick();
		reasons.findViewById(R.id.btn_submit).performClick();
		// Read after the delete above, when the other user's comment is the only one left, so
		// index 0 is its id.
		int lovely = act.comments.get(0).id;
		// The expected report records the comment id, the reporter and reportType 1 for the reason
		// tapped in the list.
		waitFor(() -> StubServer.store().reports.stream().anyMatch(r -> r.get("kind").getAsString().equals("comment")
				&& r.get("commentId").getAsInt() == lovely && r.get("reportType").getAsInt() == 1 && r.get("reporterId").getAsInt() == me.id));
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void B4_activityDetailFromARowANotificationAndAPush() {
		Store.User ada = user("ada"), bob = user("bob");
		api(me, "POST", "user/follow/" + ada.id, null);
		api(ada, "POST", "user/follow/" + bob.id, null);
		// The viewer's own follow activity, which the followed user likes below so that a like
		// notification exists for the viewer.
		Store.Act mine = last(me, "ACTIVITY_FOLLOW");
		api(ada, "POST", "activity/likeActivity", "{\"activityId\": " + mine.id + ", \"like\": true}");
		MainActivity main = openMain();
		RecyclerView feed = main.findViewById(R.id.ryc_home_activities);
		waitFor(() -> row(feed, "ada started following bob") != null);

		// Tapping the row body itself, not one of its buttons, opens the activity detail as a
		// dialog.
		row(feed, "ada started following bob").performClick();
		View detail = latestDialog().getWindow().getDecorView();
		assertTrue(shows(detail, "ada started following bob"));
		detail.findViewById(R.id.ly_like).performClick();
		waitFor(() -> last(ada, "ACTIVITY_FOLLOW").likes.contains(me.id));
		// A like given inside the detail dialog also updates the matching row in the feed behind
		// it.
		assertTrue(shows(row(feed, "ada started following bob"), "1 people liked this"));
		latestDialog().dismiss();

		main.findViewById(R.id.img_notification).performClick();
		View notes = latestDialog().getWindow().getDecorView();
		waitFor(() -> shows(notes, "ada liked your activity"));
		// The word "activity" inside the notification text is a link that opens the liked
		// activity, fetched again from the server.
		tapLink(find(notes, "ada liked your activity"), "activity");
		View fetched = latestDialog().getWindow().getDecorView();
		waitFor(() -> shows(fetched, "me started following ada"));
		assertTrue(shows(fetched, "1 people liked this"));
		fetched.findViewById(R.id.img_add_comment).performClick();
		View comments = latestDialog().getWindow().getDecorView();
		((TextView) comments.findViewById(R.id.et_comment)).setText("Thanks");
		comments.findViewById(R.id.txt_send).performClick();
		waitFor(() -> mine.comments.stream().anyMatch(c -> c.text.equals("Thanks")));
		// A comment sent from a comment dialog opened inside the detail also appears in the
		// detail's own comment area.
		assertTrue(shows(fetched.findViewById(R.id.ly_comment), "me Thanks"));

		// Imitates opening the app from a push: the type and the activity id arrive as intent
		// extras, with the id given as a string.
		Intent push = new Intent(main, MainActivity.class).putExtra("TYPE", "LIKE_ACTIVITY").putExtra("ID", String.valueOf(mine.id)).putExtra("NOTIFY_ID", 7);
		main.onNewIntent(push);
		View pushed = latestDialog().getWindow().getDecorView();
		// The push opens a new detail dialog instead of reusing the one opened from the
		// notification.
		assertTrue(pushed != fetched);
		waitFor(() -> shows(pushed, "me started following ada"));
	}

	@Test
	public void B5_notificationsAndFollowRequests() {
		Store.User ada = user("ada"), carl = user("carl"), dan = user("dan");
		// The account is still public when this follow is made, so it is stored as a direct follow
		// and shows as a notification, not as a request.
		api(ada, "POST", "user/follow/" + me.id, null);
		api(me, "POST", "user/follow/" + ada.id, null);
		api(ada, "POST", "activity/likeActivity", "{\"activityId\": " + last(me, "ACTIVITY_FOLLOW").id + ", \"like\": true}");
		int route = route(me, "Old Town Walk");
		upload(me, "upload/routeImage", PNG, "routeId", String.valueOf(route), "title", "Domes at dusk", "tags", "");
		api(ada, "GET", "route/addFavouriteRoute/" + route, null);
		// The store holds exactly one photo here, the one uploaded just above, so index 0 is that
		// photo.
		api(ada, "POST", "image/like", "{\"photoId\": " + StubServer.store().photos.get(0).id + ", \"like\": true}");
		// Making the account private from this point on turns the next two follows into pending
		// requests.
		api(me, "POST", "user/profile/update", "{\"privateAccount\": true, \"pushPref\": true}");
		api(carl, "POST", "user/follow/" + me.id, null);
		api(dan, "POST", "user/follow/" + me.id, null);
		MainActivity main = openMain();

		main.findViewById(R.id.img_notification).performClick();
		View notes = latestDialog().getWindow().getDecorView();
		waitFor(() -> shows(notes.findViewById(R.id.ryc_notification_list), "ada liked your photo"));
		RecyclerView list = notes.findViewById(R.id.ryc_notification_list);
		// Four notifications are expected: the follow, the activity like, the favourite and the
		// photo like, which the wait above already showed.
		List<String> rows = allRows(list, 4);
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("ada added your route Old Town Walk to favourites", "ada liked your activity", "ada started following you")));
		// The follower's name inside the notification text is a link that opens that user's
		// profile.
		tapLink(find(list, "ada started following you"), "ada");
		Activity follower = awaitActivity();
		waitFor(() -> shows(follower.findViewById(R.id.txt_profile_user_name), "@ada"));
		((TabLayout) notes.findViewById(R.id.tab_notification)).getTabAt(1).select();
		RecyclerView requests = notes.findViewById(R.id.ryc_request_list);
		waitFor(() -> shows(requests, "@carl") && shows(requests, "@dan"));

		row(requests, "@carl").findViewById(R.id.img_approve).performClick();
		// Approving turns the request into a real follow and shows a confirmation toast.
		waitFor(() -> carl.following.contains(me.id) && "Follow request approved.".equals(ShadowToast.getTextOfLatestToast()));
		row(requests, "@dan").findViewById(R.id.img_reject).performClick();
		// Rejecting removes the request without creating a follow, and once no requests remain the
		// list shows its empty message.
		waitFor(() -> me.requests.isEmpty() && "Follow request rejected.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dan.following.contains(me.id));
		waitFor(() -> shows(requests, "You have no follow requests."));
	}

	@Test
	public void B5_aNameOrCommentWithTwoSpacesShowsInTheFeedAndTheNotifications() {
		Store.User ada = user("ada"), bob = user("bob");
		// Created directly through the store because the user helper would give a display name
		// without the double space.
		Store.User ed = StubServer.store().createUser("ed@example.com", "ed", "Ed  Wood", "secret1");
		api(me, "POST", "user/follow/" + ada.id, null);
		api(ada, "POST", "user/follow/" + bob.id, null);
		api(bob, "POST", "activity/commentActivity", "{\"activityId\": " + last(ada, "ACTIVITY_FOLLOW").id + ", \"commentText\": \"Lovely  day\"}");
		api(ed, "POST", "user/follow/" + me.id, null);
		MainActivity main = openMain();
		RecyclerView feed = main.findViewById(R.id.ryc_home_activities);
		// The comment text is expected in the feed with both of its spaces kept.
		waitFor(() -> shows(row(feed, "ada started following bob"), "bob Lovely  day"));

		main.findViewById(R.id.img_notification).performClick();
		View notes = latestDialog().getWindow().getDecorView();
		// The expected notification text has a single space between the two parts of the display
		// name.
		waitFor(() -> shows(notes.findViewById(R.id.ryc_notification_list), "Ed Wood started following you"));
	}

	@Test
	public void B6_followUnfollowAndCancelARequest() {
		Store.User ada = user("ada"), carl = user("carl");
		// This user's account is made private, so following them from search creates a request
		// instead of a follow.
		api(carl, "POST", "user/profile/update", "{\"privateAccount\": true, \"pushPref\": true}");
		api(ada, "POST", "user/follow/" + me.id, null);
		MainActivity main = openMain();

		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(4).select();
		waitFor(() -> main.findViewById(R.id.ly_followers) != null);
		main.findViewById(R.id.ly_followers).performClick();
		RecyclerView followers = awaitActivity().findViewById(R.id.ryc_follow_list);
		waitFor(() -> shows(followers, "@ada"));
		TextView button = row(followers, "@ada").findViewById(R.id.btn_follow);
		// The follower is not followed back yet, so the row offers "Follow".
		assertEquals("Follow", button.getText().toString());
		button.performClick();
		// Checked right after the click and before the server has answered, so the label changes
		// at once and the store is checked separately.
		assertEquals("Following", button.getText().toString());
		waitFor(() -> me.following.contains(ada.id));

		row(followers, "@ada").performClick();
		Activity profile = awaitActivity();
		TextView follow = profile.findViewById(R.id.btn_follow);
		waitFor(() -> follow.getText().toString().equals("Following"));
		follow.performClick();
		// Unfollowing from a profile asks for confirmation first, and only a Yes reaches the
		// server.
		answerYes();
		waitFor(() -> follow.getText().toString().equals("Follow") && !me.following.contains(ada.id));

		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(0).select();
		waitFor(() -> main.findViewById(R.id.img_search) != null);
		main.findViewById(R.id.img_search).performClick();
		SearchActivity search = (SearchActivity) awaitActivity();
		((TabLayout) search.findViewById(R.id.tab_search)).getTabAt(1).select();
		waitFor(() -> users(search) != null);
		EditText field = search.findViewById(R.id.et_search);
		field.setText("carl");
		// The search runs from the keyboard's search action, not from a button.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> row(users(search), "@carl") != null);
		TextView request = row(users(search), "@carl").findViewById(R.id.btn_follow);
		request.performClick();
		// Following a private account shows "Requested" and stores a pending request without
		// adding a follow.
		assertEquals("Requested", request.getText().toString());
		waitFor(() -> carl.requests.contains(me.id));
		assertFalse(me.following.contains(carl.id));
		// A second tap on "Requested" cancels the request on the server and brings back "Follow".
		request.performClick();
		assertEquals("Follow", request.getText().toString());
		waitFor(() -> carl.requests.isEmpty());
	}

	@Test
	public void B7_followerAndFollowingListsOwnAndAnothers() {
		Store.User ada = user("ada"), bob = user("bob");
		api(me, "POST", "user/follow/" + ada.id, null);
		api(bob, "POST", "user/follow/" + me.id, null);
		api(ada, "POST", "user/follow/" + bob.id, null);
		// Eleven extra followers plus the viewer give the followed user twelve followers, more
		// than fit on one page of the follower list.
		for (int i = 0; i < 11; i++) {
			api(user("fan" + i), "POST", "user/follow/" + ada.id, null);
		}
		MainActivity main = openMain();
		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(4).select();
		waitFor(() -> main.findViewById(R.id.ly_followers) != null);

		main.findViewById(R.id.ly_followers).performClick();
		Activity mine = awaitActivity();
		waitFor(() -> shows(mine.findViewById(R.id.ryc_follow_list), "@bob"));
		assertTrue(shows(mine.findViewById(R.id.txt_title), "Followers"));
		// The first list is closed so that the next activity that opens is the following list.
		mine.finish();
		main.findViewById(R.id.ly_following).performClick();
		Activity following = awaitActivity();
		RecyclerView list = following.findViewById(R.id.ryc_follow_list);
		waitFor(() -> shows(list, "@ada"));
		assertTrue(shows(following.findViewById(R.id.txt_title), "Following"));

		row(list, "@ada").performClick();
		Activity profile = awaitActivity();
		// Twelve followers: the eleven fans and the viewer. The single following below is the
		// second user.
		waitFor(() -> shows(profile.findViewById(R.id.txt_user_follower_count), "12"));
		assertTrue(shows(profile.findViewById(R.id.txt_user_following_count), "1"));
		profile.findViewById(R.id.ly_following).performClick();
		RecyclerView hers = awaitActivity().findViewById(R.id.ryc_follow_list);
		waitFor(() -> shows(hers, "@bob"));
		profile.findViewById(R.id.ly_followers).performClick();
		RecyclerView fans = awaitActivity().findViewById(R.id.ryc_follow_list);
		waitFor(() -> shows(fans, "@me") && fans.getAdapter().getItemCount() == Store.PAGE);
		// Scrolling to the last loaded row makes the list fetch the next page, which brings it to
		// all twelve.
		fans.scrollToPosition(Store.PAGE - 1);
		waitFor(() -> fans.getAdapter().getItemCount() == 12);
		fans.scrollToPosition(11);
		// The last fan created is expected among the rows once position 11 is scrolled into view.
		waitFor(() -> shows(fans, "@fan10"));
	}

	@Test
	public void B8_anotherUsersProfileTabsRoutesAndTravels() {
		Store.User ada = user("ada");
		// Following the viewer puts this user in the viewer's follower list, which is the way the
		// test reaches the profile.
		api(ada, "POST", "user/follow/" + me.id, null);
		int route = route(ada, "Old Town Walk");
		upload(ada, "upload/routeImage", PNG, "routeId", String.valueOf(route), "title", "Domes at dusk", "tags", "");
		// This route is started and never finished, so it should show among the travels still
		// going on.
		api(ada, "GET", "route/startRoute/" + route, null);
		// A second one-venue route is started, and its travel id is kept for the check-in; the
		// test expects this travel to appear as finished.
		int bites = route(ada, "Bazaar Bites"), travel = api(ada, "GET", "route/startRoute/" + bites, null).getAsInt();
		api(ada, "POST", "venue/check-in", "{\"travelId\": " + travel + ", \"venueId\": \"4bc8088fb6c49c7401a28e92\"}");
		MainActivity main = openMain();
		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(4).select();
		waitFor(() -> main.findViewById(R.id.ly_followers) != null);
		main.findViewById(R.id.ly_followers).performClick();
		RecyclerView followers = awaitActivity().findViewById(R.id.ryc_follow_list);
		waitFor(() -> shows(followers, "@ada"));
		row(followers, "@ada").performClick();
		Activity profile = awaitActivity();
		View screen = profile.getWindow().getDecorView();
		// The level name is computed by the store from the user's score, so the test does not
		// depend on where the level thresholds lie.
		String level = StubServer.store().level(ada.score).get("levelName").getAsString();
		waitFor(() -> shows(screen, "@ada") && shows(screen, level));
		assertTrue(shows(profile.findViewById(R.id.txt_user_points), String.valueOf(ada.score)));

		RecyclerView latest = profile.findViewById(R.id.ryc_my_activities);
		waitFor(() -> latest.getAdapter().getItemCount() == Store.PAGE);
		// Pages through the profile's activity list until it holds every activity of this user in
		// the store.
		List<String> rows = allRows(latest, (int) StubServer.store().activities.stream().filter(a -> a.userId == ada.id).count());
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("ada finished the route Bazaar Bites", "ada checked in at Hagia Sophia",
				"ada added a photo to Old Town Walk", "ada created the route Old Town Walk", "ada started following me")));
		TabLayout tabs = profile.findViewById(R.id.tab_profile);
		tabs.getTabAt(1).select();
		RecyclerView photos = profile.findViewById(R.id.ryc_photo_list);
		// View type 0 is the type these checks take to mean a loaded item.
		waitFor(() -> photos.getAdapter().getItemCount() == 1 && photos.getAdapter().getItemViewType(0) == 0);
		tabs.getTabAt(2).select();
		RecyclerView badges = profile.findViewById(R.id.ryc_badge_list);
		waitFor(() -> badges.getChildCount() > 1 && badges.getAdapter().getItemViewType(0) == 0);
		// The first badge is drawn at full opacity and the second is dimmed to 0.3.
		assertEquals(1f, badges.getChildAt(0).findViewById(R.id.img_badge).getAlpha(), 0);
		assertEquals(0.3f, badges.getChildAt(1).findViewById(R.id.img_badge).getAlpha(), 0.01);

		// The route button opens a dialog, while the travel button below opens a separate screen
		// with continuing and completed tabs.
		profile.findViewById(R.id.img_route).performClick();
		View routes = latestDialog().getWindow().getDecorView();
		waitFor(() -> shows(routes, "Old Town Walk"));
		latestDialog().dismiss();
		profile.findViewById(R.id.img_travel).performClick();
		Activity travels = awaitActivity();
		assertTrue(travels instanceof AnotherUserTravelActivity);
		waitFor(() -> shows(travels.findViewById(R.id.ryc_continuing_route_list), "Old Town Walk"));
		((TabLayout) travels.findViewById(R.id.tab_travel)).getTabAt(1).select();
		waitFor(() -> shows(travels.findViewById(R.id.ryc_completed_route_list), "Bazaar Bites"));
	}

	// ERROR PATHS

	@Test
	public void removedActivityRefusesLikeCommentAndDetail() {
		// Each error path here removes the activity from the store after the feed has shown it, so
		// the app still holds a row for an activity the server no longer knows.
		Store.User ada = user("ada"), bob = user("bob");
		api(me, "POST", "user/follow/" + ada.id, null);
		api(ada, "POST", "user/follow/" + bob.id, null);
		Store.Act act = last(ada, "ACTIVITY_FOLLOW");
		MainActivity main = openMain();
		RecyclerView feed = main.findViewById(R.id.ryc_home_activities);
		waitFor(() -> shows(row(feed, "ada started following bob"), "0 people liked this"));
		// The row stays on screen, but the server will now refuse every call about this activity.
		StubServer.store().activities.remove(act);

		row(feed, "ada started following bob").findViewById(R.id.ly_like).performClick();
		waitFor(() -> UNKNOWN.equals(ShadowToast.getTextOfLatestToast()));
		// Putting the activity back shows that the same row can still like once the server knows
		// the activity again.
		StubServer.store().activities.add(act);
		row(feed, "ada started following bob").findViewById(R.id.ly_like).performClick();
		waitFor(() -> act.likes.contains(me.id));
		StubServer.store().activities.remove(act);

		row(feed, "ada started following bob").findViewById(R.id.img_add_comment).performClick();
		View dialog = latestDialog().getWindow().getDecorView();
		((TextView) dialog.findViewById(R.id.et_comment)).setText("Hello");
		dialog.findViewById(R.id.txt_send).performClick();
		// A failed comment gets its own message instead of the generic error, and nothing is
		// stored.
		waitFor(() -> ShadowToast.showedToast("Your comment could not be sent."));
		assertTrue(act.comments.isEmpty());
		latestDialog().dismiss();

		// The generic error was already shown above, so the toast history is cleared first;
		// otherwise the wait below could pass on the old toast.
		ShadowToast.reset();
		main.onNewIntent(new Intent(main, MainActivity.class).putExtra("TYPE", "LIKE_ACTIVITY").putExtra("ID", String.valueOf(act.id)));
		View detail = latestDialog().getWindow().getDecorView();
		waitFor(() -> UNKNOWN.equals(ShadowToast.getTextOfLatestToast()));
		// When the fetch fails, the detail dialog stays up but its activity content is not shown.
		assertFalse(detail.findViewById(R.id.ly_activity).isShown());
	}

	@Test
	public void expiredTokenIsRefreshedAndTheLikeAndCommentGoThroughOnce() {
		Store.User ada = user("ada"), bob = user("bob");
		api(me, "POST", "user/follow/" + ada.id, null);
		api(ada, "POST", "user/follow/" + bob.id, null);
		Store.Act act = last(ada, "ACTIVITY_FOLLOW");
		RecyclerView feed = openMain().findViewById(R.id.ryc_home_activities);
		waitFor(() -> shows(row(feed, "ada started following bob"), "0 people liked this"));

		// Every access token now fails, so the like must first refresh the token and then be
		// retried.
		StubServer.store().expireAccessTokens();
		row(feed, "ada started following bob").findViewById(R.id.ly_like).performClick();
		waitFor(() -> act.likes.contains(me.id));
		// Runs the main looper a further second so that any extra retry or duplicate call would
		// have had time to run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(act.likes.contains(me.id));

		StubServer.store().expireAccessTokens();
		row(feed, "ada started following bob").findViewById(R.id.img_add_comment).performClick();
		View dialog = latestDialog().getWindow().getDecorView();
		((TextView) dialog.findViewById(R.id.et_comment)).setText("Nice");
		dialog.findViewById(R.id.txt_send).performClick();
		// After the token refresh exactly one comment is stored, and after idling it is still one,
		// so the send was not repeated.
		waitFor(() -> act.comments.size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, act.comments.size());
		// The comment also appears only once in the dialog and once under the feed row.
		assertEquals(1, Collections.frequency(texts(dialog.findViewById(R.id.ryc_comment_list)), "me Nice"));
		assertEquals(1, Collections.frequency(texts(row(feed, "ada started following bob")), "me Nice"));
	}

	@Test
	public void failedFollowAndStaleRequestAreRefused() {
		Store.User ada = user("ada"), carl = user("carl");
		// The follower shows in the viewer's list first; the viewer then goes private so that the
		// next follow becomes a pending request.
		api(ada, "POST", "user/follow/" + me.id, null);
		api(me, "POST", "user/profile/update", "{\"privateAccount\": true, \"pushPref\": true}");
		api(carl, "POST", "user/follow/" + me.id, null);
		MainActivity main = openMain();
		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(4).select();
		waitFor(() -> main.findViewById(R.id.ly_followers) != null);
		main.findViewById(R.id.ly_followers).performClick();
		RecyclerView followers = awaitActivity().findViewById(R.id.ryc_follow_list);
		waitFor(() -> shows(followers, "@ada"));
		// Disabled on the server only after the list has loaded, so the row is still there to tap.
		api(ada, "GET", "user/disable", null);
		TextView button = row(followers, "@ada").findViewById(R.id.btn_follow);
		button.performClick();
		// When the follow fails, the label changes back to "Follow" and the error toast is shown.
		waitFor(() -> button.getText().toString().equals("Follow"));
		assertEquals(UNKNOWN, ShadowToast.getTextOfLatestToast());
		assertTrue(me.following.isEmpty());

		((TabLayout) main.findViewById(R.id.bottom_menu)).getTabAt(0).select();
		waitFor(() -> main.findViewById(R.id.img_notification) != null);
		main.findViewById(R.id.img_notification).performClick();
		View notes = latestDialog().getWindow().getDecorView();
		((TabLayout) notes.findViewById(R.id.tab_notification)).getTabAt(1).select();
		waitFor(() -> shows(notes.findViewById(R.id.ryc_request_list), "@carl"));
		RecyclerView requests = notes.findViewById(R.id.ryc_request_list);
		// The request is withdrawn behind the app's back while the request list still shows it.
		api(carl, "GET", "user/cancelRequest/" + me.id, null);
		// Cleared because the failed follow above already produced the same toast text.
		ShadowToast.reset();
		row(requests, "@carl").findViewById(R.id.img_approve).performClick();
		waitFor(() -> UNKNOWN.equals(ShadowToast.getTextOfLatestToast()));
		// Approving a request that no longer exists fails and creates no follow.
		assertFalse(carl.following.contains(me.id));
	}

	@Test
	public void newUserSeesEmptyFeedNotificationsAndRequests() {
		// A user with no follows or activity sees the empty messages of the feed, the
		// notifications and the requests tab.
		MainActivity main = openMain();
		waitFor(() -> shows(main.findViewById(R.id.ryc_home_activities), "There is nothing here yet."));
		main.findViewById(R.id.img_notification).performClick();
		View notes = latestDialog().getWindow().getDecorView();
		waitFor(() -> shows(notes, "You have no notifications."));
		((TabLayout) notes.findViewById(R.id.tab_notification)).getTabAt(1).select();
		waitFor(() -> shows(notes.findViewById(R.id.ryc_request_list), "You have no follow requests."));
	}

	@Test
	public void blockedAndPrivateProfilesHideTheirContent() {
		Store.User ada = user("ada"), bob = user("bob"), carl = user("carl"), dora = user("dora");
		api(me, "POST", "user/follow/" + ada.id, null);
		api(ada, "POST", "user/follow/" + bob.id, null);
		Store.Act act = last(ada, "ACTIVITY_FOLLOW");
		// Three commenters: one the viewer blocks, one who blocks the viewer, and one whose
		// account becomes private.
		for (Store.User u : Arrays.asList(bob, carl, dora)) {
			api(u, "POST", "activity/commentActivity", "{\"activityId\": " + act.id + ", \"commentText\": \"Hi from " + u.username + "\"}");
		}
		// The viewer blocks one commenter, another commenter blocks the viewer, and a third makes
		// their account private.
		api(me, "GET", "user/blockUser/" + bob.id, null);
		api(carl, "GET", "user/blockUser/" + me.id, null);
		api(dora, "POST", "user/profile/update", "{\"privateAccount\": true, \"pushPref\": true}");
		RecyclerView feed = openMain().findViewById(R.id.ryc_home_activities);
		waitFor(() -> row(feed, "ada started following bob") != null);
		row(feed, "ada started following bob").findViewById(R.id.img_add_comment).performClick();
		RecyclerView comments = latestDialog().getWindow().getDecorView().findViewById(R.id.ryc_comment_list);
		// The comments of both the blocked user and the private user are still listed, since
		// blocking and privacy here only hide profiles.
		waitFor(() -> shows(comments, "Hi from bob") && shows(comments, "Hi from dora"));

		// The commenter's avatar inside the comment row opens that user's profile.
		row(comments, "Hi from bob").findViewById(R.id.img_user_profile_avatar).performClick();
		Activity blocked = awaitActivity();
		TextView button = blocked.findViewById(R.id.btn_follow);
		// A profile the viewer has blocked shows "Blocked" on the follow button, and tapping it
		// unblocks after a confirmation.
		waitFor(() -> button.getText().toString().equals("Blocked"));
		assertTrue(shows(blocked.findViewById(R.id.txt_block_detail_text), "You have blocked bob."));
		button.performClick();
		answerYes();
		waitFor(() -> me.blocked.isEmpty() && button.getText().toString().equals("Follow"));

		row(comments, "Hi from carl").findViewById(R.id.img_user_profile_avatar).performClick();
		Activity blocker = awaitActivity();
		waitFor(() -> blocker.findViewById(R.id.ly_blocked).isShown());
		assertTrue(shows(blocker.findViewById(R.id.ly_blocked), "carl has blocked you, so you cannot see carl's profile."));
		// A profile owner who blocked the viewer hides the profile pages and the follow button,
		// and only the blocked notice is shown.
		assertFalse(blocker.findViewById(R.id.vp_profile).isShown());
		assertFalse(blocker.findViewById(R.id.btn_follow).isShown());

		row(comments, "Hi from dora").findViewById(R.id.img_user_profile_avatar).performClick();
		Activity hidden = awaitActivity();
		waitFor(() -> hidden.findViewById(R.id.ly_private).isShown());
		assertFalse(hidden.findViewById(R.id.vp_profile).isShown());
		// A private profile disables the route and travel buttons and hides the pages.
		assertFalse(hidden.findViewById(R.id.img_route).isEnabled());
		assertFalse(hidden.findViewById(R.id.img_travel).isEnabled());
		hidden.findViewById(R.id.ly_followers).performClick();
		Activity followers = awaitActivity();
		// The follower counter of a private profile still opens a list, which is empty because no
		// one follows that user.
		waitFor(() -> shows(followers.findViewById(R.id.ryc_follow_list), "No followers yet."));
	}

	// HELPERS

	/** Signed in with the tutorial already seen, as a returning user: splash, then the feed. */
	private static MainActivity openMain() {
		// Marking the tutorial as seen before the splash starts makes it go straight on to the
		// main screen.
		SharedPrefUtil.setFirstInstall("Tutorial", false);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity main = awaitActivity();
		assertTrue(main instanceof MainActivity);
		return (MainActivity) main;
	}

	/**
	 * A user's pull on a list: down, a long drag, up. The spinner then animates into place, which
	 * Robolectric does not draw: its end is handed to the spinner view as a drawn frame would.
	 */
	private static void pullDown(ViewGroup refreshLayout) {
		// Every event carries the same timestamp taken once here.
		long t = SystemClock.uptimeMillis();
		// Goes down near the top, then moves from y 60 to y 610 in twelve steps of 50, far enough
		// to go past the refresh threshold before release.
		refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
		try {
			// View.onAnimationEnd is not public, so it is reached through reflection and called on
			// the spinner child to finish its animation.
			Method end = View.class.getDeclaredMethod("onAnimationEnd");
			end.setAccessible(true);
			for (int i = 0; i < refreshLayout.getChildCount(); i++) {
				if (refreshLayout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
					end.invoke(refreshLayout.getChildAt(i));
				}
			}
		} catch (ReflectiveOperationException e) {
			// Any reflection failure fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	/** The user tab's list of the search screen (its pager keeps other tabs' pages too). */
	private static RecyclerView users(SearchActivity search) {
		// The pager keeps several tab pages as children, so every page is searched for the one
		// holding the user list.
		ViewGroup pages = search.findViewById(R.id.vp_search);
		for (int i = 0; i < pages.getChildCount(); i++) {
			RecyclerView list = pages.getChildAt(i).findViewById(R.id.ryc_user_list);
			if (list != null) {
				return list;
			}
		}
		// Null until the user tab's page has been created, which is why callers wait for a
		// non-null result.
		return null;
	}

	/** Taps Yes on the confirmation that is up (its answer comes through the looper). */
	private static void answerYes() {
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The texts of every row of a paged list that holds the given number of items: scrolls to its
	 * end until all pages are in, then through it from the top.
	 */
	private static List<String> allRows(RecyclerView list, int items) {
		// Loads pages until the adapter holds the expected count. Example: 25 items with 10 per
		// page takes two scrolls, from 10 to 20 and from 20 to 25.
		while (list.getAdapter().getItemCount() < items) {
			int shown = list.getAdapter().getItemCount();
			list.scrollToPosition(shown - 1);
			// Waits until the count has grown and the new last item has view type 0, meaning the
			// page itself has arrived and not just a placeholder row.
			waitFor(() -> list.getAdapter().getItemCount() > shown && list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 0);
		}
		// Fails if the list ends up holding more items than expected.
		assertEquals(items, list.getAdapter().getItemCount());
		List<String> all = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			int at = i;
			// Only rows that are laid out have view holders, so each position is scrolled into
			// view before its texts are read.
			list.scrollToPosition(at);
			waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
			all.addAll(texts(list.findViewHolderForAdapterPosition(at).itemView));
		}
		return all;
	}

	/** The list's row that shows the text, or null. */
	private static View row(RecyclerView list, String text) {
		// Looks only at rows currently laid out on screen, and a null list gives null instead of
		// throwing.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The direct child of the layout that shows the text. */
	private static View child(ViewGroup layout, String text) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (shows(layout.getChildAt(i), text)) {
				return layout.getChildAt(i);
			}
		}
		// Fails with the texts the layout does show, to make the mismatch visible.
		throw new AssertionError("no " + text + " in " + texts(layout));
	}

	/** The text view under the view that shows the text. */
	private static TextView find(View view, String text) {
		// Depth-first: the view itself is tried before its children, and only shown text views
		// whose text contains the string match.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A tap on the link that covers the text. */
	private static void tapLink(TextView view, String text) {
		// The text must be a Spanned, since links are spans; a plain string fails the cast.
		Spanned shown = (Spanned) view.getText();
		int at = shown.toString().indexOf(text);
		assertTrue(shown + " has no " + text, at >= 0);
		// Takes the clickable spans that overlap the matched range and clicks the first one, as a
		// tap on that word would.
		ClickableSpan[] links = shown.getSpans(at, at + text.length(), ClickableSpan.class);
		assertTrue(shown + " has no link at " + text, links.length > 0);
		links[0].onClick(view);
	}

	/** The user's newest activity of the kind on the server. */
	private static Store.Act last(Store.User u, String key) {
		Store.Act found = null;
		for (Store.Act a : StubServer.store().activities) {
			// Keeps overwriting with each match, so the result is the last match in store order,
			// or null when there is none.
			found = a.userId == u.id && a.key.equals(key) ? a : found;
		}
		return found;
	}

	/** How many of the list's rows on screen show the text. */
	private static int count(RecyclerView list, String text) {
		// Counts only the rows currently laid out, not every item of the adapter.
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			n += shows(list.getChildAt(i), text) ? 1 : 0;
		}
		return n;
	}

	/** A route of one venue that the user saves through the server, by id. */
	private static int route(Store.User owner, String title) {
		// Saves a route with one English title, route type 1, one venue and an empty to-do list,
		// and returns the id that the server answers with.
		return api(owner, "POST", "route/save", "{\"routeLang\":[{\"langCode\":\"EN\",\"title\":\"" + title + "\",\"description\":\"Domes\"}],"
				+ "\"routeTypeList\":[1],\"venueList\":[{\"venueId\":\"4bc8088fb6c49c7401a28e92\",\"title\":\"Hagia Sophia\",\"city\":\"Istanbul\","
				+ "\"country\":\"Turkey\",\"latitude\":41.008583,\"longitude\":28.980175}],\"toDoList\":[]}").getAsInt();
	}

	private static Store.User user(String name) {
		// The username and display name are the same and the email is built from the name; calling
		// it twice with one name asks the store to create the same user again.
		return StubServer.store().createUser(name + "@example.com", name, name, "secret1");
	}

}
