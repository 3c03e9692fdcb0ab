/*
 * Wraps the app's backend calls, place search and version check as static methods that queue
 * Volley requests tagged with the calling Activity. Endpoint methods build a URL from getBaseUrl,
 * add the stored access-token and email headers, and pass a request model and a response Type to
 * get or post. Those two serialize the model with Gson, send it, read each reply first as a
 * GenericResponse for the badge and level utilities, then either unwrap its "data" member through
 * getObj for the listener or route the error code. The two wait flags and the last request body
 * are static state shared by all calls.
 */
package com.melvolin.celebi.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.ActivityEntity;
import com.melvolin.celebi.models.ActivityPagingEntity;
import com.melvolin.celebi.models.AdvertList;
import com.melvolin.celebi.models.BadgeList;
import com.melvolin.celebi.models.CheckInCompleteEntity;
import com.melvolin.celebi.models.CheckInList;
import com.melvolin.celebi.models.CityList;
import com.melvolin.celebi.models.CountryList;
import com.melvolin.celebi.models.DeviceInfo;
import com.melvolin.celebi.models.FollowLeaderboardEntity;
import com.melvolin.celebi.models.FoursquareSearchVenueEntity;
import com.melvolin.celebi.models.GenericResponse;
import com.melvolin.celebi.models.NewsCategoryList;
import com.melvolin.celebi.models.NotificationPagingEntity;
import com.melvolin.celebi.models.PhotoSearchEntity;
import com.melvolin.celebi.models.ReportList;
import com.melvolin.celebi.models.RouteCommentEntity;
import com.melvolin.celebi.models.RouteEntity;
import com.melvolin.celebi.models.RouteImageEntity;
import com.melvolin.celebi.models.RouteList;
import com.melvolin.celebi.models.RoutePagingEntity;
import com.melvolin.celebi.models.RoutePhotoEntity;
import com.melvolin.celebi.models.RouteSearchEntity;
import com.melvolin.celebi.models.RouteTypeList;
import com.melvolin.celebi.models.ToDoPagingEntity;
import com.melvolin.celebi.models.TokenEntity;
import com.melvolin.celebi.models.TopSearchEntity;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.models.UserList;
import com.melvolin.celebi.models.UserPagingEntity;
import com.melvolin.celebi.models.UserSearchEntity;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.models.VenuePagingEntity;
import com.melvolin.celebi.models.VersionInfo;
import com.melvolin.celebi.requests.ActivityCommentPagingRequest;
import com.melvolin.celebi.requests.ActivityCommentReportRequest;
import com.melvolin.celebi.requests.ActivityCommentRequest;
import com.melvolin.celebi.requests.ActivityLikeRequest;
import com.melvolin.celebi.requests.ActivityPagingRequest;
import com.melvolin.celebi.requests.CheckInRequest;
import com.melvolin.celebi.requests.CommentRequest;
import com.melvolin.celebi.requests.ComplaintRequest;
import com.melvolin.celebi.requests.CountryRequest;
import com.melvolin.celebi.requests.GeneralRequest;
import com.melvolin.celebi.requests.LoginRequest;
import com.melvolin.celebi.requests.NearbyRouteRequest;
import com.melvolin.celebi.requests.PhotoLikeRequest;
import com.melvolin.celebi.requests.PhotoPagingRequest;
import com.melvolin.celebi.requests.PushRequest;
import com.melvolin.celebi.requests.RatingRequest;
import com.melvolin.celebi.requests.RegisterRequest;
import com.melvolin.celebi.requests.RouteCommentReportRequest;
import com.melvolin.celebi.requests.RoutePagingRequest;
import com.melvolin.celebi.requests.RouteRequest;
import com.melvolin.celebi.requests.RouteSearchRequest;
import com.melvolin.celebi.requests.SearchRequest;
import com.melvolin.celebi.requests.ShareRouteRequest;
import com.melvolin.celebi.requests.StartVenueRequest;
import com.melvolin.celebi.requests.ToDoRequest;
import com.melvolin.celebi.requests.TravelPagingRequest;
import com.melvolin.celebi.requests.UpdatePasswordRequest;
import com.melvolin.celebi.requests.UpdateRouteRequest;
import com.melvolin.celebi.requests.UpdateRouteToDoRequest;
import com.melvolin.celebi.requests.UpdateRouteVenueRequest;
import com.melvolin.celebi.requests.UserSearchRequest;
import com.melvolin.celebi.requests.UserUpdateRequest;
import com.melvolin.celebi.requests.VenuePhotoRequest;
import com.melvolin.celebi.requests.VenueSearchRequest;
import com.melvolin.celebi.tasks.UploadFileTask;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static; callers use the methods directly and nothing here creates an instance.
 */
public class VolleyRequests {

    /**
     * Log tag for request, response and token-refresh messages written by the methods below.
     */
    private static final String TAG = "Requests";
    /**
     * Header name for the user's email; forgotPassword and uploadTask fill it from a parameter,
     * getToken and the other authenticated endpoints from the stored KEY_EMAIL preference.
     */
    private static final String EMAIL = "email";
    /**
     * Header name carrying the access token that refreshToken and refreshServiceToken renew and
     * store through SharedPrefUtil.setAccessToken; every authenticated endpoint reads it fresh at
     * call time.
     */
    private static final String ACCESS_TOKEN = "X-Access-Token";

    private static final String SPACE = "";

    /**
     * Passed to the badge utility with each parsed get or post reply, whichever call it belongs
     * to; startRoute sets it to true just before queueing its request.
     */
    private static boolean isWaitBadge;
    /**
     * Passed to the level utility with each parsed get or post reply; saveComment and startRoute
     * set it to true just before queueing their requests.
     */
    private static boolean isWaitLevel;

    /**
     * Returns null when the activity is null or finishing; otherwise joins App.getApiUrl with the
     * base_url string resource, and endpoint methods append paths such as "user/profile" straight
     * after it, so a finished activity yields a URL beginning with the text "null".
     */
    @NonNull
    private static String getBaseUrl(@NonNull Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return (App.getApiUrl(activity) + activity.getString(R.string.base_url));
    }

    /**
     * Builds a new map holding JSON Accept and Content-Type plus gzip Accept-Encoding, then copies
     * the caller's entries over it, so a caller key equal to a default replaces that default. For
     * example a map with X-Access-Token and email yields five headers; a null map yields only the
     * three defaults.
     */
    @NonNull
    private static HashMap<String, String> getCustomHeaders(@Nullable HashMap<String, String> headerMap) {

        HashMap<String, String> headers = new HashMap<>();

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; encoding=utf-8");
        headers.put("Accept-Encoding", "gzip");

        if (headerMap != null) {
            for (String key: headerMap.keySet()) {
                headers.put(key, headerMap.get(key));
            }
        }

        return headers;
    }

