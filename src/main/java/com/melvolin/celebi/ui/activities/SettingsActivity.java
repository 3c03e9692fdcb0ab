/*
 * Builds the settings screen: onCreate wires click handlers for navigation, social links, static
 * pages and account dialogs, and shows the installed version. When App.getUser_2() returns a user,
 * it also binds the push and private-account switches to that user. Switch changes go through
 * updateUser, which adds the cached user's name fields to a UserUpdateRequest and sends it. Logout
 * and account disabling both end in logout: it clears App's user, signs out of whichever social
 * provider SharedPrefUtil flags, and then calls clearPushId. Both the success and failure paths of
 * clearPushId dismiss the progress dialog, go home and clear the stored login and settings. A
 * server error "100" in any of these callbacks resends the same request, with no limit on retries.
 */
package com.melvolin.celebi.ui.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ApplicationListener;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.requests.UserUpdateRequest;
import com.melvolin.celebi.ui.dialogs.BlockedUsersDialog;
import com.melvolin.celebi.ui.dialogs.PasswordDialog;
import com.melvolin.celebi.ui.dialogs.StaticPageDialog;
import com.melvolin.celebi.ui.fragments.EditUserFragment;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;

import java.util.Locale;

/**
 * Implements OnConnectionFailedListener because logout passes this activity to enableAutoManage as
 * the failure listener; that callback and toggleNavigation both have empty bodies.
 */
