/*
 * Central table of the app's constant codes and keys: integer request and page codes, string keys
 * and parameter names, activity and notification type strings, list row kinds, and string result
 * codes. Everything is matched by value, not by field name. For example, BadgeUtil compares an
 * error code against INVALID_TOKEN with equals and logs under ERROR_MESSAGE. Some values appear in
 * more than one group, so a value alone doesn't reveal which constant produced it.
 */
package com.melvolin.celebi.utils;

public class Constants {

	/**
	 * These four codes are consecutive and distinct from PARAM_IMAGE_REQUEST, so code comparing
	 * them by value can tell them all apart.
	 */
	public static final int CAMERA_PERMISSIONS_REQUEST = 111;
	public static final int LOCATION_PERMISSIONS_REQUEST = 112;
	public static final int READ_STORAGE_PERMISSIONS_REQUEST = 113;
	public static final int WRITE_STORAGE_PERMISSIONS_REQUEST = 114;
	public static final int PARAM_IMAGE_REQUEST = 9999;
	/**
	 * Has the same value as NOTIFICATION_LIKE_ACTIVITY, so the two can't be told apart once
	 * reduced to their string.
	 */
	public static final String LIKE_ACTIVITY = "LIKE_ACTIVITY";
	/**
	 * BadgeUtil uses this as its log tag when the badge list can't be fetched.
	 */
	public static final String ERROR_MESSAGE = "Error";
	/**
	 * These four codes are strings compared as text. 701 and 704 are the deleted pair, 702 and 703
	 * the not-found pair, so the numeric order doesn't follow the declaration order.
	 */
	public static final String DELETED_ROUTE = "701";
	public static final String DELETED_TRAVEL = "704";
	public static final String NOT_FOUND_ROUTE = "702";
	public static final String NOT_FOUND_TRAVEL = "703";
	/**
	 * Three consecutive ints, 2000 to 2002, one for each mode named.
	 */
	public static final int DRIVING = 2000;
	public static final int WALKING = 2001;
	public static final int BICYCLING = 2002;
	/**
	 * Each KEY_ value is its own field name as text, so these keys never collide with each other.
	 * Changing a value changes the key that any lookup uses.
	 */
	public static final String KEY_FIRST_RUN = "KEY_FIRST_RUN";
	public static final String KEY_FACEBOOK_LOGIN = "KEY_FACEBOOK_LOGIN";
	public static final String KEY_GOOGLE_LOGIN = "KEY_GOOGLE_LOGIN";
	public static final String KEY_LAST_SEARCH = "KEY_LAST_SEARCH";
	public static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
	public static final String KEY_AUTH_TOKEN = "KEY_AUTH_TOKEN";
	public static final String KEY_TUTORIAL = "KEY_TUTORIAL";
	public static final String KEY_API_URL = "KEY_API_URL";
	public static final String KEY_FB_PIC_URL = "KEY_FB_PIC_URL";
	public static final String KEY_EMAIL = "KEY_EMAIL";
	public static final String KEY_GCM_REGISTRATION_ID = "KEY_GCM_REGISTRATION_ID";
	/**
	 * Short parameter names used as keys. Being plain text, the same string has to be used
	 * wherever a value is written and wherever it is read.
	 */
	public static final String PARAM_ROUTE_NAME = "RouteName";
	public static final String PARAM_POSITION = "Position";
	/**
	 * Activity type strings. Most equal their field names, but ACTIVITY_POST holds ACTIVITY_CUSTOM
	 * and ACTIVITY_RATE_ROUTE holds ACTIVITY_POINT_ROUTE, and matching is always by value.
	 */
	public static final String ACTIVITY_ADD_VENUE_PHOTO = "ACTIVITY_ADD_VENUE_PHOTO";
	public static final String ACTIVITY_ADD_ROUTE_PHOTO = "ACTIVITY_ADD_ROUTE_PHOTO";
	public static final String ACTIVITY_LEVEL_UP = "ACTIVITY_LEVEL_UP";
	public static final String ACTIVITY_FINISH_ROUTE = "ACTIVITY_FINISH_ROUTE";
	public static final String ACTIVITY_START_ROUTE = "ACTIVITY_START_ROUTE";
	public static final String ACTIVITY_EDIT_ROUTE = "ACTIVITY_EDIT_ROUTE";
	public static final String ACTIVITY_LIKE_PHOTO = "ACTIVITY_LIKE_PHOTO";
	public static final String ACTIVITY_ADD_ROUTE = "ACTIVITY_ADD_ROUTE";
	public static final String ACTIVITY_CHECK_IN = "ACTIVITY_CHECK_IN";
	public static final String ACTIVITY_FOLLOW = "ACTIVITY_FOLLOW";
	public static final String ACTIVITY_PUBLIC = "ACTIVITY_PUBLIC";
	public static final String ACTIVITY_EARN_BADGE = "ACTIVITY_EARN_BADGE";
	public static final String ACTIVITY_PROFIL_PHOTO_CHANGE = "ACTIVITY_PROFIL_PHOTO_CHANGE";
	public static final String ACTIVITY_POST = "ACTIVITY_CUSTOM";
	public static final String ACTIVITY_COMMENT_ROUTE = "ACTIVITY_COMMENT_ROUTE";
	public static final String ACTIVITY_RATE_ROUTE = "ACTIVITY_POINT_ROUTE";
	public static final String ACTIVITY_SHARE_ROUTE = "ACTIVITY_SHARE_ROUTE";
	public static final String PARAM_REG_REQUEST = "RegisterRequest";
	public static final String PARAM_TUTORIAL = "Tutorial";
	public static final String PARAM_LANG = "Lang";
	public static final String PARAM_USER_ID = "UserId";
	public static final String PARAM_ROUTE = "Route";
	public static final String PARAM_ROUTE_ID = "RouteId";
	public static final String PARAM_ROUTE_IMAGE = "RouteImage";
	public static final String PARAM_ROUTE_COUNT = "RouteCount";
	public static final String PARAM_DISTANCE = "Distance";
	public static final String PARAM_STARTED_TIME = "StartedTime";
	public static final String PARAM_TRAVEL_TIME = "TravelTime";
	public static final String PARAM_COMMENT_TYPE = "COMMENT_TYPE";
	public static final String POST_TEXT = "TEXT";
	public static final String POST_IMAGE = "IMAGE";
	public static final String PARAM_ID = "Id";
	/**
	 * COMMENT_TYPE_ACTIVITY shares the value 500 with INTERNAL_ERROR, so each of these only has
	 * meaning within its own group.
	 */
	public static final String COMMENT_TYPE_ACTIVITY = "500";
	public static final String COMMENT_TYPE_ROUTE = "501";
	public static final String NOTIFICATION_FOLLOW = "FOLLOW";
	public static final String NOTIFICATION_LIKE_PHOTO = "LIKE_PHOTO";
	public static final String NOTIFICATION_LIKE_ACTIVITY = "LIKE_ACTIVITY";
	/**
	 * NOTIFICATION_ROUTE's value is MY_ROUTE_ADDED, not its field name.
	 */
	public static final String NOTIFICATION_ROUTE = "MY_ROUTE_ADDED";
	public static final String PARAM_IS_FOLLOWING = "IsFollowing";
	public static final String PARAM_OWNER = "Owner";
	public static final String PARAM_USER_NAME = "Username";
	/**
	 * Four consecutive page codes written in hexadecimal, each one apart from the next, so they
	 * never collide with one another.
	 */
	public static final int FOLLOWING_PAGE = 0x3E8;
	public static final int FOLLOWER_PAGE = 0x3E9;
	public static final int LIKED_PAGE = 0x3EA;
	public static final int ACTIVITY_LIKED_PAGE = 0x3EB;
	public static final String PARAM_OBJECT_ID = "ObjectId";
	public static final String CATEGORY_IMAGE = "CategoryImage";
	public static final String CATEGORY_NAME = "CategoryName";
	public static final String PARAM_VENUE = "Venue";
	public static final String PARAM_VENUE_ID = "VenueId";
	public static final String PARAM_COMP_VENUE = "VenueCount";
	public static final String PARAM_TITLE = "Title";
	public static final String PARAM_URL = "Url";
	public static final String PARAM_TAG = "Tag";
	public static final String PARAM_ROUTE_IMAGE_LIST = "RouteImageList";
	public static final String PARAM_SEEN = "Seen";
	public static final String PARAM_PAGE = "Page";
	public static final String PARAM_USER = "User";
	public static final String PARAM_PHOTOS = "Photos";
	public static final String PARAM_ACTIVITY = "Activity";
	public static final String PARAM_ACTIVITY_ID = "ActivityId";
	public static final String PARAM_TRAVEL_ID = "TravelId";
	public static final String PUSH_NOTIFICATION = "pushNotification";
	public static final String KEY_USERNAME = "KEY_USERNAME";
	public static final String KEY_FACEBOOK_ID = "KEY_FACEBOOK_ID";
	/**
	 * Declared as boxed Integer rather than int, unlike the other codes; they unbox wherever an
	 * int is expected. The three avatar codes are consecutive, and GOOGLE_SIGN_IN stands apart
	 * from them.
	 */
	public static final Integer CHOICE_AVATAR_FROM_CAMERA = 10000;
	public static final Integer CHOICE_AVATAR_FROM_GALLERY = 10001;
	public static final Integer CHOICE_AVATAR_FROM_CAMERA_CROP = 10002;
	public static final Integer GOOGLE_SIGN_IN = 20000;
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String CATEGORY_TYPE = "CategoryType";
	public static final String CATEGORY_ID = "CategoryId";
	public static final String CATEGORY_LAT = "CategoryLat";
	public static final String CATEGORY_LONG = "CategoryLong";
	public static final String NEARBY = "nearby";
	public static final String CANCEL_TRAVEL = "cancelTravel";
	public static final String NEWS = "news";
	public static final String KEY_READ_NOTIFICATION = "KEY_READ_NOTIFICATION";
	public static final String KEY_ADVERT_LIST = "KEY_ADVERT_LIST";
	/**
	 * Row kinds numbered 0 to 4 with no gaps, so they can index a five-element array directly.
	 */
	public static final int ITEM = 0;
	public static final int EMPTY = 1;
	public static final int ERROR = 2;
	public static final int LOADING = 3;
	public static final int MORE = 4;