    /**
     * Queues a Volley GET and handles the reply in three stages: the whole JSON is read as
     * GenericResponse for the badge and level utilities, a true success flag hands the "data"
     * member to the listener as responseType, and a false one is routed by error code. Nothing is
     * sent when the activity is null or finishing, and the request is queued under tag so
     * cancelAllRequest can remove it.
     */
    private static <T, E> void get(@NonNull final Activity activity,
                                  final String url,
                                  @Nullable final E jsonRequest,
                                  @Nullable final HashMap<String, String> customHeaders,
                                  @Nullable final Map<String, String> params,
                                  @Nullable final ResponseListener<T> listener,
                                  @NonNull final Type responseType,
                                  final Object tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // JsonObjectRequest takes a JSONObject, so the model is turned into a JSON string by Gson
        // and reparsed by org.json; if reparsing throws, the stack trace is printed and the
        // request stays null.
        JSONObject request = null;
        // Cleared first so that a call without a model leaves null in the shared field instead of
        // an earlier call's body.
        VolleyRequests.jsonRequest = null;
        if (jsonRequest != null) {
            Gson gson = new Gson();
            String json = gson.toJson(jsonRequest);
            try {
                request = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored in the shared static field that the response logging reads when a reply
            // arrives.
            VolleyRequests.jsonRequest = request;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                request,
                response -> {

                    // The URL, the shared body field and, under the ErrorCode label, the whole
                    // response object go to the debug log for every successful HTTP reply.
                    Log.d(TAG, "Request: " + url);
                    Log.d(TAG, "Body: " + VolleyRequests.jsonRequest);
                    Log.d(TAG, "ErrorCode: " + response.toString());

                    // Reading the reply as GenericResponse exposes the success flag, error code
                    // and message without knowing responseType; the typed payload is parsed again
                    // from the raw text by getObj.
                    GenericResponse genericResponse = new Gson().fromJson(response.toString(), new GenericResponse().getClass());

                    // Badge and level checks see every parsed reply, successful or not, before any
                    // listener callback, together with whatever values the static wait flags hold
                    // at that moment.
                    if(App.getBadgeUtil() != null)
                        App.getBadgeUtil().controlBadges(genericResponse, isWaitBadge, activity);

                    if(App.getLevelUtil() != null)
                        App.getLevelUtil().controlLevel(genericResponse, isWaitLevel, activity);

                    // The code is compared with string literals below, so a null code never
                    // matches any branch and only the empty-code check can catch it.
                    String errorCode = genericResponse.getErrorCode();

                    // With a true success flag and a null listener the reply ends here, after the
                    // badge and level checks.
                    if (genericResponse.getSuccess()) {
                        if (listener != null) {

                            // Successful responses carrying these codes are reported as errors
                            if("990".equals(errorCode) || "991".equals(errorCode)) {
                                listener.onError(errorCode);
                                return;
                            }

                            // getObj reparses the raw text and converts only the "data" member, so
                            // a reply without that member reaches onSuccess as null.
                            listener.onSuccess(getObj(response.toString(), responseType));
                        }
                    } else {

                        // A failed reply with a null or empty code shows the server's message as a
                        // toast and returns without calling the listener.
                        if (ValidationUtil.isEmpty(errorCode)) {
                            Toast.makeText(activity, genericResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // On 102 the user is sent home, an analytics event is logged with the user
                        // id when App.getUser_2 is set, the user is set to null before stored
                        // login and settings are cleared, and the listener is never called.
                        if ("102".equals(errorCode)) { // Invalid Auth Token
                            NavigationUtil.goHome(activity);
                            if (App.getUser_2() != null) {
                                FirebaseLogUtil.event("invalid_auth_token", "user_id", String.valueOf(App.getUser_2().getId()));
                            }
                            App.setUser(null);
                            SharedPrefUtil.clearLoginInfo();
                            SharedPrefUtil.clearSettings();
                            Log.d(TAG, "Invalid Auth Token");
                        } else if ("500".equals(errorCode) || "400".equals(errorCode)) { // Internal Error
                            Toast.makeText(activity, activity.getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Internal Error");
                            FirebaseLogUtil.event("internal_error_or_invalid_request", "error_code", errorCode);
                            if (listener != null) {
                                listener.onError(errorCode);
                            }
                        } else if ("701".equals(errorCode) || "702".equals(errorCode)) { // Route deleted or not found
                            Log.d(TAG, "Route deleted error");
                            FirebaseLogUtil.event("route_deleted_or_not_found", "error_code", errorCode);
                            if (listener != null) {
                                listener.onError(errorCode);
                            }
                        } else if ("704".equals(errorCode) || "703".equals(errorCode)) {
                            Log.d(TAG, "Travel deleted error");
                            FirebaseLogUtil.event("travel_deleted_or_not_found", "error_code", errorCode);
                            if (listener != null) {
                                listener.onError(errorCode);
                            }
                        } else if ("100".equals(errorCode)) {
                            Log.d(TAG, "Token is expire");
                            FirebaseLogUtil.event("token_is_expire");
                            refreshToken(activity, listener);
                        } else {
                            if( listener != null ){
                                listener.onError(errorCode);
                            }
                        }
                    }

                },
                error -> {
                    // Transport failures such as timeouts, HTTP error statuses or a reply that is
                    // not a JSON object arrive here; the helper's message, or the generic string
                    // when it returns null, is always toasted, and onError(null) lets callers tell
                    // these apart from server codes.
                    String message = VolleyErrorHelper.getMessage(error, activity);
                    if (message != null) {
                        Log.e("Error", message);
                    } else {
                        message = activity.getString(R.string.unknown_error_occurred);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                    if (listener != null) {
                        listener.onError(null);
                    }
                }
        ) {
            // Headers are rebuilt from customHeaders each time Volley asks for them, always
            // starting from the three defaults.
            @Override
            @Nullable
            public Map<String, String> getHeaders() {
                return getCustomHeaders(customHeaders);
            }

            // Returns the given params, or Volley's default from the base request, which is null.
            @Override
            @Nullable
            protected Map<String, String> getParams() throws AuthFailureError {

                if (params != null) {
                    return params;
                }

                return super.getParams();

            }
        };

        // A 5000 ms timeout, zero retries and backoff multiplier 1.0, so a slow call fails after
        // one attempt of about five seconds and is then reported through the error handler.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        // GET replies are not written to Volley's cache, so each call goes to the network.
        jsonObjectRequest.setShouldCache(false);
        // The client singleton is reached through the application context; tag, which every caller
        // in this class sets to the activity, is what cancelAllRequest matches.
        VolleyClient.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest, tag);
    }

    /**
     * Follows the same flow as get, with three differences: only a null activity stops the call,
     * so a finishing activity still sends and still gets callbacks; an error reply's body becomes
     * the error message; and on transport failure a toast appears only when no message could be
     * derived. The serialized model is passed to Volley as the POST body.
     */
    private static <T, E> void post(@NonNull final Activity activity,
                                   final String url,
                                   @Nullable final E jsonRequest,
                                   @Nullable final HashMap<String, String> customHeaders,
                                   @Nullable final Map<String, String> params,
                                   @Nullable final ResponseListener<T> listener,
                                   @NonNull final Type responseType,
                                   final Object tag) {
        if (activity == null) {
            return;
        }

        JSONObject request = null;
        // Reset and then possibly set below, so the constructor on the next statement receives
        // this call's body or null.
        VolleyRequests.jsonRequest = null;
        if (jsonRequest != null) {
            Gson gson = new Gson();
            String json = gson.toJson(jsonRequest);
            try {
                request = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequests.jsonRequest = request;
        }

        // The static field is read immediately after being set, so the body handed to Volley is
        // this call's model even though the field is shared.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                VolleyRequests.jsonRequest,
                response -> {

                    // Bodies may carry passwords and tokens, so only the URL is logged
                    Log.d(TAG, "Request: " + url);

                    // The reply is parsed as GenericResponse first; the badge and level checks
                    // below run on every parsed reply, successful or not.
                    GenericResponse genericResponse = new Gson().fromJson(response.toString(), new GenericResponse().getClass());

                    if(App.getBadgeUtil() != null)
                        App.getBadgeUtil().controlBadges(genericResponse, isWaitBadge, activity);

                    if(App.getLevelUtil() != null)
                        App.getLevelUtil().controlLevel(genericResponse, isWaitLevel, activity);

                    String errorCode = genericResponse.getErrorCode();

                    // With a true success flag and a null listener the reply ends after the badge
                    // and level checks, as in get.
                    if (genericResponse.getSuccess()) {
                        if (listener != null) {

                            // Successful responses carrying these codes are reported as errors
                            if("990".equals(errorCode) || "991".equals(errorCode)) {
                                listener.onError(errorCode);
                                return;
                            }

                            listener.onSuccess(getObj(response.toString(), responseType));
                        }
                    } else {

                        // A failed reply with a null or empty code toasts the server's message and
                        // returns without calling the listener.
                        if (ValidationUtil.isEmpty(errorCode)) {
                            Toast.makeText(activity, genericResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Same outcome as get for 102, but stored login and settings are cleared
                        // before the user is set to null; the listener is not called.
                        if ("102".equals(errorCode)) { // Invalid Auth Token
                            NavigationUtil.goHome(activity);
                            if (App.getUser_2() != null) {
                                FirebaseLogUtil.event("invalid_auth_token", "user_id", String.valueOf(App.getUser_2().getId()));
                            }
                            SharedPrefUtil.clearLoginInfo();
                            SharedPrefUtil.clearSettings();
                            App.setUser(null);
                            Log.d(TAG, "Invalid Auth Token");
                        } else if ("500".equals(errorCode) || "400".equals(errorCode)) { // Internal Error
                            Toast.makeText(activity, activity.getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Internal Error");
                            FirebaseLogUtil.event("internal_error_or_invalid_request", "error_code", errorCode);
                            if (listener != null) {
                                listener.onError(errorCode);
                            }
                        } else if ("701".equals(errorCode) || "702".equals(errorCode)) { // Route deleted or not found
                            Log.d(TAG, "Route deleted error");
                            FirebaseLogUtil.event("route_deleted_or_not_found", "error_code", errorCode);
                            if (listener != null) {
                                listener.onError(errorCode);
                            }
                        } else if ("704".equals(errorCode) || "703".equals(errorCode)) {
                            Log.d(TAG, "Travel deleted error");
                            FirebaseLogUtil.event("travel_deleted_or_not_found", "error_code", errorCode);
                            if (listener != null) {
                                listener.onError(errorCode);
                            }
                        } else if ("100".equals(errorCode)) {
                            Log.d(TAG, "Token is expire");
                            FirebaseLogUtil.event("token_is_expire");
                            refreshToken(activity, listener);
                        } else {
                            if( listener != null ){
                                listener.onError(errorCode);
                            }
                        }
                    }

                },
                error -> {
                    // Unlike get, a derived message is only logged; the generic toast appears only
                    // when the helper returns null. The listener gets onError(null) in both cases.
                    String message = VolleyErrorHelper.getMessage(error, activity);
                    if (message != null) {
                        Log.e("Error", message);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                    }

                    if (listener != null) {
                        listener.onError(null);
                    }
                }
        ) {

            // When a failed response carries a body, the error is replaced by a new VolleyError
            // whose message is that body decoded with the platform default charset (UTF-8 on
            // Android); the replacement carries no networkResponse, so later handling sees only
            // that text.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if( volleyError.networkResponse != null && volleyError.networkResponse.data != null ) {
                    VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                    volleyError = error;
                }
                return volleyError;
            }

            // Passes the parsed object straight to the base class, which invokes the success
            // lambda above.
            @Override
            protected void deliverResponse(JSONObject response) {
                super.deliverResponse(response);
            }

            // Headers are rebuilt from customHeaders each time Volley requests them.
            @Override
            public Map<String, String> getHeaders() {
                return getCustomHeaders(customHeaders);
            }

            // Returns the given params, or Volley's default, which is null.
            @Override
            @Nullable
            protected Map<String, String> getParams() throws AuthFailureError {

                if (params != null) {

                    return params;
                }

                return super.getParams();
            }

        };

        // Same single-attempt policy as get: 5000 ms timeout, zero retries, multiplier 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        // Unlike get, POST requests are marked cacheable.
        jsonObjectRequest.setShouldCache(true);
        VolleyClient.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjectRequest, tag);
    }

    /**
     * Queues a GET StringRequest and parses the text itself, without the badge, level and
     * error-code routing of get. A true success flag calls onSuccess with the "data" member as
     * responseType; a failure with an empty code toasts the server message; a failure with any
     * other code calls nothing. Nothing is sent when the activity is null or finishing.
     */
    private static <T> void getVersion(@NonNull final Activity activity,
                                       final String url,
                                       @Nullable final ResponseListener<T> listener,
                                       @NonNull final Type responseType,
                                       final Object tag) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                response -> {

                    Log.d(TAG, "Request: " + url);
                    // This logs the shared jsonRequest field, which holds the body of the most
                    // recent get or post call rather than anything sent by this request.
                    Log.d(TAG, "Body: " + jsonRequest);
                    Log.d(TAG, "ErrorCode: " + response.toString());

                    // The try covers getObj and the onSuccess call too, so an exception thrown
                    // inside the listener's onSuccess ends up in the generic toast and the same
                    // listener's onError(null).
                    try {

                        GenericResponse genericResponse = new Gson().fromJson(response, new GenericResponse().getClass());

                        String errorCode = genericResponse.getErrorCode();

                        if (genericResponse.getSuccess()) {
                            if (listener != null) {
                                listener.onSuccess(getObj(response.toString(), responseType));
                            }
                        } else {

                            if (ValidationUtil.isEmpty(errorCode)) {
                                Toast.makeText(activity, genericResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onError(null);
                        }
                    }
                },
                error -> {
                    // Transport failures always toast the helper's message or the generic string,
                    // then call onError(null) when a listener is set.
                    String message = VolleyErrorHelper.getMessage(error, activity);
                    if (message != null) {
                        Log.e("Error", message);
                    } else {
                        message = activity.getString(R.string.unknown_error_occurred);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                    if (listener != null) {
                        listener.onError(null);
                    }
                }
        );

        // Same single-attempt policy and no caching as the other GET calls; the request is queued
        // under the given tag.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        stringRequest.setShouldCache(false);
        VolleyClient.getInstance(activity.getApplicationContext()).addToRequestQueue(stringRequest, tag);
    }

    /**
     * Parses the text into a tree, takes its "data" member and lets Gson convert that to type. For
     * example {"success":true,"data":7} with Integer.class yields 7; a reply without "data" yields
     * null, since Gson returns null for a null element; text that is not a JSON object throws.
     */
    public static <T> T getObj(String response, Type type) {

        return new GsonBuilder().create().fromJson(new JsonParser().parse(response).getAsJsonObject().get("data"), type);
    }

    /**
     * POSTs to auth/getToken with no body, sending the stored auth-token and email headers instead
     * of the access token, and expects the new access token as a string in "data". The reply
     * passes through post's code routing like any other call.
     */
    private static void getToken(@NonNull Activity activity, ResponseListener<String> listener) {

        // Built from getBaseUrl, so a null or finishing activity yields a URL beginning with
        // "null", although post still sends it when the activity is not null.
        String url = getBaseUrl(activity) + "auth/getToken";

        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth-token", SharedPrefUtil.getAuthToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, null, headers, null, listener, String.class, activity);
    }

    /**
     * Renews and stores the access token; the listener gets onSuccess(true) only when a non-null
     * token arrives, and a null token calls neither of its methods. If getToken reports an error,
     * a generic toast is shown and the listener's onError is called.
     */
    public static void refreshServiceToken(@NonNull Activity activity, @NonNull ResponseListener<Boolean> listener){

        getToken(activity, new ResponseListener<String>() {
            @Override
            public void onSuccess(@Nullable String response) {

                if(response != null){
                    Log.d(TAG, "Token is refreshed");
                    // Stored before the listener is told, so a call the listener makes in response
                    // already reads the new token.
                    SharedPrefUtil.setAccessToken(response);
                    listener.onSuccess(true);
                }
            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(activity, activity.getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                listener.onError("");
            }
        });

    }

    /**
     * Renews and stores the access token for a call that failed with code 100. If getToken reports
     * an error only a generic toast is shown, and the listener is never called; a null token calls
     * nothing either. The wildcard type lets any get or post listener be passed in.
     */
    public static void refreshToken(@NonNull Activity activity, @NonNull ResponseListener<?> listener) {

        getToken(activity, new ResponseListener<String>() {
            @Override
            public void onSuccess(@Nullable String response) {

                if(response != null){
                    Log.d(TAG, "Token is refreshed");
                    // Stored before the listener is called, so a repeated request built in its
                    // callback picks up the new token from SharedPrefUtil.
                    SharedPrefUtil.setAccessToken(response);
                    // Reports "100" so the caller can repeat its request with the new token
                    listener.onError("100");
                }
            }

            @Override
            public void onError(String errorCode) {
                Toast.makeText(activity, activity.getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * POSTs the GeneralRequest body with none of the auth headers; the result arrives as a String
     * taken from "data".
     */
    public static void isExistEmail(@NonNull Activity activity, GeneralRequest request, ResponseListener<String> listener) {

        String url = getBaseUrl(activity) + "register/isEmailExists";
        post(activity, url, request, null, null, listener, String.class, activity);
    }

    /**
     * Same shape as isExistEmail, against the username endpoint; no auth headers are sent.
     */
    public static void isExistUsername(@NonNull Activity activity, GeneralRequest request, ResponseListener<String> listener) {

        String url = getBaseUrl(activity) + "register/isUsernameExists";
        post(activity, url, request, null, null, listener, String.class, activity);
    }

    /**
     * Registration POSTs the RegisterRequest body without auth headers and expects a TokenEntity
     * in "data".
     */
    public static void register(@NonNull Activity activity, @NonNull RegisterRequest request, ResponseListener<TokenEntity> listener) {

        String url = getBaseUrl(activity) + "register/customRegister";

        post(activity, url, request, null, null, listener, TokenEntity.class, activity);
    }

    /**
     * POSTs the same RegisterRequest model as register, to register/fbRegister, and also expects a
     * TokenEntity.
     */
    public static void fbLogin(@NonNull Activity activity, @NonNull RegisterRequest request, ResponseListener<TokenEntity> listener){

        String url = getBaseUrl(activity) + "register/fbRegister";

        post(activity, url, request, null, null, listener, TokenEntity.class, activity);
    }

    /**
     * POSTs the RegisterRequest to register/googleRegister without auth headers; the reply's
     * "data" becomes a TokenEntity.
     */
    public static void googleRegister(@NonNull Activity activity, @NonNull RegisterRequest request, ResponseListener<TokenEntity> listener) {

        String url = getBaseUrl(activity) + "register/googleRegister";
        post(activity, url, request, null, null, listener, TokenEntity.class, activity);
    }

    /**
     * POSTs the LoginRequest to "login/", trailing slash included, without auth headers; a
     * TokenEntity comes back in "data".
     */
    public static void login(@NonNull Activity activity, LoginRequest request, ResponseListener<TokenEntity> listener) {

        String url = getBaseUrl(activity) + "login/";
        post(activity, url, request, null, null, listener, TokenEntity.class, activity);
    }

    /**
     * Sends no body and no access token; the email travels only as a header, and the reply's
     * "data" is read as a Boolean.
     */
    public static void forgotPassword(@NonNull Activity activity, String email, ResponseListener<Boolean> listener) {

        String url = getBaseUrl(activity) + "auth/changePasswordRequest";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(EMAIL, email);
        post(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    /**
     * Uses POST with no body; userId is appended to the path as given, without URL encoding, and
     * the reply is read as a UserPagingEntity.
     */
    public static void getFollowerList(@NonNull Activity activity, String userId, ResponseListener<UserPagingEntity> listener) {

        String url = getBaseUrl(activity) + "user/followerList/" + userId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, null, headers, null, listener, UserPagingEntity.class, activity);
    }

    /**
     * The activity and page travel in the ActivityPagingRequest body rather than the path; liked
     * users come back as a UserPagingEntity.
     */
    public static void getActivityLikedUsers(@NonNull Activity activity, ActivityPagingRequest request, ResponseListener<UserPagingEntity> listener) {

        String url = getBaseUrl(activity) + "activity/getLikeUsers";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, UserPagingEntity.class, activity);
    }


    /**
     * For example userId "42" and pageNum "3" give the base URL plus "user/userFollowings/42/3";
     * both values are appended without encoding.
     */
    public static void getAnotherFollowingList(@NonNull Activity activity, String userId, String pageNum, ResponseListener<UserPagingEntity> listener) {

        String url = getBaseUrl(activity) + "user/userFollowings/"+ userId +"/"+ pageNum;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, UserPagingEntity.class, activity);
    }

    /**
     * Same layout as getAnotherFollowingList: userId "42" and pageNum "3" give
     * "user/userFollowers/42/3" after the base URL.
     */
    public static void getAnotherFollowerList(@NonNull Activity activity, String userId, String pageNum, ResponseListener<UserPagingEntity> listener) {

        String url = getBaseUrl(activity) + "user/userFollowers/"+ userId +"/"+ pageNum;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, UserPagingEntity.class, activity);
    }

    /**
     * The value returned by App.getLanguage becomes the last path segment, after the user id and
     * page number, so the reply depends on the current app language.
     */
    public static void getAnotherUserActivities(@NonNull Activity activity, String userId, String pageNum, ResponseListener<ActivityPagingEntity> listener) {

        String url = getBaseUrl(activity) + "activity/useractivities/"+ userId +"/"+ pageNum + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, ActivityPagingEntity.class, activity);
    }

    /**
     * GET with userId then pageNum in the path; photos arrive as a RoutePhotoEntity.
     */
    public static void getAnotherUserPhotos(@NonNull Activity activity, String userId, String pageNum, ResponseListener<RoutePhotoEntity> listener) {

        String url = getBaseUrl(activity) + "user/userPhotos/"+ userId +"/"+ pageNum;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePhotoEntity.class, activity);
    }

    /**
     * GET with userId then pageNum in the path; the reply's "data" is read as a RoutePagingEntity.
     */
    public static void getAnotherUserRoutes(@NonNull Activity activity, String userId, String pageNum, ResponseListener<RoutePagingEntity> listener) {

        String url = getBaseUrl(activity) + "route/userRoutes/"+ userId +"/"+ pageNum;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePagingEntity.class, activity);
    }

    /**
     * The path order is travelId, userId, travelStatus, which differs from the parameter order
     * travelStatus, travelId, userId.
     */
    public static void getAnotherUserTravelVenues(@NonNull Activity activity, String travelStatus, String travelId, String userId, ResponseListener<VenueList> listener) {

        String url = getBaseUrl(activity) + "venue/getUserVenuesByRouteId/"+ travelId +"/"+ userId +"/"+ travelStatus;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, VenueList.class, activity);
    }

    /**
     * Same path layout as getAnotherUserRoutes, under route/userFinishedRoutes.
     */
    public static void getAnotherUserFinishedRoutes(@NonNull Activity activity, String userId, String pageNum, ResponseListener<RoutePagingEntity> listener) {

        String url = getBaseUrl(activity) + "route/userFinishedRoutes/"+ userId +"/"+ pageNum;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePagingEntity.class, activity);
    }

    /**
     * Same path layout as getAnotherUserRoutes, under route/userStartedRoutes.
     */
    public static void getAnotherUserStartedRoutes(@NonNull Activity activity, String userId, String pageNum, ResponseListener<RoutePagingEntity> listener) {

        String url = getBaseUrl(activity) + "route/userStartedRoutes/"+ userId +"/"+ pageNum;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePagingEntity.class, activity);
    }

    /**
     * Uses POST with no body, unlike the other-user lists, which use GET with a page number;
     * userId is appended without encoding.
     */
    public static void getFollowingList(@NonNull Activity activity, String userId, ResponseListener<UserPagingEntity> listener) {

        String url = getBaseUrl(activity) + "user/followingList/" + userId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, null, headers, null, listener, UserPagingEntity.class, activity);
    }

    /**
     * POST with no body and no id; the user is identified only by the access-token and email
     * headers, and the profile comes back as a UserEntity.
     */
    public static void getUser(@NonNull Activity activity, ResponseListener<UserEntity> listener) {

        String url = getBaseUrl(activity) + "user/profile";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, null, headers, null, listener, UserEntity.class, activity);
    }

    public static void getAnotherUser(@NonNull Activity activity, String userId, ResponseListener<UserEntity> listener) {

        // user/userprofile/{id}

        String url = getBaseUrl(activity) + "user/userprofile/"+userId;
        // Same header pair as getUser; only the id in the path selects whose profile is returned.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, null, headers, null, listener, UserEntity.class, activity);
    }

    public static void getCountries(@NonNull Activity activity, ResponseListener<CountryList> listener) {
        // GET with the app language as the last path segment; the list is read as a CountryList.
        String url = getBaseUrl(activity) + "country/list/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, CountryList.class, activity);
    }

    public static void getCitiesByCountry(@NonNull Activity activity, String countryId, ResponseListener<CityList> listener) {

        // countryId is appended without encoding; cities come back as a CityList.
        String url = getBaseUrl(activity) + "country/citiesList/" + countryId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, CityList.class, activity);
    }