public class SettingsActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        ApplicationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });

        // Logout asks for confirmation first. The negative handler is empty, so "no" only closes
        // the dialog. The positive button shows a progress dialog that stays up until clearPushId
        // dismisses it.
        findViewById(R.id.ly_logout).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.logout_dialog_title));
                builder.setMessage(getString(R.string.logout_dialog_message));
                builder.setNegativeButton(getString(R.string.no),
                        (dialog, which) -> {} );
                builder.setPositiveButton(R.string.ok,
                        (dialog, which) -> {
                            ProgressDialogUtil.show(SettingsActivity.this,
                                    getString(R.string.signout_wait));
                            logout();
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        findViewById(R.id.ly_edit_profile).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Replaces the content of setting_container with a new EditUserFragment, tagged by
                // its simple class name.
                FragmentUtil.changeFragmentWithAnimation(SettingsActivity.this,
                        R.id.setting_container,
                        EditUserFragment.class.getSimpleName(),
                        EditUserFragment.newInstance());
            }
        });

        findViewById(R.id.facebook).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // getFacebookPageURL chooses between an app URI and a web URL by checking whether
                // the package is installed, not by catching a failed start, so this handler has no
                // fallback of its own.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getFacebookPageURL(SettingsActivity.this)));
                startActivity(intent);
            }
        });

        findViewById(R.id.twitter).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The app-scheme URI is tried first. Any exception from startActivity, such as no
                // activity handling that scheme, falls back to opening the web profile.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("twitter://user?screen_name=example_app"));
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/#!/example_app")));
                }
            }
        });

        findViewById(R.id.instagram).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                Uri uri = Uri.parse("http://instagram.com/_u/example_app");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Restricting the intent to the Instagram package makes startActivity throw
                // ActivityNotFoundException when that app is absent. The catch then opens the web
                // profile with no package restriction.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/example_app")));
                }
            }
        });

        CustomTextView txtVersion = (CustomTextView) findViewById(R.id.txt_app_version);

        // Formats versionName into the app_version string using the default locale. On
        // NameNotFoundException the text is left as the layout defines it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVersion.setText(String.format(Locale.getDefault(),
                    getString(R.string.app_version), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without a cached user, onCreate returns here. The switches and the disable, password,
        // blocked-user, about, terms and privacy rows are then never wired, so clicking them does
        // nothing.
        if (App.getUser_2() == null) {
            return;
        }

        // Each switch listener sends both flags: the changed one from the switch and the other one
        // from the cached user, so the untouched setting keeps its value. For example, turning
        // push off while the account is private sends push=false and private=true.
        Switch switchPush = (Switch) findViewById(R.id.switch_push);
        switchPush.setChecked(App.getUser_2().isPushPref());
        switchPush.setOnCheckedChangeListener((compoundButton, b) -> {
            UserUpdateRequest request = new UserUpdateRequest();
            UserEntity userEntity = App.getUser_2();
            request.setPushPref(b);
            request.setPrivateAccount(userEntity.isPrivateAccount());
            // The cached user takes the new value before the request is sent, so it follows the
            // switch whatever the server answers.
            userEntity.setPushPref(b);
            updateUser(request);
        });

        Switch switchPrivate = (Switch) findViewById(R.id.switch_private);
        switchPrivate.setChecked(App.getUser_2().isPrivateAccount());
        switchPrivate.setOnCheckedChangeListener((compoundButton, b) -> {
            UserUpdateRequest request = new UserUpdateRequest();
            UserEntity userEntity = App.getUser_2();
            request.setPrivateAccount(b);
            request.setPushPref(userEntity.isPushPref());
            userEntity.setPrivateAccount(b);
            updateUser(request);
        });

        // Disabling the account also asks for confirmation. Its progress dialog is dismissed
        // either by disableAccount's failure branch or, on success, by clearPushId at the end of
        // logout.
        findViewById(R.id.ly_disable_account).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.disable_account_dialog_title));
                builder.setMessage(getString(R.string.disable_account_dialog_message));
                builder.setNegativeButton(getString(R.string.no),
                        (dialog, which) -> {} );
                builder.setPositiveButton(R.string.yes,
                        (dialog, which) -> {
                            ProgressDialogUtil.show(SettingsActivity.this,
                                    getString(R.string.disable_account_message));
                            disableAccount();
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        findViewById(R.id.ly_change_password).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                new PasswordDialog(SettingsActivity.this).show();
            }
        });

        findViewById(R.id.ly_blocked_user).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                new BlockedUsersDialog(SettingsActivity.this).show();
            }
        });

        findViewById(R.id.ly_about).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                new StaticPageDialog(SettingsActivity.this,
                        getString(R.string.about),
                        getString(R.string.about_page)).show();
            }
        });

        findViewById(R.id.ly_term_of_use).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Terms and privacy URLs join App's API base URL with a path from resources. The
                // about row above instead passes the about_page string resource directly.
                String url = App.getApiUrl(SettingsActivity.this) + getString(R.string.term_of_use_page);
                new StaticPageDialog(SettingsActivity.this,
                        getString(R.string.terms_of_use), url).show();
            }
        });

        findViewById(R.id.ly_privacy_policy).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String url = App.getApiUrl(SettingsActivity.this) + getString(R.string.privacy_policy_page);
                new StaticPageDialog(SettingsActivity.this,
                        getString(R.string.privacy_policy), url).show();
            }
        });
    }

    /**
     * Treats the second argument as a package name. getPackageInfo throws NameNotFoundException
     * when that package is not installed, and the empty catch turns that into false.
     */
    private static boolean appInstalledOrNot(Context context, String url) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {}
        return false;
    }

    /**
     * Returns the app-scheme page URI when the Facebook app package is installed; otherwise it
     * returns the web page URL. It is static, so it needs only a Context, not this activity.
     */
    public static String getFacebookPageURL(Context context) {
        if (appInstalledOrNot(context, "com.facebook.katana")) {
            return "fb://page/100000000000000";
        } else {
            return "https://www.facebook.com/ExamplePage-100000000000000/";
        }
    }

    /**
     * On success, shows a toast and calls logout, which leaves the progress dialog up until
     * clearPushId finishes. Error "100" calls disableAccount again while the same dialog stays
     * open. Any other error dismisses the dialog and shows a failure toast, and the user stays
     * logged in.
     */
    private void disableAccount() {
        VolleyRequests.disableAccount(this, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                Toast.makeText(getApplicationContext(),
                        R.string.disable_account_disable,
                        Toast.LENGTH_SHORT).show();
                logout();
            }

            @Override
            public void onError(@Nullable String error) {
                if (error != null && "100".equals(error)) {
                    disableAccount();
                    return;
                }
                ProgressDialogUtil.dismiss();
                Toast.makeText(getApplicationContext(),
                        R.string.disable_account_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The switch listeners fill only the two flags, so the username and full name are copied in
     * here from the cached user. Because the flags are then written back to that same user, the
     * cached state always matches what was sent.
     */
    private void updateUser(@NonNull UserUpdateRequest request) {
        request.setUsername(App.getUser_2().getUsername());
        request.setFullName(App.getUser_2().getFullName());

        App.getUser_2().setPrivateAccount(request.isPrivateAccount());
        App.getUser_2().setPushPref(request.isPushPref());

        VolleyRequests.updateUser(this, request, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(getApplicationContext(),
                        R.string.update_user_successfully,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(@Nullable String error) {
                if (error != null && "100".equals(error)) {
                    // Resends the same request object. Username and full name are copied from the
                    // cached user again on each attempt.
                    updateUser(request);
                    return;
                }
                Toast.makeText(getApplicationContext(),
                        R.string.update_user_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void logout() {
        App.setUser(null);

        if (SharedPrefUtil.getUserBoolean("KEY_FACEBOOK_LOGIN")) {
            LoginManager.getInstance().logOut();
        } else if (SharedPrefUtil.getUserBoolean("KEY_GOOGLE_LOGIN")) {

            // The Google branch builds a new client and calls signOut only once that client
            // connects; the result callback ignores the status.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .build();

            // enableAutoManage ties the client's connection to this activity's lifecycle and sends
            // connection failures to onConnectionFailed.
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(status -> {});
                }

                @Override
                public void onConnectionSuspended(int i) {
                }
            });
        }
        // Runs right away, without waiting for the Google sign-out to connect or finish.
        clearPushId();
    }

    /**
     * Both outcomes run the same steps in the same order: dismiss the progress dialog, start the
     * home screen, then clear the stored login info and settings. Only error "100" differs; it
     * sends the request again.
     */
    private void clearPushId() {
        VolleyRequests.clearPushId(this, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                ProgressDialogUtil.dismiss();
                NavigationUtil.goHome(SettingsActivity.this);
                SharedPrefUtil.clearLoginInfo();
                SharedPrefUtil.clearSettings();
            }

            @Override
            public void onError(@Nullable String error) {
                if (error != null && "100".equals(error)) {
                    clearPushId();
                    return;
                }
                ProgressDialogUtil.dismiss();
                NavigationUtil.goHome(SettingsActivity.this);
                SharedPrefUtil.clearLoginInfo();
                SharedPrefUtil.clearSettings();
            }
        });
    }

    /**
     * Required by ApplicationListener; the empty body means calls have no effect on this screen.
     */
    @Override
    public void toggleNavigation(int flag) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