	public static final String INTERNAL_ERROR = "500";
	public static final String INVALID_REQUEST = "400";

	/**
	 * BadgeUtil retries its badge fetch once when it receives INVALID_TOKEN.
	 */
	public static final String INVALID_TOKEN = "100";
	public static final String INVALID_USER = "101";
	public static final String INVALID_AUTH_TOKEN = "102";
	public static final String FB_REGISTER_NOT_FOUND = "104";

	/**
	 * WRONG_PASSWORD's 903 is declared before 901 and 902, so check the existing values, not their
	 * order, when choosing a new code.
	 */
	public static final String ALREADY_EXISTS_USER = "900";
	public static final String WRONG_PASSWORD = "903";
	public static final String ALREADY_EXISTS_EMAIL = "901";
	public static final String ALREADY_EXISTS_USERNAME = "902";
	public static final String BLOCKED_USER = "990";
	public static final String BLOCKED_ME = "991";
	public static final String NO_INTERNET_CONNECTION = "999";

	/**
	 * SUCCESS is the string "0", while ITEM is the int 0, so string comparison against SUCCESS has
	 * to use equals.
	 */
	public static final String SUCCESS = "0";
	/**
	 * Separate ids, so posting one notification doesn't replace the other; Android replaces a
	 * notification when a new one is posted with the same id.
	 */
	public static final int NOTIFICATION_ID = 100;
	public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

	/**
	 * Lower-case and hyphenated, unlike the other keys. They are used exactly as written, so their
	 * spelling matters.
	 */
	public static final String AUTH_TOKEN = "auth-token";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String GENRE = "genre";
	public static final String COUNTRY = "country";
}