    public static void getContinentList(@NonNull Activity activity, ResponseListener<RouteTypeList> listener) {

        // Passes no custom headers, so only the three defaults from getCustomHeaders go out;
        // continents are read as a RouteTypeList.
        String url = getBaseUrl(activity) + "country/continentList/" + App.getLanguage();

        get(activity, url, null, null, null, listener, RouteTypeList.class, activity);
    }

    public static void getCountryListByContinent(@NonNull Activity activity, CountryRequest request, ResponseListener<CountryList> listener) {

        // POSTs the CountryRequest body without auth headers; the language sits in the path and
        // the reply is a CountryList.
        String url = getBaseUrl(activity) + "country/listByContinent/" + App.getLanguage();

        post(activity, url, request, null, null, listener, CountryList.class, activity);
    }

    public static void getCountryRoutes(@NonNull Activity activity, String countryId, String pageNum, ResponseListener<RoutePagingEntity> listener) {

        // For example countryId "5", pageNum "2" and the current language give
        // "route/getCountryRoutes/5/2/" followed by that language value.
        String url = getBaseUrl(activity) + "route/getCountryRoutes/"+ countryId +"/"+ pageNum + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePagingEntity.class, activity);
    }

    public static void getRouteTypes(@NonNull Activity activity, ResponseListener<RouteTypeList> listener) {

        // GET with the language in the path; the types are read as a RouteTypeList.
        String url = getBaseUrl(activity) + "routeType/list/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RouteTypeList.class, activity);
    }

    public static void getCategoryByRouteType(@NonNull Activity activity, ResponseListener<RouteTypeList> listener) {

        // Same RouteTypeList response type as getRouteTypes, from the route-statistic listing,
        // with the language in the path.
        String url = getBaseUrl(activity) + "routeType/listByRouteStatistic/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RouteTypeList.class, activity);
    }

    public static void getReportList(@NonNull Activity activity, ResponseListener<ReportList> listener) {

        // GET with the language in the path; the reply's "data" becomes a ReportList.
        String url = getBaseUrl(activity) + "report/list/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, ReportList.class, activity);
    }

    public static void shareRoute(@NonNull Activity activity, ShareRouteRequest request, ResponseListener<Boolean> listener) {

        // POSTs the ShareRouteRequest body with auth headers; "data" is read as a Boolean.
        String url = getBaseUrl(activity) + "route/share";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, Boolean.class, activity);
    }

    public static void saveRoute(@NonNull Activity activity, RouteRequest request, ResponseListener<Integer> listener) {

        // POSTs the RouteRequest body; "data" is read as an Integer and passed to the listener.
        String url = getBaseUrl(activity) + "route/save";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, Integer.class, activity);
    }

    public static void getMyRoutes(@NonNull Activity activity, String pageNum, ResponseListener<RoutePagingEntity> listener) {

        // Page number then language form the last two path segments; GET with auth headers.
        String url = getBaseUrl(activity) + "route/myRoutes/" + pageNum + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePagingEntity.class, activity);
    }

    public static void getMyFinishedRoutes(@NonNull Activity activity, String pageNum, ResponseListener<RoutePagingEntity> listener) {

        // Only the page number follows the path here, with no language segment, unlike
        // getMyRoutes.
        String url = getBaseUrl(activity) + "route/myFinishedRoutes/" + pageNum;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePagingEntity.class, activity);
    }

    public static void getMyStartedRoutes(@NonNull Activity activity, String pageNum, ResponseListener<RoutePagingEntity> listener) {

        // Same layout as getMyFinishedRoutes: one page-number segment and no language.
        String url = getBaseUrl(activity) + "route/myStartedRoutes/" + pageNum;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePagingEntity.class, activity);
    }

    public static void getMyPhotos(@NonNull Activity activity, String pageNum, ResponseListener<RoutePhotoEntity> listener) {

        // GET with the page number in the path; photos arrive as a RoutePhotoEntity.
        String url = getBaseUrl(activity) + "user/myPhotos/" + pageNum;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePhotoEntity.class, activity);
    }

    public static void getMostCountries(@NonNull Activity activity, ResponseListener<CountryList> listener) {

        // GET with the language in the path; the reply is read as a CountryList.
        String url = getBaseUrl(activity) + "country/mostRouteList/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, CountryList.class, activity);
    }

    public static void getRouteDetail(@NonNull Activity activity, String routeId, ResponseListener<RouteEntity> listener) {

        // The route id sits directly after "route/", followed by the language, e.g. id "9" gives
        // "route/9/" plus that language value.
        String url = getBaseUrl(activity) + "route/" + routeId + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RouteEntity.class, activity);
    }

    public static void getNearbyRoutes(@NonNull Activity activity, String pageNum, NearbyRouteRequest request, ResponseListener<RoutePagingEntity> listener) {

        // Mixes both styles: page and language go in the path while the NearbyRouteRequest body
        // carries the rest, sent by POST.
        String url = getBaseUrl(activity) + "route/getNearbyRoutes/" + pageNum + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, RoutePagingEntity.class, activity);
    }

    public static void getRoutesByRouteType(@NonNull Activity activity, String routeTypeId, String pageNum, ResponseListener<RoutePagingEntity> listener) {

        // Route type id, page and language form the path in that order; GET with auth headers.
        String url = getBaseUrl(activity) + "route/getRoutesByTypeId/" + routeTypeId +"/"+ pageNum + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePagingEntity.class, activity);
    }

    public static void getVenueRoutes(@NonNull Activity activity, String venueId, String pageNum, ResponseListener<RoutePagingEntity> listener) {

        // Venue id, page and language form the path in that order; GET with auth headers.
        String url = getBaseUrl(activity) + "route/getRoutesByVenueId/" + venueId +"/"+ pageNum + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RoutePagingEntity.class, activity);
    }

    public static void getLeaderboard(@NonNull Activity activity, ResponseListener<UserList> listener) {

        // GET without page or language; the leaderboard is read as a UserList.
        String url = getBaseUrl(activity) + "user/leaderboard";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, UserList.class, activity);
    }

    /**
     * Uses a fixed absolute URL instead of getBaseUrl and goes through getVersion, so none of the
     * default or auth headers from getCustomHeaders are added.
     */
    public static void getLastAndroidVersion(@NonNull Activity activity, ResponseListener<VersionInfo> listener) {
        getVersion(activity, "http://updates.example/util/version.json", listener, VersionInfo.class, activity);
    }

    public static void registerPushService(@NonNull Activity activity, PushRequest request, ResponseListener<Boolean> listener) {

        // POSTs the PushRequest body; boolean.class still reaches the listener as a boxed Boolean
        // from Gson.
        String url = getBaseUrl(activity) + "user/pushRegister";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, boolean.class, activity);
    }

    public static void clearPushId(@NonNull Activity activity, ResponseListener<Boolean> listener) {

        // POST with no body to login/logout using the current token and email headers; "data" is
        // read as a Boolean.
        String url = getBaseUrl(activity) + "login/logout";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void getCheckInList(@NonNull Activity activity, ResponseListener<CheckInList> listener) {

        // GET with auth headers and no parameters; the reply becomes a CheckInList.
        String url = getBaseUrl(activity) + "venue/check-inList";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, CheckInList.class, activity);
    }

    public static void deleteRoute(@NonNull Activity activity, String routeId, ResponseListener<Boolean> listener) {

        // Uses GET with the route id in the path rather than a POST body; the result is read as a
        // boxed Boolean.
        String url = getBaseUrl(activity) + "route/deleteRoute/" + routeId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, boolean.class, activity);
    }

    public static void getNewsCategory(@NonNull Activity activity, ResponseListener<NewsCategoryList> listener) {
        // GET with the language in the path; categories come back as a NewsCategoryList.
        String url = getBaseUrl(activity) + "category/list/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, NewsCategoryList.class, activity);
    }

    public static void getAdvertList(@NonNull Activity activity, ResponseListener<AdvertList> listener) {
        // GET with auth headers and no parameters; the reply's "data" is read as an AdvertList.
        String url = getBaseUrl(activity) + "advert/getActiveAdverts";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, AdvertList.class, activity);
    }

    public static void getNewsRoutes(@NonNull Activity activity, String categoryId, ResponseListener<RouteList> listener) {

        // Category id then language form the path; the routes are read as a RouteList rather than
        // a paging entity.
        String url = getBaseUrl(activity) + "category/routes/" + categoryId + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RouteList.class, activity);
    }

    public static void checkIn(@NonNull Activity activity, CheckInRequest request, ResponseListener<CheckInCompleteEntity> listener) {

        // POSTs the CheckInRequest body; the reply's "data" is read as a CheckInCompleteEntity.
        String url = getBaseUrl(activity) + "venue/check-in";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, CheckInCompleteEntity.class, activity);
    }

    public static void getNotificationList(@NonNull Activity activity, String page, ResponseListener<NotificationPagingEntity> listener){

        // GET with the page in the path and no language segment; the list is a
        // NotificationPagingEntity.
        String url = getBaseUrl(activity) + "notification/list/" + page;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, NotificationPagingEntity.class, activity);
    }

    //  USERS
    public static void updateUser(@NonNull Activity activity, UserUpdateRequest request, ResponseListener<String> listener){

        // POSTs the UserUpdateRequest body with auth headers; the listener receives a String from
        // "data".
        String url = getBaseUrl(activity) + "user/profile/update";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, String.class, activity);
    }

    public static void setServerLanguage(@NonNull Activity activity, String languageCode, ResponseListener<Boolean> listener){
        // The language code travels as a path segment of a GET, unencoded, rather than in a body.
        String url = getBaseUrl(activity) + "user/setUserLanguageCode/" + languageCode;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get( activity, url, null, headers, null, listener, Boolean.class, activity );
    }

    public static void updatePassword(@NonNull Activity activity, UpdatePasswordRequest request, ResponseListener<Boolean> listener){

        // POSTs the UpdatePasswordRequest body with auth headers; the result is a boxed Boolean.
        String url = getBaseUrl(activity) + "user/updatePassword";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, boolean.class, activity);
    }

    public static void sendDeviceInfo(@NonNull Activity activity, DeviceInfo deviceInfo, ResponseListener<Boolean> listener){
        // POSTs the DeviceInfo model as the body; any DeviceInfo serializable by Gson is accepted.
        String url = getBaseUrl(activity) + "user/deviceInfo";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, deviceInfo, headers, null, listener, Boolean.class, activity);
    }

    public static void disableAccount(@NonNull Activity activity, ResponseListener<Boolean> listener){
        // GET with no parameters; the account is identified only by the auth headers.
        String url = getBaseUrl(activity) + "user/disable";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void followUser(@NonNull Activity activity, String followedUserId, ResponseListener<String> listener){
        // POST with no body; the followed user's id is in the path and a String comes back from
        // "data".
        String url = getBaseUrl(activity) + "user/follow/" + followedUserId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, null, headers, null, listener, String.class, activity);
    }

    public static void unFollowUser(@NonNull Activity activity, String followedUserId, ResponseListener<String> listener){
        // Same shape as followUser under user/unfollow, with a String result.
        String url = getBaseUrl(activity) + "user/unfollow/" + followedUserId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, null, headers, null, listener, String.class, activity);
    }

    public static void cancelFollowRequest(@NonNull Activity activity, String followedUserId, ResponseListener<Boolean> listener){
        // Uses GET with the id in the path, unlike followUser and unFollowUser, which POST; the
        // result is a Boolean.
        String url = getBaseUrl(activity) + "user/cancelRequest/" + followedUserId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void approveFollowRequest(@NonNull Activity activity, String followingId, ResponseListener<Boolean> listener){
        // GET with followingId in the path; the result is read as a Boolean.
        String url = getBaseUrl(activity) + "user/approveFollowRequest/" + followingId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void rejectFollowRequest(@NonNull Activity activity, String followingId, ResponseListener<Boolean> listener){
        // Same shape as approveFollowRequest under user/rejectFollowRequest.
        String url = getBaseUrl(activity) + "user/rejectFollowRequest/" + followingId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void getFollowRequestList(@NonNull Activity activity, ResponseListener<UserList> listener){
        // GET with no parameters; pending requests come back as a UserList.
        String url = getBaseUrl(activity) + "user/followerRequestList";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, UserList.class, activity);
    }

    public static void blockUser(@NonNull Activity activity, String blockedUserId, ResponseListener<Boolean> listener){
        // GET with the blocked user's id in the path; the result is a Boolean.
        String url = getBaseUrl(activity) + "user/blockUser/" + blockedUserId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void unBlockUser(@NonNull Activity activity, String blockedUserId, ResponseListener<Boolean> listener){
        // Same shape as blockUser under user/unblockUser.
        String url = getBaseUrl(activity) + "user/unblockUser/" + blockedUserId;;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void getBlockedUsers(@NonNull Activity activity, ResponseListener<UserList> listener){
        // GET with no parameters; blocked users come back as a UserList.
        String url = getBaseUrl(activity) + "user/blockedUsersList";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, UserList.class, activity);
    }

    // ACTIVITY
    public static void getActivityComments(@NonNull Activity activity, ActivityCommentPagingRequest request, ResponseListener<RouteCommentEntity> listener){
        // Paging and activity ids go in the ActivityCommentPagingRequest body; comments are read
        // as a RouteCommentEntity, the same type used for route comments.
        String url = getBaseUrl(activity) + "activity/getAllActivityComments";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, RouteCommentEntity.class, activity);
    }

    public static void likeActivity(@NonNull Activity activity, ActivityLikeRequest request, ResponseListener<Boolean> listener){
        // POSTs the ActivityLikeRequest body; the result is a boxed Boolean.
        String url = getBaseUrl(activity) + "activity/likeActivity";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, boolean.class, activity);
    }

    public static void saveActivityComment(@NonNull Activity activity, ActivityCommentRequest request, ResponseListener<Boolean> listener){
        // POSTs the ActivityCommentRequest body; unlike saveComment, it leaves the level wait flag
        // untouched.
        String url = getBaseUrl(activity) + "activity/commentActivity";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, boolean.class, activity);
    }

    public static void startVenue(@NonNull Activity activity, StartVenueRequest request, ResponseListener<Boolean> listener){
        // POSTs the StartVenueRequest body; unlike startRoute, it leaves the badge and level wait
        // flags untouched.
        String url = getBaseUrl(activity) + "venue/startVenue";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, boolean.class, activity);
    }

    public static void getHomeActivities(@NonNull Activity activity, String pageNum, ResponseListener<ActivityPagingEntity> listener){
        // Page then language form the path; the feed is an ActivityPagingEntity.
        String url = getBaseUrl(activity) + "activity/home/" + pageNum + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, ActivityPagingEntity.class, activity);
    }

    public static void getMyActivities(@NonNull Activity activity, String pageNum, ResponseListener<ActivityPagingEntity> listener){
        // Same layout as getHomeActivities under activity/myactivities.
        String url = getBaseUrl(activity) + "activity/myactivities/" + pageNum + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, ActivityPagingEntity.class, activity);
    }

    public static void getActivityDetail(@NonNull Activity activity, String activityId, ResponseListener<ActivityEntity> listener){
        // Activity id then language form the path; a single ActivityEntity comes back.
        String url = getBaseUrl(activity) + "activity/getActivity/" + activityId + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, ActivityEntity.class, activity);
    }

    public static void deleteActivityComment(@NonNull Activity activity, String commentId, ResponseListener<Boolean> listener){
        // GET with the comment id in the path; the result is a Boolean.
        String url = getBaseUrl(activity) + "activity/deleteActivityComment/" + commentId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void sendCommentReport(@NonNull Activity activity, ActivityCommentReportRequest request, ResponseListener<Boolean> listener){

        // POSTs the ActivityCommentReportRequest body; the result is a Boolean.
        String url = getBaseUrl(activity) + "activity/reportComment";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, Boolean.class, activity);
    }

    public static void notifyShareAction(@NonNull Activity activity, ResponseListener<Boolean> listener){
        // GET with no parameters; only the auth headers identify the user.
        String url = getBaseUrl(activity) + "user/notifyServerForShareAction";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    // LEADERBOARD
    public static void getFollowLeaderboard(@NonNull Activity activity, String userId, ResponseListener<FollowLeaderboardEntity> listener){
        // GET with the user id in the path; the reply is read as a FollowLeaderboardEntity.
        String url = getBaseUrl(activity) + "user/leaderboard/following/" + userId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, FollowLeaderboardEntity.class, activity);
    }

    // BADGES
    public static void getBadgeList(@NonNull Activity activity, ResponseListener<BadgeList> listener){
        // GET with the language in the path; all badges come back as a BadgeList.
        String url = getBaseUrl(activity) + "badge/list/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, BadgeList.class, activity);
    }

    public static void getMyBadgeList(@NonNull Activity activity, ResponseListener<BadgeList> listener){
        // Same shape as getBadgeList; the user is identified by the auth headers alone.
        String url = getBaseUrl(activity) + "badge/getMyBadges/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, BadgeList.class, activity);
    }

    public static void getAnotherUserBadgeList(@NonNull Activity activity, String userId, ResponseListener<BadgeList> listener){
        // User id then language form the path; the reply is a BadgeList.
        String url = getBaseUrl(activity) + "badge/getUserBadges/" + userId + "/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, BadgeList.class, activity);
    }

    // UPLOAD_TASKS
    public static void uploadTask(@NonNull Activity activity, String email, String filePath, @NonNull ResponseListener<String> responseListener) {

        // Runs through UploadFileTask.execute instead of get or post, so the error-code routing,
        // badge checks and retry policy above do not apply; the email header comes from the
        // parameter rather than the stored preference.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, email);

        // The upload URL joins App.getApiUrl with the upload_url resource directly, not via
        // getBaseUrl, so it does not depend on whether the activity is finishing.
        String uploadUrl = App.getApiUrl(activity) + activity.getString(R.string.upload_url);

        // The wrapper listener forwards onError and onSuccess to the caller's listener unchanged,
        // so the uploaded path string reaches it as returned by the task.
        new UploadFileTask(activity, uploadUrl, new ResponseListener<String>() {
            @Override
            public void onError(String error) {
                responseListener.onError(error);
            }

            @Override
            public void onSuccess(String path) {
                responseListener.onSuccess(path);
            }
        }, headers, filePath).execute();
    }

    // ROUTES
    public static void getRouteVenues(@NonNull Activity activity, RoutePagingRequest request, ResponseListener<VenuePagingEntity> listener) {

        // POSTs the RoutePagingRequest body; venues come back as a VenuePagingEntity.
        String url = getBaseUrl(activity) + "venue/routeVenues";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, VenuePagingEntity.class, activity);
    }

    public static void getRouteToDoList(@NonNull Activity activity, ToDoRequest request, ResponseListener<ToDoPagingEntity> listener) {

        String url = getBaseUrl(activity) + "mustsee/routeMustseeList";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, ToDoPagingEntity.class, activity);
    }

    public static void getRouteImages(@NonNull Activity activity, RoutePagingRequest request, ResponseListener<RoutePhotoEntity> listener) {

        // POSTs the same RoutePagingRequest type as getRouteVenues; images come back as a
        // RoutePhotoEntity.
        String url = getBaseUrl(activity) + "image/routeImages";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, RoutePhotoEntity.class, activity);
    }

    public static void getRouteComments(@NonNull Activity activity, RoutePagingRequest request, ResponseListener<RouteCommentEntity> listener){
        // POSTs a RoutePagingRequest; comments are read as a RouteCommentEntity.
        String url = getBaseUrl(activity) + "comment/routeComments";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, RouteCommentEntity.class, activity);
    }

    public static void saveComment(@NonNull Activity activity, CommentRequest request, ResponseListener<Boolean> listener){
        String url = getBaseUrl(activity) + "comment/save";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        // Set before post, so the level check on this reply, and on any later reply, runs with the
        // flag on.
        isWaitLevel = true;
        post(activity, url, request, headers, null, listener, boolean.class, activity);
    }

    public static void pointRoute(@NonNull Activity activity, RatingRequest request, ResponseListener<Boolean> listener){
        // POSTs the RatingRequest body; the result is a Boolean.
        String url = getBaseUrl(activity) + "route/pointRoute";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, Boolean.class, activity);
    }

    public static void startRoute(@NonNull Activity activity, String routeId, ResponseListener<Integer> listener){
        String url = getBaseUrl(activity) + "route/startRoute/" + routeId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        // Both flags are set before queueing, so the badge and level checks on this reply, and on
        // any later reply, run with them on.
        isWaitBadge = true;
        isWaitLevel = true;
        get(activity, url, null, headers, null, listener, int.class, activity);
    }

    public static void favouriteRoute(@NonNull Activity activity, String routeId, ResponseListener<Boolean> listener){
        // GET with the route id in the path; the result is a Boolean.
        String url = getBaseUrl(activity) + "route/addFavouriteRoute/" + routeId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void deleteFavouriteRoute(@NonNull Activity activity, String routeId, ResponseListener<Boolean> listener){
        // Same shape as favouriteRoute under route/deleteFavouriteRoute.
        String url = getBaseUrl(activity) + "route/deleteFavouriteRoute/" + routeId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void updateRoute(@NonNull Activity activity, UpdateRouteRequest request, ResponseListener<Boolean> listener){

        // POSTs the UpdateRouteRequest body to the endpoint for route fields other than venues;
        // the result is a Boolean.
        String url = getBaseUrl(activity) + "route/updateRouteWithoutVenues";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, Boolean.class, activity);
    }

    public static void updateRouteToDo(@NonNull Activity activity, UpdateRouteToDoRequest request, ResponseListener<Boolean> listener){

        // POSTs the UpdateRouteToDoRequest body; the result is a Boolean.
        String url = getBaseUrl(activity) + "route/updateDoList";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, Boolean.class, activity);
    }

    public static void updateRouteVenues(@NonNull Activity activity, UpdateRouteVenueRequest request, ResponseListener<Boolean> listener){

        // POSTs the UpdateRouteVenueRequest body; the result is a Boolean.
        String url = getBaseUrl(activity) + "route/updateVenueList";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, Boolean.class, activity);
    }

    public static void getTravelVenues(@NonNull Activity activity, String routeId, String travelId, ResponseListener<VenueList> listener){

        // Route id then travel id form the path; the reply is a VenueList, as in
        // getAnotherUserTravelVenues.
        String url = getBaseUrl(activity) + "venue/getMyVenuesByRouteId/" + routeId + "/" + travelId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, VenueList.class, activity);
    }

    public static void sendRouteComplaint(@NonNull Activity activity, ComplaintRequest request, ResponseListener<Boolean> listener){
        // POSTs the ComplaintRequest body; sendUserComplaint sends the same type to a different
        // endpoint.
        String url = getBaseUrl(activity) + "route/complaint";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, boolean.class, activity);
    }

    public static void sendUserComplaint(@NonNull Activity activity, ComplaintRequest request, ResponseListener<Boolean> listener){
        // Same request type as sendRouteComplaint, under the user path.
        String url = getBaseUrl(activity) + "user/complaint";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, boolean.class, activity);
    }

    public static void sendRouteCommentReport(@NonNull Activity activity, RouteCommentReportRequest request, ResponseListener<Boolean> listener){
        // POSTs the RouteCommentReportRequest body; the result is a Boolean.
        String url = getBaseUrl(activity) + "comment/reportRouteComment";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, Boolean.class, activity);
    }

    /**
     * Uploads to a caller-supplied URL with the stored email header and the venueId passed to the
     * task; on success the task's result string is dropped and the listener gets true.
     */
    public static void uploadRouteImage(@NonNull Activity activity, String url, String imagePath, int venueId, @NonNull ResponseListener<Boolean> responseListener){

        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        new UploadFileTask(activity, url, new ResponseListener<String>() {
            @Override
            public void onError(String error) {
                responseListener.onError(error);
            }

            @Override
            public void onSuccess(String result) {
                responseListener.onSuccess(true);
            }
        }, headers, imagePath, venueId).execute();
    }
    // VENUES

    public static void getVenuePhotos(@NonNull Activity activity, VenuePhotoRequest request, ResponseListener<PhotoSearchEntity> listener){
        // POSTs the VenuePhotoRequest body; photos come back as a PhotoSearchEntity, the same type
        // as searchPhoto.
        String url = getBaseUrl(activity) + "image/getVenuePhotos";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, PhotoSearchEntity.class, activity);
    }

    public static void getVenueDetail(@NonNull Activity activity, String venueDetailId, ResponseListener<VenueEntity> listener) {

        // GET with the venue detail id in the path; the reply is a VenueEntity.
        String url = getBaseUrl(activity) + "venue/venueDetail/" + venueDetailId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, VenueEntity.class, activity);
    }

    // PHOTO
    public static void getPhotoDetail(@NonNull Activity activity, String PhotoId, ResponseListener<RouteImageEntity> listener) {
        // GET with the photo id in the path; the reply is a RouteImageEntity.
        String url = getBaseUrl(activity) + "image/getImage/" + PhotoId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, RouteImageEntity.class, activity);
    }

    public static void likePhoto(@NonNull Activity activity, PhotoLikeRequest request, ResponseListener<Boolean> listener) {
        // POSTs the PhotoLikeRequest body; the result is a boxed Boolean.
        String url = getBaseUrl(activity) + "image/like";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, boolean.class, activity);
    }

    public static void deleteImage(@NonNull Activity activity, String id, ResponseListener<Boolean> listener) {
        // GET with the image id in the path under the route endpoints; the result is a Boolean.
        String url = getBaseUrl(activity) + "route/deleteImage/" + id;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void deleteRouteComment(@NonNull Activity activity, String commentId, ResponseListener<Boolean> listener) {
        // GET with the comment id in the path; the result is a Boolean.
        String url = getBaseUrl(activity) + "comment/deleteRouteComment/" + commentId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, Boolean.class, activity);
    }

    public static void getPhotoLikedUsers(@NonNull Activity activity, PhotoPagingRequest request, ResponseListener<UserPagingEntity> listener){
        // POSTs the PhotoPagingRequest body; users come back as a UserPagingEntity.
        String url = getBaseUrl(activity) + "image/likedUsers";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, UserPagingEntity.class, activity);
    }

    // TRAVELS
    public static void getTravelImages(@NonNull Activity activity, TravelPagingRequest request, ResponseListener<RoutePhotoEntity> listener){
        // POSTs the TravelPagingRequest body; images are read as a RoutePhotoEntity.
        String url = getBaseUrl(activity) + "image/venueTravelImages";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, RoutePhotoEntity.class, activity);
    }
    /**
     * GET with the travel id in the path; boolean.class reaches the listener as a boxed Boolean.
     */
    public static void cancelTravel(@NonNull Activity activity, String travelId, ResponseListener<Boolean> listener){
        String url = getBaseUrl(activity) + "route/deleteTravel/" + travelId;
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        get(activity, url, null, headers, null, listener, boolean.class, activity);
    }

    // SEARCH
    public static void search(@NonNull Activity activity, SearchRequest request, ResponseListener<TopSearchEntity> listener) {

        // POST with the language in the path and the SearchRequest in the body; results come back
        // as a TopSearchEntity.
        String url = getBaseUrl(activity) + "search/topSearch/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, TopSearchEntity.class, activity);
    }

    public static void searchUser(@NonNull Activity activity, UserSearchRequest request, ResponseListener<UserSearchEntity> listener){

        // POSTs the UserSearchRequest body to "search" with no language segment; results are a
        // UserSearchEntity.
        String url = getBaseUrl(activity) + "search";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, UserSearchEntity.class, activity);
    }

    public static void searchRoute(@NonNull Activity activity, RouteSearchRequest request, ResponseListener<RouteSearchEntity> listener) {

        // POST with the language in the path and the RouteSearchRequest body; results are a
        // RouteSearchEntity.
        String url = getBaseUrl(activity) + "search/routeSearch/" + App.getLanguage();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, RouteSearchEntity.class, activity);
    }

    public static void searchVenues(@NonNull Activity activity, VenueSearchRequest request, ResponseListener<VenuePagingEntity> listener) {

        // POSTs the VenueSearchRequest body with no language segment; results are a
        // VenuePagingEntity.
        String url = getBaseUrl(activity) + "search/venueSearch";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, VenuePagingEntity.class, activity);
    }

    public static void searchPhoto(@NonNull Activity activity, RouteSearchRequest request, ResponseListener<PhotoSearchEntity> listener) {

        // Reuses the RouteSearchRequest type as its body; results come back as a
        // PhotoSearchEntity.
        String url = getBaseUrl(activity) + "search/photoSearch";
        HashMap<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN, SharedPrefUtil.getAccessToken());
        headers.put(EMAIL, SharedPrefUtil.getString("KEY_EMAIL"));

        post(activity, url, request, headers, null, listener, PhotoSearchEntity.class, activity);
    }

    public static void searchPlace(@NonNull Activity activity, String query, String nearPlace, ResponseListener<FoursquareSearchVenueEntity> listener) {
        // The argument order changes here: query comes before nearPlace in this method but after
        // it in getPlaceAutoCompleteUrl.
        getPlaces(activity, getPlaceAutoCompleteUrl(activity, nearPlace, query), listener);
    }

    /**
     * POSTs the place-search URL as a StringRequest with no body or custom headers. The whole
     * reply, not a "data" member, is converted to FoursquareSearchVenueEntity, and failures are
     * only logged, so the listener hears nothing on error. Only a null activity stops the call.
     */
    private static void getPlaces(@NonNull Activity activity, String url, @Nullable ResponseListener<FoursquareSearchVenueEntity> listener) {
        if (activity == null) {
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                (String response) -> {

                    Gson gson = new GsonBuilder().create();
                    // Text that is not a JSON object throws here, inside the success callback,
                    // before the listener is reached.
                    JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
                    if (listener != null) {
                        listener.onSuccess(gson.fromJson(obj, FoursquareSearchVenueEntity.class));
                    }

                    Log.d(TAG, "Google place search success");

                },
                error -> Log.d(TAG, "onErrorResponse: " + error.getMessage())) {
        };

        // Same single-attempt, uncached settings as the backend GET calls; the activity is the
        // tag, so cancelAllRequest also removes this search.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        stringRequest.setShouldCache(false);
        VolleyClient.getInstance(activity.getApplicationContext()).addToRequestQueue(stringRequest, activity);
    }

    /**
     * An empty nearPlace becomes the whole "?intent=global" query start; otherwise nearPlace
     * follows "?near=" URL-encoded. For example, nearPlace "Paris" and place "cafe bar" give
     * ".../search?near=Paris&client_id=...&client_secret=...&query=cafe+bar&v=...&locale=en".
     */
    public static String getPlaceAutoCompleteUrl(Activity activity, String nearPlace, String place) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("https://api.foursquare.com/v2/venues/search");

        if (TextUtils.isEmpty(nearPlace)) {
            nearPlace = "?intent=global";
        } else {
            stringBuilder.append("?near=");
            try {
                // If encoding throws, the unencoded nearPlace is appended after "?near=" instead.
                nearPlace = URLEncoder.encode(nearPlace, "utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // This appends either the encoded location or the "?intent=global" text, and only the
        // latter supplies its own question mark.
        stringBuilder.append(nearPlace);
        stringBuilder.append("&client_id=");
        // Client id and secret come from string resources and travel in the query string of every
        // search URL.
        stringBuilder.append(activity.getString(R.string.foursquare_client_id));
        stringBuilder.append("&client_secret=");
        stringBuilder.append(activity.getString(R.string.foursquare_client_secret));
        stringBuilder.append("&query=");
        try {
            // The query text is URL-encoded too. If encoding throws, "&query=" is left empty and
            // the URL is still returned.
            stringBuilder.append(URLEncoder.encode(place, "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        stringBuilder.append("&v=");
        // The v parameter is the device's current date as eight digits, year then month then day,
        // formatted in the default locale.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        stringBuilder.append(simpleDateFormat.format(calendar.getTime()));
        stringBuilder.append("&locale=en");

        return stringBuilder.toString();
    }

    /**
     * Builds the venue detail URL with fsqId placed in the path as given, without encoding, plus
     * the same credential and date parameters as the search URL but no locale.
     */
    public static String getVenueDetailUrl(Activity activity, String fsqId) {

        String clientId = activity.getString(R.string.foursquare_client_id);
        String clientSecret = activity.getString(R.string.foursquare_client_secret);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

        return "https://api.foursquare.com/v2/venues/" + fsqId + "?client_id="
                + clientId + "&client_secret=" + clientSecret + "&v=" + simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Cancels every queued request tagged with this activity; every Volley call in this class
     * passes the calling activity as its tag, so one call here removes the activity's pending
     * backend, version and place-search requests.
     */
    public static void cancelAllRequest(@NonNull Activity activity) {
        VolleyClient.getInstance(activity.getApplicationContext()).cancelRequest(activity);
    }

    public static final String BOUNDARY = "ANY_STRING";
    /**
     * Shared by all calls: get and post overwrite it with the current body before queueing, post
     * hands it to Volley as the body, and the reply logging in get and getVersion reads whatever
     * it holds when a response arrives.
     */
    @Nullable
    private static JSONObject jsonRequest;

}
