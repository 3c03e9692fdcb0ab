/*
 * Shows one travel in progress: its route header, distance and duration, and a list of venues
 * loaded from the server, from which the user can check in at, add a photo to, or get directions
 * to each venue. The GoogleApiClient connects in onStart and disconnects in onStop, and fused
 * location updates run while the activity is resumed. Each location fix goes into the list adapter
 * and may finish a check-in that was waiting for a location. A check-in opens a dialog only when
 * the venue is close enough, then sends the result to the server and raises the visited count at
 * once. Server error "100" makes each request here resend itself, and settings and permission
 * answers come back through onResult, onActivityResult and onRequestPermissionsResult.
 */
package com.melvolin.celebi.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.CheckInCompleteEntity;
import com.melvolin.celebi.models.DateEntity;
import com.melvolin.celebi.models.UploadImageEntity;
import com.melvolin.celebi.models.VenueEntity;
import com.melvolin.celebi.models.VenueList;
import com.melvolin.celebi.requests.CheckInRequest;
import com.melvolin.celebi.requests.StartVenueRequest;
import com.melvolin.celebi.ui.adapters.TravelVenueListAdapter;
import com.melvolin.celebi.ui.dialogs.CheckInDialog;
import com.melvolin.celebi.ui.dialogs.DialogWithImage;
import com.melvolin.celebi.ui.dialogs.GalleryDialog;
import com.melvolin.celebi.ui.dialogs.TutorialDialog;
import com.melvolin.celebi.ui.fragments.TravelMapViewFragment;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.Constants;
import com.melvolin.celebi.utils.DialogUtil;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.PermissionUtil;
import com.melvolin.celebi.utils.PhotoUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Acts as its own listener for app bar scrolling, GoogleApiClient connection events, the
 * location-settings check result, fused location fixes and images delivered by PhotoUtil, so all
 * of these callbacks share the fields below.
 */
