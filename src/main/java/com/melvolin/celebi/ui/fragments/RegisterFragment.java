/*
 * Drives account sign-up through three routes: a plain form, Facebook login and a Google sign-in
 * result. Each route fills a RegisterRequest and sends it to the server. Success stores the
 * tokens, then chains getUserData, then sendDeviceInfo, then the main screen. The request field
 * comes from the fragment arguments and is shared: onActivityCreated, the Facebook 104 branch and
 * submitRegister all read or write it. photoPath is set by imageAttachment and consumed by
 * uploadImage. Activity results are split between PhotoUtil for the avatar and the Facebook
 * CallbackManager for login.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.DeviceInfo;
import com.melvolin.celebi.models.TokenEntity;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.requests.GeneralRequest;
import com.melvolin.celebi.requests.RegisterRequest;
import com.melvolin.celebi.ui.activities.HomeActivity;
import com.melvolin.celebi.ui.dialogs.StaticPageDialog;
import com.melvolin.celebi.ui.views.CustomEditText;
import com.melvolin.celebi.ui.views.EmojiCustomEditText;
import com.melvolin.celebi.utils.ConnectionUtil;
import com.melvolin.celebi.utils.Constants;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.PhotoUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;
import com.melvolin.celebi.utils.SupportUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnFocusChangeListener, GoogleApiClient.OnConnectionFailedListener, PhotoUtil.ImageAttachmentListener {

    private final String TAG = RegisterFragment.class.toString();
    /**
     * Created in onCreateView; onActivityResult forwards every non-avatar result here so the
     * LoginButton callback registered with it can fire.
     */
    private CallbackManager callbackManager;
    /**
     * Set asynchronously by the server existence checks in isExistUsername and isExistEmail; the
     * email flag is also cleared by local validation.
     */
    private boolean isValidUsername = false, isValidEmail = false;
    /**
     * Used to sign out of Google when the Google register call answers 500, and released in
     * onDestroy when non-null.
     */
    private GoogleApiClient googleApiClient;
    private EmojiCustomEditText etUserName, etPassword, etFullName, etEmail;
    /**
     * True while the password is shown as plain text; flipped by each tap on the eye icon.
     */
    private boolean isVisible;
    /**
     * Two alternative panels, the form and the social sign-up choices; each switch below makes one
     * visible and the other gone.
     */
    private LinearLayout registerLayout, socialLayout;
    private AlertDialog dialog;
    private ImageView profile;
    private ImageView toggle;
    /**
     * Handles avatar picking, its permission results and its activity results, then calls back
     * imageAttachment with the chosen bitmap.
     */
    private PhotoUtil photoUtil;
    /**
     * File path of the saved avatar, written by imageAttachment and uploaded by uploadImage after
     * a form registration succeeds.
     */
    private String photoPath;
    @Nullable
    private RegisterRequest request;

    public void onBackPressed() {
    }

    /**
     * Sends the Facebook profile to the server. A token means the account exists: credentials are
     * stored and the profile is fetched. On error, 500 logs out of Facebook, 101 warns that the
     * user exists, and 104 switches to the form prefilled with the Facebook data.
     */
    private void checkUserAndLogin(@NonNull final RegisterRequest registerRequest) {
        VolleyRequests.fbLogin(getActivity(), registerRequest, new ResponseListener<TokenEntity>() {
            @Override
            public void onSuccess(@Nullable TokenEntity token) {
                // Callbacks arrive after the network round trip, when the fragment may already be
                // detached and its views and context unusable.
                if (!isAdded()) return;

                // A null token stores nothing and does not navigate.
                if (token != null) {
                    SharedPrefUtil.setString("KEY_EMAIL", registerRequest.getEmail());
                    SharedPrefUtil.setString("KEY_USERNAME", registerRequest.getUsername());
                    SharedPrefUtil.setUserBoolean("KEY_FACEBOOK_LOGIN", true);
                    // The long token is kept as the auth token and the short one as the access
                    // token; setLogin marks the session as logged in.
                    SharedPrefUtil.setAuthToken(token.getLongToken());
                    SharedPrefUtil.setAccessToken(token.getToken());
                    SharedPrefUtil.setLogin();
                    FirebaseLogUtil.event("fb_register", "success", String.valueOf(true));

                    Log.d(TAG, "Fb Login success");
                    getUserData();
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (!isAdded()) {
                    return;
                }
                if (errorCode != null) {
                    if (errorCode.equals("500")) {
                        LoginManager.getInstance().logOut();
                    } else if (errorCode.equals("101")) {
                        Toast.makeText(getContext(), R.string.user_already_exists_warning, Toast.LENGTH_SHORT).show();
                    } else if (errorCode.equals("104")) {
                        // Facebook account not registered yet: prefill the form with its data
                        registerLayout.setVisibility(View.VISIBLE);
                        socialLayout.setVisibility(View.GONE);
                        etFullName.setText(registerRequest.getFullName());
                        etUserName.setText(registerRequest.getUsername());
                        etEmail.setText(registerRequest.getEmail());
                        // Copying the Facebook id, image URL and gender into the fragment's own
                        // request makes submitRegister send them with the form values. The
                        // non-empty Facebook id then makes submitRegister skip the image upload.
                        request.setFbUserId(registerRequest.getFbUserId());
                        request.setProfileImageUrl(registerRequest.getProfileImageUrl());
                        request.setGender(registerRequest.getGender());
                        SharedPrefUtil.setUserBoolean("KEY_FACEBOOK_LOGIN", true);
                        // The image is circle-cropped into a SimpleTarget that sets it on profile;
                        // a drawable there passes the form's image-present check on submit.
                        Glide.with(getContext()).load(registerRequest.getProfileImageUrl()).apply(RequestOptions.circleCropTransform()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                profile.setImageDrawable(resource);
                            }
                        });

                    }
                }
                // The failure event is logged for every error code that reaches here, including
                // codes with no branch above.
                FirebaseLogUtil.event("fb_register", "success", String.valueOf(false));
            }
        });
    }

    /**
     * Fetches the user profile and caches it through App.setUser before the isAdded check, so the
     * cache is filled even if the fragment has left. Code 100 repeats the request each time it
     * comes back. Any other error dismisses the progress dialog and shows a toast, but only while
     * attached.
     */
    private void getUserData() {
        VolleyRequests.getUser(getActivity(), new ResponseListener<UserEntity>() {
            @Override
            public void onSuccess(@NonNull UserEntity user) {
                if (user != null) {
                    App.setUser(user);
                    if (!isAdded()) return;
                    sendDeviceInfo();
                    Log.d(TAG, "Profile data is get");
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null && "100".equals(errorCode)) {
                    getUserData();
                } else if (isAdded()) {
                    ProgressDialogUtil.dismiss();
                    Toast.makeText(getContext(), R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                }
                Log.d("Error", "Profile isn't get data error");
            }
        });
    }

    /**
     * Maps only the Graph fields that are present into a new request. The username is taken from
     * the part of the email before '@', so an email of the form x@y gives username x.
     */
    private void handleFacebookSignInResult(@NonNull JSONObject user) {
        RegisterRequest request = new RegisterRequest();
        try {
            if (user.has("id"))
                request.setFbUserId(user.getString("id"));
            if (user.has("name"))
                request.setFullName(user.getString("name"));
            if (user.has("email")) {
                String email = user.getString("email");
                request.setEmail(email);
                request.setUsername(email.split("@")[0]);
            }
            if (user.has("gender")) {
                request.setGender(user.getString("gender"));
            }
            if (user.has("birthday")) {
                request.setBorn(user.getString("birthday"));
            }
            if (user.has("picture")) {
                StrictMode.ThreadPolicy policy = new StrictMode.
                        ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // The image URL sits two levels deep, under picture, then data, then url, as
                // returned for the picture.type(large) field asked for in the Graph request.
                request.setProfileImageUrl(user.getJSONObject("picture").getJSONObject(("data")).getString("url"));
            }

            // Without a Facebook id nothing is sent to the server and the screen stays as it is.
            if (ValidationUtil.isEmpty(request.getFbUserId())) {
                return;
            }

            checkUserAndLogin(request);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A failed sign-in result does nothing. On success, the username is again the email part
     * before '@'. A missing Google id stops here. A missing name, email or photo URL puts the
     * values into the form fields instead of registering directly. Otherwise the request goes
     * straight to submitGoogleRegister.
     */
    private void handleSignInResult(@NonNull GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            RegisterRequest request = new RegisterRequest();
            request.setFullName(account.getDisplayName());
            String email = account.getEmail();
            request.setEmail(email);
            request.setUsername(email.split("@")[0]);
            request.setEmail(account.getEmail());
            request.setGoogleId(account.getId());
            request.setProfileImageUrl(account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);

            if (ValidationUtil.isEmpty(request.getGoogleId())) {
                return;
            }

            if (ValidationUtil.isEmpty(request.getFullName()) || ValidationUtil.isEmpty(request.getEmail())
                    || account.getPhotoUrl() == null || ValidationUtil.isEmpty(account.getPhotoUrl().toString())) {
                registerLayout.setVisibility(View.GONE);
                socialLayout.setVisibility(View.VISIBLE);

                etFullName.setText(request.getFullName());
                etUserName.setText(request.getUsername());
                etEmail.setText(request.getEmail());

                return;
            }

            submitGoogleRegister(request);
        }
    }

    /**
     * The server answers success when the email is free, which sets isValidEmail. Error 901
     * focuses the field, shows the error and clears the flag. Other errors leave the flag as it
     * was.
     */
    private void isExistEmail(String email) {
        GeneralRequest request = new GeneralRequest();
        request.setEmail(email);

        VolleyRequests.isExistEmail(getActivity(), request, new ResponseListener<String>() {
            @Override
            public void onSuccess(String tokenEntity) {
                isValidEmail = true;
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (isAdded() && errorCode != null && "901".equals(errorCode)) {
                    etEmail.requestFocus();
                    etEmail.setError(getString(R.string.valid_email));
                    isValidEmail = false;
                }
            }
        });
    }

    /**
     * Same pattern as isExistEmail, with error code 902 marking the username as unusable.
     */
    private void isExistUsername(String username) {
        GeneralRequest request = new GeneralRequest();
        request.setUsername(username);

        VolleyRequests.isExistUsername(getActivity(), request, new ResponseListener<String>() {
            @Override
            public void onSuccess(String tokenEntity) {
                isValidUsername = true;
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (isAdded() && errorCode != null && "902".equals(errorCode)) {
                    etUserName.requestFocus();
                    etUserName.setError(getString(R.string.valid_username));
                    isValidUsername = false;
                }
            }
        });
    }

    /**
     * Runs after onCreateView, so the request and views set there are available. A request
     * carrying a Facebook id opens straight into the prefilled form with that account's image.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stops early when FragmentUtil.isActivityDown reports the host activity as down, before
        // any view is touched.
        if (FragmentUtil.isActivityDown(getActivity())) {
            return;
        }

        if (!ValidationUtil.isEmpty(request.getFbUserId())) {
            etFullName.setText(request.getFullName());
            etUserName.setText(request.getUsername());
            etEmail.setText(request.getEmail());
            registerLayout.setVisibility(View.VISIBLE);
            socialLayout.setVisibility(View.GONE);
            Glide.with(this).load(request.getProfileImageUrl()).apply(RequestOptions.circleCropTransform()).into(profile);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register, container, false);

        // From KitKat on, the root layout gets a top margin equal to the status bar height,
        // pushing the content below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.ly_register);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, SupportUtil.getStatusBarHeight(getContext()), 0, 0);
            mainLayout.setLayoutParams(layoutParams);
        }

        callbackManager = CallbackManager.Factory.create();
        // Expects the "RegisterRequest" argument put there by newInstance; a fragment built
        // another way has no arguments bundle.
        request = (RegisterRequest) getArguments().getSerializable("RegisterRequest");

        etUserName = (EmojiCustomEditText) view.findViewById(R.id.et_reguser);
        etEmail = (EmojiCustomEditText) view.findViewById(R.id.et_email);
        etPassword = (EmojiCustomEditText) view.findViewById(R.id.et_regpassword);
        etFullName = (EmojiCustomEditText) view.findViewById(R.id.et_fullname);
        profile = (ImageView) view.findViewById(R.id.user_image);

        view.findViewById(R.id.txt_terms).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The terms page URL is the API base URL followed by the page path string
                // resource.
                String url = App.getApiUrl(getActivity()) + getString(R.string.term_of_use_page);
                StaticPageDialog staticPageDialog = new StaticPageDialog(getActivity(), getString(R.string.terms_of_use), url);
                staticPageDialog.show();
            }
        });

        toggle = (ImageView) view.findViewById(R.id.img_toggle);
        toggle.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (!isVisible) {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggle.setImageResource(R.drawable.ic_eye_white_24dp);
                    isVisible = true;
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggle.setImageResource(R.drawable.ic_eye_off_white_24dp);
                    isVisible = false;
                }
            }
        });

        registerLayout = (LinearLayout) view.findViewById(R.id.ly_register);
        socialLayout = (LinearLayout) view.findViewById(R.id.ly_social_media);
        LinearLayout facebookSignUpButton = (LinearLayout) view.findViewById(R.id.facebook_sign_up_button);
        LinearLayout emailSignUpButton = (LinearLayout) view.findViewById(R.id.email_sign_up_button);

        emailSignUpButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                registerLayout.setVisibility(View.VISIBLE);
                socialLayout.setVisibility(View.GONE);
            }
        });

        final LoginButton loginButton = (LoginButton) view.findViewById(R.id.flogin_button);
        facebookSignUpButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {

                // Logging out first means performClick on the LoginButton starts a fresh login
                // instead of acting on an existing Facebook session.
                LoginManager.getInstance().logOut();

                loginButton.performClick();
            }
        });

        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.setBackgroundResource(R.drawable.button_facebook);
        // A successful login triggers a Graph "me" request with the new access token; its JSON
        // goes to handleFacebookSignInResult. Cancel and error are ignored and leave the screen
        // unchanged.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(@NonNull LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        (object, response) -> {
                            handleFacebookSignInResult(object);

                        });
                Bundle parameters = new Bundle();
                // Asks only for these profile fields; a field the user did not grant is absent
                // from the JSON and skipped by the has() checks.
                parameters.putString("fields", "id,name,email,gender,birthday,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        // All four fields share onFocusChange, which tells them apart by view id.
        etUserName.setOnFocusChangeListener(this);
        etEmail.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);
        etFullName.setOnFocusChangeListener(this);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The eye icon appears once the password has text; onFocusChange hides it again
                // when a too-short password loses focus.
                if (!TextUtils.isEmpty(charSequence)) {
                    toggle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        photoUtil = new PhotoUtil(this, 1, 1);
        // Tapping the avatar opens PhotoUtil's picker; its result comes back through
        // onActivityResult and then imageAttachment.
        profile.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                photoUtil.imagePicker();
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {

                // The fields are cleared before the activity handles back, so the form starts
                // empty if it is shown again.
                etUserName.setText("");
                etFullName.setText("");
                etPassword.setText("");
                etEmail.setText("");

                getActivity().onBackPressed();
            }
        });

        // Checks run in a fixed order: image present, username, full name, password length, email.
        // The first failure marks its field and stops, so only one error shows per tap.
        view.findViewById(R.id.btn_regsignup).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {

                // Every value is trimmed, so leading or trailing spaces are dropped from the
                // password too.
                String userName = etUserName.getText().toString().trim();
                String fullName = etFullName.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                String email = etEmail.getText().toString().trim();

                if (profile.getDrawable() == null) {
                    Toast.makeText(getContext(), getString(R.string.please_add_an_image), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!ValidationUtil.isValidUserName(userName)) {
                    etUserName.setError(getString(R.string.username_valid));
                    return;
                }

                if (!ValidationUtil.isValidFullName(fullName)) {
                    etFullName.setError(getString(R.string.fullname_valid));
                    return;
                }

                if (!ValidationUtil.isPasswordLength(password)) {
                    etPassword.setError(getString(R.string.password_length));
                    return;
                }

                if (ValidationUtil.isValidEmail(email)) {
                    etEmail.setError(getString(R.string.valid_email));
                    isValidEmail = false;
                    return;
                }

                submitRegister(userName, password, email, fullName);
            }
        });

        return view;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * On losing focus, each field is checked locally, and a valid username also goes to the server
     * check. Views without a matching id get a required error when empty. On gaining focus, only
     * the password field reacts: it shows its length hint with an icon and reveals the eye toggle.
     */
    @Override
    public void onFocusChange(@Nullable View view, boolean isFocus) {

        if (view == null) return;

        // The text is read through whichever of the two custom text types the view is; any other
        // view type would fail the cast.
        boolean isCustomEditText = (view instanceof CustomEditText);
        String text = "";

        if (isCustomEditText) {
            text = ((CustomEditText) view).getText().toString();
        } else {
            text = ((EmojiCustomEditText) view).getText().toString();
        }

        if (!isFocus) {
            if (view.getId() == R.id.et_reguser) {
                if (ValidationUtil.isValidUserName(text))
                    isExistUsername(text);
                else
                    etUserName.setError(getString(R.string.username_valid));
            } else if (view.getId() == R.id.et_fullname) {
                if (!ValidationUtil.isValidFullName(text))
                    etFullName.setError(getString(R.string.fullname_valid));
            } else if (view.getId() == R.id.et_regpassword) {
                if (!ValidationUtil.isPasswordLength(text)) {
                    etPassword.setError(getString(R.string.password_length));
                    toggle.setVisibility(View.GONE);
                }
            } else if (view.getId() == R.id.et_email) {
                if (!ValidationUtil.isValidEmail(text))
                    isExistEmail(text);
                else {
                    isValidEmail = false;
                    etEmail.setError(getString(R.string.valid_email));
                }
            } else if (ValidationUtil.isEmpty((text))) {
                if (isCustomEditText)
                    ((CustomEditText) view).setError(getString(R.string.required));
                else
                    ((EmojiCustomEditText) view).setError(getString(R.string.required));
            }
        } else {
            if (view.getId() == R.id.et_regpassword) {
                etPassword.setError(getString(R.string.password_length), getResources().getDrawable(android.R.drawable.alert_dark_frame));
                toggle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the request under the same key that onCreateView reads back.
     */
    @NonNull
    public static RegisterFragment newInstance(RegisterRequest request) {
        Bundle args = new Bundle();
        args.putSerializable("RegisterRequest", request);

        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Collects brand, model, OS release, network operator name, connection type, local IP and
     * screen size in pixels, then posts them. Success and most errors both end on the main screen.
     * Only code 100 resends, and it does so each time it comes back.
     */
    private void sendDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setDevicemodel(Build.MODEL);
        deviceInfo.setOs(Build.VERSION.RELEASE);
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = tm.getNetworkOperatorName();
        deviceInfo.setOperatortype(operatorName);
        deviceInfo.setConnectiontype(ConnectionUtil.getConnectionType(getContext()));
        String ip = ConnectionUtil.getLocalIpAddress();
        deviceInfo.setIp(ip);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        deviceInfo.setDeviceheightpx(displayMetrics.heightPixels);
        deviceInfo.setDevicewidthpx(displayMetrics.widthPixels);

        VolleyRequests.sendDeviceInfo(getActivity(), deviceInfo, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The dialog is dismissed before the activity check, so it is closed even when
                // navigation is skipped.
                ProgressDialogUtil.dismiss();
                if (getActivity() == null) {
                    return;
                }
                NavigationUtil.goMain(getActivity());
            }

            @Override
            public void onError(String errorCode) {
                if (isAdded()) {
                    if (errorCode != null && "100".equals(errorCode)) {
                        sendDeviceInfo();

                        return;
                    }

                    ProgressDialogUtil.dismiss();
                    NavigationUtil.goMain(getActivity());
                }
            }
        });

    }

    private void submitGoogleRegister(@NonNull final RegisterRequest registerRequest) {
        // The dialog stays up through a successful register; it is closed later by getUserData's
        // error path or sendDeviceInfo.
        ProgressDialogUtil.show(getContext(), getString(R.string.login_wait));
        VolleyRequests.googleRegister(getActivity(), registerRequest, new ResponseListener<TokenEntity>() {
            @Override
            public void onSuccess(@Nullable TokenEntity token) {
                if (token != null) {
                    SharedPrefUtil.setString("KEY_EMAIL", registerRequest.getEmail());
                    SharedPrefUtil.setString("KEY_USERNAME", registerRequest.getUsername());
                    SharedPrefUtil.setUserBoolean("KEY_GOOGLE_LOGIN", true);
                    SharedPrefUtil.setAuthToken(token.getLongToken());
                    SharedPrefUtil.setAccessToken(token.getToken());
                    SharedPrefUtil.setLogin();

                    Log.d(TAG, "Google Login success");
                    getUserData();
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    if (errorCode.equals("500")) {
                        // Signing out of Google lets the next attempt start with a new account
                        // choice; the sign-out result is ignored.
                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {

                            }
                        });
                    } else if (errorCode.equals("101")) {
                        Toast.makeText(getContext(), R.string.user_already_exists_warning, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Fills the shared request with the trimmed form values and registers. On success it stores
     * the tokens, then fetches the profile directly for Facebook sign-ups or uploads the avatar
     * otherwise. Error 900 warns that the user exists; any other error is logged and recorded as a
     * failed registration event.
     */
    private void submitRegister(final String username, final String password, final String email, final String fullName) {

        request.setEmail(email);
        request.setFullName(fullName);
        request.setUsername(username);
        request.setPassword(password);

        ProgressDialogUtil.show(getContext(), getString(R.string.create_user_wait));
        VolleyRequests.register(getActivity(), request, new ResponseListener<TokenEntity>() {
            @Override
            public void onSuccess(@Nullable TokenEntity token) {
                if (!isAdded()) return;

                if (token != null) {
                    SharedPrefUtil.setString("KEY_EMAIL", email);
                    SharedPrefUtil.setString("KEY_USERNAME", username);
                    SharedPrefUtil.setAuthToken(token.getLongToken());
                    SharedPrefUtil.setAccessToken(token.getToken());
                    SharedPrefUtil.setLogin();
                    FirebaseLogUtil.event("custom_register", "success", String.valueOf(true));

                    // Facebook registrations already have a profile image, so skip the upload
                    if (SharedPrefUtil.getUserBoolean("KEY_FACEBOOK_LOGIN") || !ValidationUtil.isEmpty(request.getFbUserId())) {
                        getUserData();

                        return;
                    }

                    uploadImage(email);
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (!isAdded()) return;

                // The progress dialog is dismissed on every error while attached, before the error
                // is sorted.
                ProgressDialogUtil.dismiss();

                if (errorCode != null && errorCode.equals("900")) {
                    Toast.makeText(getActivity(), getString(R.string.user_already_exists_warning), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e(TAG, getString(R.string.unknown_error_occurred));

                    FirebaseLogUtil.event("custom_register", "success", String.valueOf(false));
                }
            }
        });
    }

    /**
     * Uploads the file at photoPath for the given email. Success continues to getUserData. Failure
     * goes to the home screen through goHome instead of the main screen, skipping the profile
     * fetch and device info.
     */
    private void uploadImage(String email) {
        VolleyRequests.uploadTask(getActivity(), email, photoPath, new ResponseListener<String>() {

            @Override
            public void onSuccess(String message) {
                getUserData();
            }

            @Override
            public void onError(String errorCode) {
                if (isAdded()) {
                    NavigationUtil.goHome(getActivity());
                }
            }
        });
    }

    /**
     * Saves the bitmap under the app's folder in external storage and remembers the saved path for
     * uploadImage. It then shows the bitmap through Glide from JPEG bytes at quality 100,
     * circle-cropped like the Facebook image.
     */
    @Override
    public void imageAttachment(@NonNull String imageName, @NonNull Bitmap bitmap) {

        String basePath = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.base_dir_name) + File.separator;

        photoUtil.createImage(bitmap, imageName, basePath, true);
        photoPath = photoUtil.getFilePath();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        Glide.with(this).load(stream.toByteArray()).apply(RequestOptions.circleCropTransform()).into(profile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Avatar picker results go to PhotoUtil, everything else to the Facebook callback manager
        if (requestCode == Constants.CHOICE_AVATAR_FROM_CAMERA ||
                requestCode == Constants.CHOICE_AVATAR_FROM_GALLERY ||
                requestCode == Constants.CHOICE_AVATAR_FROM_CAMERA_CROP) {
            photoUtil.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The Facebook CallbackManager needs this result to deliver the LoginButton's onSuccess,
        // onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Permission results only matter to PhotoUtil, which asks for them while picking an
        // avatar.
        photoUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            // Releases the auto-managed Google client from the activity and disconnects it when
            // the fragment is destroyed.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a HomeActivity, so this
        // fragment can only be attached there.
        HomeActivity activity = (HomeActivity) context;
    }

}
