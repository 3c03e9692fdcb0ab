/*
 * Builds an intent for each screen and starts it from the given activity, putting extras under the
 * string keys and types the target activity reads. Most screens open on top of the caller; goHome
 * and goMain go through goClearTask, which empties the task first, and goPhotoGallery is the only
 * method that starts its screen for a result. The completed-travel screen has three public entry
 * points that all end in one private goCompletedTravelPage, where its extras are set. A key or
 * value type changed here must also change in the receiving screen, because a getter of a
 * different type finds no value.
 */
package com.melvolin.celebi.utils;

import android.app.Activity;
import android.content.Intent;

import com.melvolin.celebi.R;
import com.melvolin.celebi.models.DateEntity;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.ui.activities.AnotherUserActivity;
import com.melvolin.celebi.ui.activities.AnotherUserTravelActivity;
import com.melvolin.celebi.ui.activities.CategoryDetailActivity;
import com.melvolin.celebi.ui.activities.CompletedTravelDetailActivity;
import com.melvolin.celebi.ui.activities.CountryGridActivity;
import com.melvolin.celebi.ui.activities.DoListActivity;
import com.melvolin.celebi.ui.activities.FollowActivity;
import com.melvolin.celebi.ui.activities.HomeActivity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.activities.PhotoGalleryActivity;
import com.melvolin.celebi.ui.activities.PostActivity;
import com.melvolin.celebi.ui.activities.RouteDetailActivity;
import com.melvolin.celebi.ui.activities.SearchActivity;
import com.melvolin.celebi.ui.activities.SettingsActivity;
import com.melvolin.celebi.ui.activities.TravelDetailActivity;
import com.melvolin.celebi.ui.activities.TravelPhotoGalleryActivity;
import com.melvolin.celebi.ui.activities.VenueDetailActivity;
import com.melvolin.celebi.ui.activities.VenueListActivity;

import java.util.Locale;

/**
 * Starts every screen with the extras, under the keys and types, that the screen reads from its
 * intent.
 */
public class NavigationUtil {

