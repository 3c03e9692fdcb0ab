/*
 * Runs the startup checks. Without a connection, it shows the connection dialog, which closes the
 * activity. Otherwise it asks the server for version info, stores the API URL from it, and
 * compares the installed version code. Update prompts, an optional general message and the login
 * state then choose the next step: logged-in users load their profile, send the language to the
 * server, and go to the main screen, while others go home. Error "100" retries the profile and
 * language requests with no limit. Other failures of the version or profile request show the
 * connection dialog.
 */
package com.melvolin.celebi.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.models.VersionInfo;
import com.melvolin.celebi.ui.dialogs.CustomAlertDialog;
import com.melvolin.celebi.utils.ConnectionUtil;
import com.melvolin.celebi.utils.DialogUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.melvolin.celebi.utils.ValidationUtil;

public class SplashActivity extends Activity {
    private final String TAG = toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ConnectionUtil.isConnected(this)) {
            DialogUtil.showConnectionDialog(this, this::finish);
            return;
        }
        // getServerInfo only starts a request, so the token handling below runs before any server
        // response arrives.
        getServerInfo();

        // Only a token that ValidationUtil treats as non-empty overwrites the stored registration
        // id.
        if (!ValidationUtil.isEmpty(FirebaseInstanceId.getInstance().getToken())) {
            SharedPrefUtil.setGCMRegisterationId(FirebaseInstanceId.getInstance().getToken());
        }
    }

    /**
     * When the general message is flagged to show, routing waits for its positive button. A
     * blocking message closes the activity; a non-blocking one continues with the same login check
     * used when there is no message. The negative handler is empty.
     */
    private void checkMessage(VersionInfo versionInfo) {
        if (versionInfo.getMessageGeneral().isShowMessage()) {
            CustomAlertDialog dialog = new CustomAlertDialog(this, new CustomAlertDialog.AlertDialogListener() {
                @Override
                public void onNegative() {
                }

                @Override
                public void onPositive() {
                    if (versionInfo.getMessageGeneral().isBlocking()) {
                        finish();
                    } else {
                        if (SharedPrefUtil.isLogin()) {
                            getUserData();
                        } else {
                            NavigationUtil.goHome(SplashActivity.this);
                        }
                    }
                }
            });
            dialog.setContent(versionInfo.getMessageGeneral().getContent());
            dialog.show();
            return;
        }

        if (SharedPrefUtil.isLogin()) {
            getUserData();
        } else {
            NavigationUtil.goHome(SplashActivity.this);
        }
    }

    private void getServerInfo() {
        VolleyRequests.getLastAndroidVersion(this, new ResponseListener<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo versionInfo) {
                // An empty API URL from the server is stored as null rather than as an empty
                // string.
                App.setApiUrl(ValidationUtil.isEmpty(versionInfo.getApiUrl()) ? null : versionInfo.getApiUrl());
                int versionNumbers = 0;
                try {
                    // If the package lookup fails, the version comparison is skipped and the flow
                    // continues through checkMessage as if the app were current.
                    versionNumbers = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    checkMessage(versionInfo);
                    return;
                }

                // isLastVersion judges the installed versionCode. When it returns true, no update
                // dialog is shown.
                if (versionInfo.getVersionInfoAndroid().isLastVersion(versionNumbers)) {
                    checkMessage(versionInfo);
                    return;
                }

                CustomAlertDialog dialog;

                // With a forced update, both buttons end with finish. Update first opens the
                // server URL, or the store page for this package when that URL is empty, so the
                // app does not move past this screen.
                if (versionInfo.getVersionInfoAndroid().isForceUpdate()) {
                    // force update
                    dialog = new CustomAlertDialog(SplashActivity.this, new CustomAlertDialog.AlertDialogListener() {
                        @Override
                        public void onNegative() {
                            // Quit btn
                            finish();
                        }

                        @Override
                        public void onPositive() {
                            // Update btn
                            if (!ValidationUtil.isEmpty(versionInfo.getVersionInfoAndroid().getUrl())) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getVersionInfoAndroid().getUrl())));
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.melvolin.celebi")));
                            }
                            finish();
                        }
                    });
                    dialog.setContent(SupportUtil.fromHtml(getString(R.string.required_update)).toString());
                    dialog.setNegativeButton(getString(R.string.quit));
                    dialog.setPositiveButton(getString(R.string.update));
                } else {
                    // Optional update
                    dialog = new CustomAlertDialog(SplashActivity.this, new CustomAlertDialog.AlertDialogListener() {
                        @Override
                        public void onNegative() {
                            if (SharedPrefUtil.isLogin()) {
                                getUserData();
                            } else {
                                NavigationUtil.goHome(SplashActivity.this);
                            }
                        }

                        @Override
                        public void onPositive() {
                            // Tries the market scheme first and falls back to the web store page
                            // when no activity handles it. Afterwards checkMessage still runs, so
                            // startup continues behind the store.
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            // Only the Update path reaches checkMessage. "Remind me later" routes
                            // straight to the login check, so any general message is skipped.
                            checkMessage(versionInfo);
                        }
                    });
                    dialog.setContent(getString(R.string.optional_update));
                    dialog.setPositiveButton(getString(R.string.update));
                    dialog.setNegativeButton(getString(R.string.remind_me_later));
                }
                dialog.setNoTitle();
                dialog.show();
            }

            // Errors from the version request show the connection dialog, whose callback closes
            // the activity.
            @Override
            public void onError(String error) {
                DialogUtil.showConnectionDialog(SplashActivity.this, SplashActivity.this::finish);
            }
        });
    }

    private void getUserData() {
        VolleyRequests.getUser(this, new ResponseListener<UserEntity>() {
            @Override
            public void onSuccess(@NonNull final UserEntity user) {
                // Navigation happens only when a user comes back. A null user leaves the splash
                // screen showing; a non-"100" error shows the connection dialog.
                if (user != null) {
                    // Logs a login event with the username and id, caches the user in App, and
                    // then calls setLanguageCode, which performs the navigation to the main
                    // screen.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SplashActivity.this);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, user.getUsername());
                    bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, user.getId());
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                    App.setUser(user);
                    setLanguageCode();
                }
            }

            @Override
            public void onError(@Nullable String error) {
                // Error "100" retries with no limit; other errors are logged and the connection
                // dialog is shown.
                if (error != null && "100".equals(error)) {
                    getUserData();
                    return;
                }
                Log.d("Error", "Profile isn't get data error");
                DialogUtil.showConnectionDialog(SplashActivity.this, SplashActivity.this::finish);
            }
        });
    }

    private void setLanguageCode() {
        // Sends App.getLanguage() to the server. Any error other than "100" still goes to the main
        // screen, so a failed language update does not block entry.
        VolleyRequests.setServerLanguage(this, App.getLanguage(), new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                NavigationUtil.goMain(SplashActivity.this);
            }

            @Override
            public void onError(String error) {
                if (error != null && "100".equals(error)) {
                    setLanguageCode();
                    return;
                }
                NavigationUtil.goMain(SplashActivity.this);
            }
        });
    }
}