public class TravelDetailActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>,
        LocationListener, PhotoUtil.ImageAttachmentListener {

    private final String TAG = "TravelDetailActivity";

    /**
     * Preferred gap between location updates, in milliseconds; fixes may also arrive as often as
     * FASTEST_INTERVAL (500 ms) when other clients request them.
     */
    private static final long INTERVAL = 1000 * 1;
    private static final long FASTEST_INTERVAL = 500;

    private RecyclerView recyclerView;
    private CustomTextView visitedVenue, totalVenue;
    private CircularProgressView progressView;
    /**
     * compVenue holds the visited-venue count as text and is parsed with Integer.parseInt when a
     * check-in is made, so it must hold a plain integer; routeId and travelId are also parsed to
     * int for the requests.
     */
    private String url, routeId, travelId, startedTime, compVenue, travelName;
    /**
     * Row index of this travel in the calling list, or -1 when the intent did not supply it; it is
     * sent with the cancel broadcast only when it is not -1.
     */
    private int position;
    private RequestManager glide;
    private TravelVenueListAdapter adapter;
    private CoordinatorLayout coordinatorLayout;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    protected LocationSettingsRequest locationSettingsRequest;
    /**
     * checkInVenue is the venue waiting for a check-in until the dialog answers, and addPhotoVenue
     * is the venue that the next gallery or camera upload is tagged with.
     */
    private VenueEntity checkInVenue, addPhotoVenue;
    /**
     * Latest fused location fix; it stays null until the first update, and checkInServer reads it
     * without a null check, relying on doCheckIn having been reached with a fix.
     */
    private Location myLocation;
    /**
     * Set to true only when getTravelVenues succeeds with a list; the menu and map buttons return
     * at once while it is false.
     */
    private boolean isLoadingData;
    /**
     * Adapter callback for the venue now being checked in, told true as soon as the user confirms
     * and false if the server then rejects the check-in.
     */
    private TravelVenueListAdapter.CheckInCallback callback;
    /**
     * Set only in onCreate once the location permission check passes; onResume restarts location
     * updates only when it is true.
     */
    private boolean isLocationPermission;
    private PermissionUtil permissionUtil;
    /**
     * Reset to false before each permission check and set to true after the "permission denied"
     * prompt is shown, so one round of requests shows that prompt at most once.
     */
    private boolean showRationale;
    private View shadow;
    /**
     * totalDistance is read as metres (it is divided by 1000 for the km label), and
     * totalVenueCount is the size of the loaded venue list, passed on to the completed-travel
     * page.
     */
    private int userId, totalDistance, totalVenueCount;
    private PhotoUtil imageUtil;

    /*ON ACTIVITY RESULT*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results belong to PhotoUtil, which may then call imageAttachment on
        // this activity; every other request code is handled here.
        if (requestCode == Constants.CHOICE_AVATAR_FROM_CAMERA ||
                requestCode == Constants.CHOICE_AVATAR_FROM_GALLERY) {
            imageUtil.onActivityResult(requestCode, resultCode, data);
        } else {

            switch (requestCode) {
                // Check for the integer request code originally supplied to startResolutionForResult().
                case 1:
                    // Request code 1 is the one onResult passes to startResolutionForResult. If
                    // the user accepts, updates start at once; if the user declines, nothing
                    // starts until a later settings check succeeds.
                    switch (resultCode) {
                        case RESULT_OK:
                            Log.i(TAG, "User agreed to make required location settings changes.");
                            startLocationUpdates();
                            break;
                        case RESULT_CANCELED:
                            Log.i(TAG, "User chose not to make required location settings changes.");
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.d(TAG, "Connection failed: " + result.toString());
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    /*CREATE*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel);

        coordinatorLayout = findViewById(R.id.container);

        // Missing string extras become null and missing int extras take the defaults given here:
        // -1 for position and userId, and 0 for distance.
        url = getIntent().getStringExtra("RouteImage");
        routeId = getIntent().getStringExtra("RouteId");
        travelId = getIntent().getStringExtra("TravelId");
        position = getIntent().getIntExtra("Position", -1);
        userId = getIntent().getIntExtra("UserId", -1);
        startedTime = getIntent().getStringExtra("StartedTime");
        totalDistance = getIntent().getIntExtra("Distance", 0);
        compVenue = getIntent().getStringExtra("VenueCount");
        travelName = getIntent().getStringExtra("RouteName");
        shadow = findViewById(R.id.shadow);

        AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
        // The false argument is passed as PhotoUtil's second constructor parameter; this PhotoUtil
        // handles camera and gallery results and permission code 111 for this activity.
        imageUtil = new PhotoUtil(this, false);
        permissionUtil = new PermissionUtil();
        appBarLayout.addOnOffsetChangedListener(this);
        glide = Glide.with(this);

        // From KitKat on, the toolbar container is moved down by the status bar height and the
        // toolbar is made taller by the same amount, so the shadow is placed exactly below the
        // taller toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout ly_toolbar = findViewById(R.id.ly_toolbar);
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, SupportUtil.getStatusBarHeight(this), 0, 0);
            ly_toolbar.setLayoutParams(layoutParams);

            Toolbar mToolbar = findViewById(R.id.toolbar);
            int height = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + SupportUtil.getStatusBarHeight(this);
            ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
            params.height = height;
            mToolbar.setLayoutParams(params);

            CoordinatorLayout.LayoutParams paramsShadow = new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.shadow_height));
            paramsShadow.setMargins(0, height, 0, 0);
            shadow.setLayoutParams(paramsShadow);
        }

        progressView = findViewById(R.id.progress_bar);

        CustomTextView txtToolbarRouteName = findViewById(R.id.txt_toolbar_route_name);
        txtToolbarRouteName.setText(travelName);

        totalVenue = findViewById(R.id.txt_total_venues);
        visitedVenue = findViewById(R.id.txt_visited_venue);

        CustomTextView distanceCovered = findViewById(R.id.txt_distance_covered);
        CustomTextView travelDuration = findViewById(R.id.txt_travel_duration);

        ImageView imgRouteBg = findViewById(R.id.img_route_bg);
        ImageView imgMenu = findViewById(R.id.img_menu);

        // The popup menu is built once here; its item listener is set again each time the menu
        // icon is clicked.
        final PopupMenu popupMenu = new PopupMenu(this, imgMenu);
        popupMenu.inflate(R.menu.my_travel_menu);

        imgMenu.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                //block loading
                if (!isLoadingData) {
                    return;
                }

                popupMenu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.menu_delete) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TravelDetailActivity.this);
                        builder.setTitle(R.string.cancel_travel);
                        builder.setMessage(R.string.are_you_sure_cancel_travel);
                        builder.setNegativeButton(R.string.no, (dialog, which) -> popupMenu.dismiss());
                        // The cancel request is sent and the activity finishes at once without
                        // waiting for the server's answer; a local "cancelTravel" broadcast
                        // carrying the row position goes out only when the caller supplied one.
                        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                            cancelTravel();
                            if (position != -1) {
                                Intent intent = new Intent("cancelTravel");
                                intent.putExtra("id", position);
                                LocalBroadcastManager.getInstance(TravelDetailActivity.this).sendBroadcast(intent);
                            }
                            finish();
                            FirebaseLogUtil.event("cancel_travel_clicked");
                        });
                        builder.show();
                    }
                    return false;
                });
                popupMenu.show();
            }
        });

        ImageView imgLocation = findViewById(R.id.img_location);

        imgLocation.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                //block loading
                if (!isLoadingData) {
                    return;
                }
                // The map fragment gets the current venue list as a Gson JSON string, so it shows
                // whatever the adapter holds at the moment of the click.
                String list = new Gson().toJson(adapter.getItems());
                FragmentUtil.addFragment(TravelDetailActivity.this, R.id.container,
                        "TravelMapViewFragment", TravelMapViewFragment.newInstance(list));
            }
        });

        // Example: an intent distance of 1500 becomes 1.5, and "#.##" prints it as "1.5 km"
        // because it drops trailing zeros and keeps at most two decimals.
        double distanceKm = ((double) totalDistance) / 1000;
        DecimalFormat df = new DecimalFormat("#.##");
        distanceCovered.setText(df.format(distanceKm) + " km");
        visitedVenue.setText(compVenue);

        // Duration is measured from startedTime to now when the screen is built and is not
        // refreshed while the activity stays open.
        DateEntity date = SupportUtil.calculateBetweenTime(startedTime);
        travelDuration.setText(String.format(Locale.getDefault(), getString(R.string.duration_type),
                date.getDay(), date.getHour(), date.getMinute()));

        recyclerView = findViewById(R.id.ryc_place_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // The adapter starts with an empty list; getTravelVenues fills it once the server answers.
        adapter = new TravelVenueListAdapter(TravelDetailActivity.this, glide, new VenueList(), travelId, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setVenueItemListener(new TravelVenueListAdapter.TravelVenueListener() {

            @Override
            public void onAddPhoto(@NonNull VenueEntity venue) {

                final CharSequence[] items = {getString(R.string.camera),
                        getString(R.string.gallery)};
                // The chosen venue is kept so that openGallery and imageAttachment, which run
                // later, can tag the upload with this venue's title and id.
                addPhotoVenue = venue;

                AlertDialog.Builder builder = new AlertDialog.Builder(TravelDetailActivity.this);
                builder.setTitle(getString(R.string.addPhoto));

                builder.setItems(items, (dialog, item) -> {

                    String eventName;

                    // Items are matched by their displayed text, which is the same string resource
                    // used to build the array, so the two branches line up with the two entries.
                    if (items[item].equals(getString(R.string.camera))) {

                        imageUtil.launchCamera();
                        eventName = "open_camera_clicked";

                    } else if (items[item].equals(getString(R.string.gallery))) {

                        showRationale = false;
                        // If read permission is not granted yet, the dialog stops here; request
                        // code 113 in onRequestPermissionsResult then opens the gallery once
                        // permission is granted. No analytics event is logged on this path.
                        if (!permissionUtil.checkReadStoragePermission(TravelDetailActivity.this)) {
                            return;
                        }
                        openGallery();
                        eventName = "open_gallery_clicked";
                    } else {
                        return;
                    }
                    FirebaseLogUtil.event(eventName);
                });

                builder.show();
            }

            @Override
            public void onCheckIn(VenueEntity venue, TravelVenueListAdapter.CheckInCallback checkCallback) {
                // Starts a fresh check-in: the venue and callback are kept, and isDoCheckIn tells
                // onLocationChanged whether this check-in still needs a location fix.
                isDoCheckIn = false;
                checkInVenue = venue;
                callback = checkCallback;
                showRationale = false;
                if (!permissionUtil.checkLocationPermission(TravelDetailActivity.this, coordinatorLayout)) {
                    return;
                }

                checkLocationSettings();
                // With a fix already known the dialog opens now; otherwise checkInVenue stays set
                // and the next onLocationChanged call runs doCheckIn.
                if (myLocation != null) {
                    doCheckIn(myLocation);
                    isDoCheckIn = true;
                }
            }

            @Override
            public void onDirection(VenueEntity venue) {

                showRationale = false;
                if (!permissionUtil.checkLocationPermission(TravelDetailActivity.this, coordinatorLayout)) {
                    return;
                }
                checkLocationSettings();

                // Six decimals of latitude and longitude go into the navigation URI, and
                // Locale.ROOT keeps a dot as the decimal separator whatever the device language
                // is.
                String navigationUrl = String.format(Locale.ROOT, "google.navigation:q=%.6f,%.6f", venue.getLatitude(), venue.getLongitude());
                Log.d("", String.format(Locale.ROOT, "google.navigation:q=%.2f,%.2f", venue.getLatitude(), venue.getLongitude()));
                Log.d("", String.format(Locale.ROOT, "google.navigation:q=%.3f,%.3f", venue.getLatitude(), venue.getLongitude()));
                Log.d("", String.format(Locale.ROOT, "google.navigation:q=%.4f,%.4f", venue.getLatitude(), venue.getLongitude()));

                // The view intent is built from the launch intent of the Google Maps package, so
                // the directions open in that app.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(navigationUrl));
                startActivity(intent);

                StartVenueRequest request = new StartVenueRequest();
                request.setVenueId(venue.getVenueId());
                request.setTravelId(Integer.parseInt(travelId));

                // The start-venue request carries the user's position only when a fix is already
                // known; otherwise the latitude and longitude are left unset.
                if (myLocation != null) {
                    request.setLatitude(String.valueOf(myLocation.getLatitude()));
                    request.setLongitude(String.valueOf(myLocation.getLongitude()));
                }

                startVenue(request);
                FirebaseLogUtil.event("direction_button_clicked");
            }
        });

        getTravelVenues();

        glide.load(url).thumbnail(0.5f).into(imgRouteBg);
        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                finish();
            }
        });

        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        buildGoogleApiClient();
        createLocationSettingsRequest();

        showRationale = false;
        // When tutorial 5 has not been shown yet, the location permission and settings checks wait
        // until the tutorial dialog is dismissed; otherwise they run now.
        if (!SharedPrefUtil.isTutorialShown(5)) {

            TutorialDialog dialog = new TutorialDialog(this, 5);
            dialog.show();
            dialog.setDismissListener(() -> {

                if (!permissionUtil.checkLocationPermission(TravelDetailActivity.this, coordinatorLayout)) {
                    return;
                }
                isLocationPermission = true;
                checkLocationSettings();
            });

        } else {
            if (!permissionUtil.checkLocationPermission(TravelDetailActivity.this, coordinatorLayout)) {
                return;
            }
            isLocationPermission = true;
            checkLocationSettings();
        }
    }

    /*CANCEL TRAVEL*/
    private void cancelTravel() {
        VolleyRequests.cancelTravel(this, travelId, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean locationEntityList) {

            }

            @Override
            public void onError(String error) {

                // Error "100" sends the same cancel request again, with no limit on retries; other
                // errors and the success result are ignored.
                if ("100".equals(error)) {
                    cancelTravel();
                }
            }
        });
    }

    /*CHECK IN*/
    private void checkInServer(String routeId, @NonNull VenueEntity venueEntity, String comment) {

        CheckInRequest request = new CheckInRequest();
        request.setVenueId(venueEntity.getVenueId());
        request.setRouteId(Integer.parseInt(routeId));
        request.setTravelId(Integer.parseInt(travelId));
        // myLocation must be non-null here; both routes into doCheckIn pass a fix that has already
        // been stored in myLocation.
        request.setFinishedLatitude(String.valueOf(myLocation.getLatitude()));
        request.setFinishedLongitude(String.valueOf(myLocation.getLongitude()));
        // Time and distance are always sent as 0 for a check-in made from this screen.
        request.setTime(0);
        request.setDistance(0);
        request.setComment(comment);

        DialogWithImage dialog = new DialogWithImage(TravelDetailActivity.this,
                R.drawable.ic_check_in_venue, R.string.you_ve_reached_the_venue);
        dialog.show();

        // The adapter and the visited label are updated before the server answers. Example: with
        // compVenue "3" the label shows 4 at once, and if the server rejects the check-in the
        // label goes back to 3.
        if (callback != null) {
            callback.resultCheckIn(true);
        }

        int count = Integer.parseInt(compVenue) + 1;
        visitedVenue.setText(String.valueOf(count));

        VolleyRequests.checkIn(this, request, new ResponseListener<CheckInCompleteEntity>() {
            @Override
            public void onSuccess(@Nullable CheckInCompleteEntity checkInCompleteEntity) {
                // The server took the check-in, so the count that later check-ins and a rollback
                // start from goes up, and the shown count follows it.
                compVenue = String.valueOf(Integer.parseInt(compVenue) + 1);
                visitedVenue.setText(compVenue);

                if (checkInCompleteEntity == null) {
                    return;
                }

                // A completed route shows a final dialog, and closing it opens the
                // completed-travel page with the duration worked out at that moment.
                if (checkInCompleteEntity.isRouteCompleted()) {
                    DialogWithImage completedDialog = new DialogWithImage(TravelDetailActivity.this,
                            R.drawable.ic_route_completed, R.string.you_ve_completed_route);
                    completedDialog.show();

                    completedDialog.setOnDismissListener(dialog -> {
                        DateEntity date = SupportUtil.calculateBetweenTime(startedTime);
                        String time = String.format(Locale.getDefault(), getString(R.string.duration_type),
                                date.getDay(), date.getHour(), date.getMinute());

                        NavigationUtil.goCompletedTravelPage(TravelDetailActivity.this, url, userId,
                                true, travelName, routeId, travelId, totalVenueCount, totalDistance, startedTime, time);
                    });
                }
            }

            @Override
            public void onError(String error) {

                // Error "100" repeats the whole check-in, which shows the reached-venue dialog and
                // calls the callback again before resending.
                if ("100".equals(error)) {
                    checkInServer(routeId, venueEntity, comment);
                    return;
                }

                // The label is rolled back only when a callback is present, so the shown count
                // goes back to the last count the server accepted.
                if (callback != null) {
                    callback.resultCheckIn(false);
                    visitedVenue.setText(String.valueOf(compVenue));
                }
            }
        });
    }

    /*DOCHECK IN*/
    private boolean isDoCheckIn = false;

    /**
     * Opens the check-in dialog when SupportUtil.calculationByDistance between the venue and the
     * given location is below 500; otherwise shows the "get closer" warning. In that case
     * isDoCheckIn and checkInVenue stay as they are, so later fixes do not try again until the
     * adapter starts another check-in.
     */
    private void doCheckIn(Location location) {
        double currentDistance = SupportUtil.calculationByDistance(new LatLng(checkInVenue.getLatitude(),
                checkInVenue.getLongitude()), new LatLng(location.getLatitude(),
                location.getLongitude()));

        if (currentDistance < 500) {
            CheckInDialog checkInDialog = new CheckInDialog(this, checkInVenue);
            // Confirming in the dialog sends the comment to the server and clears the pending
            // venue, so the next location fixes do not open another dialog.
            checkInDialog.setListener(result -> {
                checkInServer(routeId, checkInVenue, (String) result);
                FirebaseLogUtil.event("check_in_button_clicked",
                        "venue_id", checkInVenue.getVenueId());
                isDoCheckIn = false;
                checkInVenue = null;
            });
            checkInDialog.show();
        } else {
            DialogUtil.showDialog(this, getString(R.string.check_in_warning), getString(R.string.you_need_to_get_closer));
        }
    }

    /*GET VENUES*/
    private void getTravelVenues() {

        VolleyRequests.getTravelVenues(this, routeId, travelId, new ResponseListener<VenueList>() {
            @Override
            public void onSuccess(@Nullable VenueList venueEntityList) {

                // A null list on success leaves the progress view showing and the buttons blocked.
                if (venueEntityList != null) {
                    progressView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    isLoadingData = true;

                    totalVenueCount = venueEntityList.size();
                    adapter.addAll(venueEntityList);
                    totalVenue.setText(String.valueOf(venueEntityList.size()));
                }
            }

            @Override
            public void onError(String error) {

                // A null error is ignored; "100" refetches the list, while "704" and "703" show
                // the deleted-travel or not-found message and close the activity when that dialog
                // is dismissed. Any other code is ignored.
                if (error == null) {
                    return;
                }

                if ("100".equals(error)) {
                    getTravelVenues();
                } else if ("704".equals(error)) {
                    DialogWithImage dialogWithImage = new DialogWithImage(TravelDetailActivity.this,
                            R.drawable.ic_not_found_route, R.string.deleted_travel_message);

                    dialogWithImage.setOnDismissListener(dialog -> finish());
                    dialogWithImage.show();
                } else if ("703".equals(error)) {
                    DialogWithImage dialogWithImage = new DialogWithImage(TravelDetailActivity.this,
                            R.drawable.ic_not_found_route, R.string.not_found_travel_message);

                    dialogWithImage.setOnDismissListener(dialog -> finish());
                    dialogWithImage.show();
                }
            }
        });
    }

    /**
     * From KitKat on this reads LOCATION_MODE; if that setting cannot be read, locationMode stays
     * 0, which equals LOCATION_MODE_OFF, so the method returns false.
     */
    public static boolean isLocationEnabled(Context context) {

        int locationMode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // On older versions the allowed-providers list is mapped to a mode. Example:
            // "gps,network" gives HIGH_ACCURACY, "gps" alone gives SENSORS_ONLY, and an empty or
            // null list leaves the mode at 0, which means off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            if (!TextUtils.isEmpty(locationProviders)) {
                boolean gpsEnabled = locationProviders.contains(LocationManager.GPS_PROVIDER);
                boolean networkEnabled = locationProviders.contains(LocationManager.NETWORK_PROVIDER);

                if (gpsEnabled && networkEnabled) {
                    locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                } else if (gpsEnabled) {
                    locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                } else if (networkEnabled) {
                    locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                } else {
                    locationMode = Settings.Secure.LOCATION_MODE_OFF;
                }
            }
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /*OPEN GALLERY*/
    private void openGallery() {
        // The upload goes to the API base URL joined with the venue upload path, tagged with
        // addPhotoVenue, which onAddPhoto must have set first.
        String uploadUrl = App.getApiUrl(TravelDetailActivity.this) +
                TravelDetailActivity.this.getString(R.string.venue_upload_url);

        UploadImageEntity uploadImageEntity = new UploadImageEntity();
        uploadImageEntity.setRouteId(Integer.parseInt(routeId));
        uploadImageEntity.setUploadUrl(uploadUrl);
        uploadImageEntity.setTravelTag(addPhotoVenue.getTitle());
        uploadImageEntity.setTravelId(travelId);
        uploadImageEntity.setTravelTitle(travelName);
        uploadImageEntity.setVenueId(addPhotoVenue.getVenueId());

        GalleryDialog galleryDialog = new GalleryDialog(TravelDetailActivity.this, imageUtil, uploadImageEntity);
        galleryDialog.setCameraMode(false);
        galleryDialog.show();
    }

    /**
     * The toast appears only while no fix has been received yet. When the client is not connected,
     * a separate connection callback is registered so that updates start as soon as the client
     * connects.
     */
    private void startLocationUpdates() {

        if (myLocation == null) {
            Toast.makeText(this, getString(R.string.location_getting), Toast.LENGTH_SHORT).show();
        }

        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } else {
            mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            mGoogleApiClient, mLocationRequest, TravelDetailActivity.this);
                }

                @Override
                public void onConnectionSuspended(int i) {

                }
            });
        }

        Log.d(TAG, "Location update started ..............: ");
    }

    private void startVenue(StartVenueRequest request) {

        // Notifies the server that the user is heading to a venue; only error "100" makes it
        // resend, and any other outcome is ignored.
        VolleyRequests.startVenue(TravelDetailActivity.this, request, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(String error) {

                if ("100".equals(error)) {
                    startVenue(request);
                }
            }
        });
    }

    /**
     * Callers check that the client is connected before removing updates; onPause and onDestroy
     * both do so.
     */
    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
        Log.d(TAG, "Location update stopped .......................");
    }

    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        // The client is only built here; it is connected in onStart and disconnected in onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * The settings request covers the high-accuracy, one-second location request, so it must run
     * after mLocationRequest has been set up in onCreate.
     */
    protected void createLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * The answer arrives in onResult, which starts updates, asks the user to change settings, or
     * only logs.
     */
    protected void checkLocationSettings() {

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        locationSettingsRequest);
        result.setResultCallback(this);
    }

    /**
     * Called through PhotoUtil with the image it produced, and tags the upload with addPhotoVenue
     * in the same way openGallery does.
     */
    @Override
    public void imageAttachment(String imagePath, Bitmap bitmap) {
        String uploadUrl = App.getApiUrl(TravelDetailActivity.this) +
                TravelDetailActivity.this.getString(R.string.venue_upload_url);

        UploadImageEntity uploadImageEntity = new UploadImageEntity();
        uploadImageEntity.setRouteId(Integer.parseInt(routeId));
        uploadImageEntity.setUploadUrl(uploadUrl);
        uploadImageEntity.setTravelTag(addPhotoVenue.getTitle());
        uploadImageEntity.setTravelId(travelId);
        uploadImageEntity.setVenueId(addPhotoVenue.getVenueId());
        uploadImageEntity.setTravelTitle(travelName);

        GalleryDialog dialog = new GalleryDialog(TravelDetailActivity.this, imageUtil, uploadImageEntity);
        dialog.imageAttachment(imagePath, bitmap);
        dialog.show();
        dialog.setCameraMode(true);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        Log.d(TAG, "Location: " + location.getLongitude() + "," + location.getLatitude());
        // Each fix replaces the stored location and redraws the whole list so the adapter can use
        // the new position.
        myLocation = location;
        adapter.setLocation(location);
        adapter.notifyDataSetChanged();

        // Runs doCheckIn at most once per pending check-in: it returns when there is no pending
        // venue or when a fix has already been used for it.
        if (isDoCheckIn || checkInVenue == null) {
            return;
        }

        isDoCheckIn = true;
        doCheckIn(location);
    }

    @Override
    public void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int verticalOffset) {
        // The shadow shows only when the bar is fully collapsed. Example: with a scroll range of
        // 300, an offset of -300 shows it and -299 hides it.
        if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
            //  Collapsed
            shadow.setVisibility(View.VISIBLE);

        } else {

            //Expanded
            shadow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Updates are removed only while connected; onResume starts them again.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    /*ON REQUEST PERMISSION RES*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 112 is handled as the location request, since its retry calls
            // requestLocationPermission; a grant runs the settings check, and a first denial shows
            // the explanation prompt with a retry.
            case 112:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationSettings();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && !showRationale) {
                    permissionUtil.forcePermission(this, getString(R.string.location_permission_denied),
                            getString(R.string.location_permission_question),
                            () -> permissionUtil.requestLocationPermission(TravelDetailActivity.this));
                    showRationale = true;
                }
                break;
            // Code 113 is the read-storage request from onAddPhoto; a grant opens the gallery for
            // addPhotoVenue.
            case 113:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED && !showRationale) {
                    permissionUtil.forcePermission(this, getString(R.string.storage_permission_denied),
                            getString(R.string.storage_permission_question),
                            () -> permissionUtil.requestReadStoragePermission(TravelDetailActivity.this));
                    showRationale = true;
                }
                break;
            // Code 111 goes straight to PhotoUtil.
            case 111:
                imageUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                startLocationUpdates();
                break;
            // Request code 1 is passed so that onActivityResult can start updates once the user
            // accepts the change.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(TravelDetailActivity.this, 1);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location updates restart on resume only if the permission check passed in onCreate, and
        // only while device location is switched on.
        if (!isLocationPermission) {
            return;
        }

        if (isLocationEnabled(this)) {
            startLocationUpdates();
        }

        // The badge and level notices are each posted to run 200 ms after the resume.
        if (App.getBadgeUtil() != null) {
            new Handler().postDelayed(() ->
                            App.getBadgeUtil().showWaiting(this),
                    200);
        }

        if (App.getLevelUtil() != null) {
            new Handler().postDelayed(() ->
                            App.getLevelUtil().showWaiting(this),
                    200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the RecyclerView when the activity is destroyed.
        recyclerView.setAdapter(null);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart fired ..............");
        // Connecting here sets off onConnected, including the one-off callback that
        // startLocationUpdates registers when the client was not yet connected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop fired ..............");
        // Disconnecting on stop means startLocationUpdates in the next onResume may find the
        // client not yet connected and wait for its connection callback.
        mGoogleApiClient.disconnect();
        Log.d(TAG, "isConnected ...............: " + mGoogleApiClient.isConnected());
    }
}