	/**
	 * Starts the screen as the only one in a new task.
	 */
	private static void goClearTask(Activity activity, Class<? extends Activity> target) {
		Intent intent = new Intent(activity, target);
		// CLEAR_TASK only takes effect together with NEW_TASK; it finishes every activity in the
		// target's task first, so the target is left alone in that task and back from it leaves
		// the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Both goHome and goMain discard every screen under the new one, including the caller.
	 */
	public static void goHome(Activity activity) {
		goClearTask(activity, HomeActivity.class);
	}

	public static void goMain(Activity activity) {
		goClearTask(activity, MainActivity.class);
	}

	public static void goAnotherUser(Activity activity, UserEntity user) {
		Intent intent = new Intent(activity, AnotherUserActivity.class);
		// The whole user object goes under "User"; goAnotherUserNotification opens the same screen
		// with only an int under "UserId", so this screen is reached with either extra.
		intent.putExtra("User", user);
		activity.startActivity(intent);
	}

	/**
	 * Opens a profile known only by its id, as a notification gives it.
	 */
	public static void goAnotherUserNotification(Activity activity, int userId) {
		Intent intent = new Intent(activity, AnotherUserActivity.class);
		intent.putExtra("UserId", userId);
		activity.startActivity(intent);
	}

	public static void goAnotherUserTravel(Activity activity, int userId) {
		Intent intent = new Intent(activity, AnotherUserTravelActivity.class);
		// Uses the same int "UserId" key as the notification path, sent here to the other user's
		// travel screen.
		intent.putExtra("UserId", userId);
		activity.startActivity(intent);
	}

	/**
	 * page names the list: 1000 following, 1001 followers, 1002 a photo's likers and 1003 an
	 * activity's likers; id is the user, photo or activity it belongs to.
	 */
	public static void goFollow(Activity activity, int id, int page) {
		Intent intent = new Intent(activity, FollowActivity.class);
		// Id is an int whatever list page names, so what Id means depends on Page.
		intent.putExtra("Id", id);
		intent.putExtra("Page", page);
		activity.startActivity(intent);
	}

	public static void goCategoryDetail(Activity activity, String categoryType, String categoryId, String categoryName,
										String categoryImage, int routeCount) {
		// Identifies the category by CategoryId; goNearbyDetail opens the same screen with
		// coordinates instead.
		Intent intent = new Intent(activity, CategoryDetailActivity.class);
		intent.putExtra("CategoryType", categoryType);
		intent.putExtra("CategoryId", categoryId);
		intent.putExtra("CategoryName", categoryName);
		intent.putExtra("CategoryImage", categoryImage);
		intent.putExtra("RouteCount", routeCount);
		activity.startActivity(intent);
	}

	public static void goNearbyDetail(Activity activity, String categoryType, String categoryName, double latitude,
									  double longitude, String categoryImage, int routeCount) {
		// No CategoryId is put here; CategoryLat and CategoryLong go as doubles, and the other
		// keys match goCategoryDetail.
		Intent intent = new Intent(activity, CategoryDetailActivity.class);
		intent.putExtra("CategoryType", categoryType);
		intent.putExtra("CategoryName", categoryName);
		intent.putExtra("CategoryLat", latitude);
		intent.putExtra("CategoryLong", longitude);
		intent.putExtra("CategoryImage", categoryImage);
		intent.putExtra("RouteCount", routeCount);
		activity.startActivity(intent);
	}

	/**
	 * Screens that need no extras get a bare intent.
	 */
	public static void goCountryGrid(Activity activity) {
		activity.startActivity(new Intent(activity, CountryGridActivity.class));
	}

	public static void goSearch(Activity activity) {
		activity.startActivity(new Intent(activity, SearchActivity.class));
	}

	public static void goPost(Activity activity) {
		activity.startActivity(new Intent(activity, PostActivity.class));
	}

	public static void goSettings(Activity activity) {
		activity.startActivity(new Intent(activity, SettingsActivity.class));
	}

	public static void goRouteDetail(Activity activity, String routeId) {
		// RouteId travels as a String to every route screen here;
		// goCompletedTravelPage(RouteEntity) converts its numeric id with String.valueOf to match.
		Intent intent = new Intent(activity, RouteDetailActivity.class);
		intent.putExtra("RouteId", routeId);
		activity.startActivity(intent);
	}

	public static void goVenueDetail(Activity activity, String venueId) {
		// VenueId is a String, the same key and type that goTravelPhotoGallery uses.
		Intent intent = new Intent(activity, VenueDetailActivity.class);
		intent.putExtra("VenueId", venueId);
		activity.startActivity(intent);
	}

	/**
	 * route is the route as JSON.
	 */
	public static void goVenueList(Activity activity, String route, boolean isOwner) {
		Intent intent = new Intent(activity, VenueListActivity.class);
		// Route, a JSON String, and the boolean Owner go under the same keys as in goToDoList,
		// which also adds Lang.
		intent.putExtra("Route", route);
		intent.putExtra("Owner", isOwner);
		activity.startActivity(intent);
	}

	/**
	 * route is the route as JSON.
	 */
	public static void goToDoList(Activity activity, String route, String languageCode, boolean isOwner) {
		Intent intent = new Intent(activity, DoListActivity.class);
		intent.putExtra("Route", route);
		intent.putExtra("Lang", languageCode);
		intent.putExtra("Owner", isOwner);
		activity.startActivity(intent);
	}

	/**
	 * Started for result: the gallery returns the route's images as JSON under "RouteImageList",
	 * which RouteDetailActivity reads for request code Constants.PARAM_IMAGE_REQUEST.
	 */
	public static void goPhotoGallery(Activity activity, String routeId, String routeName, String tags, boolean isOwner) {
		Intent intent = new Intent(activity, PhotoGalleryActivity.class);
		intent.putExtra("RouteId", routeId);
		intent.putExtra("RouteName", routeName);
		intent.putExtra("Tags", tags);
		intent.putExtra("Owner", isOwner);
		// Activity.startActivityForResult delivers the result to this activity's onActivityResult,
		// not to a fragment's.
		activity.startActivityForResult(intent, Constants.PARAM_IMAGE_REQUEST);
	}

	public static void goTravelPhotoGallery(Activity activity, String travelId, String venueId, boolean isOwner) {
		// Started without asking for a result, unlike goPhotoGallery.
		Intent intent = new Intent(activity, TravelPhotoGalleryActivity.class);
		intent.putExtra("TravelId", travelId);
		intent.putExtra("VenueId", venueId);
		intent.putExtra("Owner", isOwner);
		activity.startActivity(intent);
	}

	/**
	 * Opens the current user's travel. completedVenueCount goes as text, which is how the page
	 * reads and shows it.
	 */
	public static void goTravelPage(Activity activity, String routeImage, int userId, String routeName, String routeId,
									String travelId, int position, int completedVenueCount, int distance, String startedTime) {
		Intent intent = new Intent(activity, TravelDetailActivity.class);
		// Extras keep the caller's types: UserId, Position and Distance go as ints, and the rest
		// as Strings.
		intent.putExtra("RouteImage", routeImage);
		intent.putExtra("UserId", userId);
		intent.putExtra("RouteName", routeName);
		intent.putExtra("RouteId", routeId);
		intent.putExtra("TravelId", travelId);
		intent.putExtra("Position", position);
		intent.putExtra("VenueCount", String.valueOf(completedVenueCount));
		intent.putExtra("Distance", distance);
		intent.putExtra("StartedTime", startedTime);
		activity.startActivity(intent);
	}

	/**
	 * Opens another user's travel on the completed-travel page, which loads that user's venues.
	 * The time shown is the time since the travel started.
	 */
	public static void goAnotherTravelPage(Activity activity, String routeImage, int userId, String routeName, String routeId,
										   String travelId, int completedVenueCount, int distance, String startedTime) {
		// The span that SupportUtil.calculateBetweenTime gives for startedTime is split into day,
		// hour and minute, which fill the three placeholders of duration_type in that order.
		DateEntity duration = SupportUtil.calculateBetweenTime(startedTime);
		// Locale.getDefault formats the numbers in the device's language.
		String travelTime = String.format(Locale.getDefault(), activity.getString(R.string.duration_type),
				duration.getDay(), duration.getHour(), duration.getMinute());
		// Owner is always false on this path, and the formatted duration is sent as TravelTime.
		goCompletedTravelPage(activity, routeImage, userId, false, routeName, routeId, travelId,
				String.valueOf(completedVenueCount), distance, travelTime);
	}

	public static void goCompletedTravelPage(Activity activity, String routeImage, int userId, boolean isOwner,
											 String routeName, String routeId, String travelId, int totalVenueCount,
											 int distance, String startedTime, String travelTime) {
		// Converts totalVenueCount to text, so that VenueCount is a String on every path to this
		// screen.
		goCompletedTravelPage(activity, routeImage, userId, isOwner, routeName, routeId, travelId,
				String.valueOf(totalVenueCount), distance, travelTime);
	}

	public static void goCompletedTravelPage(Activity activity, RouteEntity route, int userId, boolean isOwner, String travelTime) {
		// Reads the image URL, title, ids, venue count and distance off route; the title comes
		// from the route info that SupportUtil.getRouteInfoByLanguage picks from
		// route.getRouteLang(), and the numeric ids become Strings.
		goCompletedTravelPage(activity, route.getImage().getImageUrl(), userId, isOwner,
				SupportUtil.getRouteInfoByLanguage(route.getRouteLang()).getTitle(), String.valueOf(route.getId()),
				String.valueOf(route.getTravelId()), String.valueOf(route.getTotalVenueCount()), route.getTotalDistance(), travelTime);
	}

	/**
	 * Every public path to the completed-travel screen, including goAnotherTravelPage, ends here,
	 * so its keys and types are set in one place.
	 */
	private static void goCompletedTravelPage(Activity activity, String routeImage, int userId, boolean isOwner,
											  String routeName, String routeId, String travelId, String venueCount,
											  int distance, String travelTime) {
		Intent intent = new Intent(activity, CompletedTravelDetailActivity.class);
		intent.putExtra("RouteImage", routeImage);
		intent.putExtra("UserId", userId);
		intent.putExtra("Owner", isOwner);
		intent.putExtra("RouteName", routeName);
		intent.putExtra("RouteId", routeId);
		intent.putExtra("TravelId", travelId);
		intent.putExtra("VenueCount", venueCount);
		intent.putExtra("Distance", distance);
		// This screen gets TravelTime as ready-made text, whereas goTravelPage sends StartedTime
		// instead.
		intent.putExtra("TravelTime", travelTime);
		activity.startActivity(intent);
	}
}
