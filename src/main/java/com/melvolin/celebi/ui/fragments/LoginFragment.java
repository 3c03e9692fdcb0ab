/*
 * Signs a user in by one of three paths: username and password, a Facebook login followed by a
 * Graph "me" request, or Google Sign-In. Each path posts a request through VolleyRequests. On a
 * token response the tokens, email and login flags go into SharedPrefUtil. getUserData then loads
 * the profile into App, and sendDeviceInfo posts device details before opening the main screen.
 * onActivityResult routes results by request code: the Google code goes to handleSignInResult and
 * every other code goes to the Facebook callbackManager, which onCreateView must have created
 * first.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.DeviceInfo;
import com.melvolin.celebi.models.TokenEntity;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.requests.LoginRequest;
import com.melvolin.celebi.requests.RegisterRequest;
import com.melvolin.celebi.ui.dialogs.ForgotPasswordDialog;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.ui.views.EmojiCustomEditText;
import com.melvolin.celebi.utils.ConnectionUtil;
import com.melvolin.celebi.utils.Constants;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;
import com.melvolin.celebi.utils.ValidationUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Class.toString prefixes the name with "class ", so log lines are tagged "class
     * com.melvolin.celebi.ui.fragments.LoginFragment".
     */
    private final String TAG = LoginFragment.class.toString();
    private EmojiCustomEditText etUserName, etPassword;
    private CustomTextView forgotPasswordText;
    /**
     * Created in onCreateView and fed by onActivityResult for every request code other than
     * Constants.GOOGLE_SIGN_IN, so it is null until the view has been created.
     */
    private CallbackManager callbackManager;

    public LoginFragment() {
    }

    @NonNull
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    /**
     * Posts the Facebook-derived request. A non-null token stores the email, username, Facebook
     * flag and both tokens, marks the user logged in, and continues with getUserData. A null token
     * does nothing further.
     */
    private void checkUserAndLogin(@NonNull final RegisterRequest registerRequest) {
        VolleyRequests.fbLogin(getActivity(), registerRequest, new ResponseListener<TokenEntity>() {
            @Override
            public void onSuccess(@Nullable TokenEntity response) {
                if (response != null) {
                    SharedPrefUtil.setString("KEY_EMAIL", registerRequest.getEmail());
                    SharedPrefUtil.setString("KEY_USERNAME", registerRequest.getUsername());
                    SharedPrefUtil.setUserBoolean("KEY_FACEBOOK_LOGIN", true);
                    SharedPrefUtil.setAuthToken(response.getLongToken());
                    SharedPrefUtil.setAccessToken(response.getToken());
                    SharedPrefUtil.setLogin();
                    Log.d(TAG, "Fb Login success");
                    FirebaseLogUtil.event("fb_login", "success", String.valueOf(true));

                    getUserData();
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // Error "500" ends the Facebook session and falls through to the failure event.
                // Error "104" opens RegisterFragment prefilled with this request and returns
                // before logging the event. Any other code, including null, only logs the failure
                // event.
                if (errorCode != null) {
                    switch (errorCode) {
                        case "500":
                            LoginManager.getInstance().logOut();
                            break;
                        case "104":
                            FragmentUtil.changeFragment(getActivity(), R.id.home_container, "RegisterFragment", RegisterFragment.newInstance(registerRequest));
                            return;
                    }
                }
                FirebaseLogUtil.event("fb_login", "success", String.valueOf(false));
            }
        });
    }

    /**
     * Fetches the current user with the tokens just stored. Error "100" calls this method again
     * with no retry limit. Any other error dismisses the progress dialog and shows a generic
     * toast. On success the user is kept in App and the chain moves on to sendDeviceInfo.
     */
    private void getUserData() {
        VolleyRequests.getUser(getActivity(), new ResponseListener<UserEntity>() {
            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null && "100".equals(errorCode)) {
                    getUserData();
                } else {
                    Log.d("Error", "Profile isn't get data error");
                    ProgressDialogUtil.dismiss();
                    Toast.makeText(getContext(), getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(@NonNull UserEntity response) {
                if (response != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", response.getUsername());
                    bundle.putInt("item_id", response.getId());
                    App.setUser(response);
                    // Any exception thrown while building or posting device info is logged here,
                    // so it does not escape the response callback; navigation then depends on
                    // sendDeviceInfo's own callbacks having been reached.
                    try {
                        sendDeviceInfo();
                    } catch (Exception e) {
                        Log.e(TAG, "onCreate: " + e);
                    }
                    Log.d(TAG, "Profile data is get");
                }
            }
        });
    }

    /**
     * Copies each Graph field that is present into a new request; absent fields stay unset, so the
     * email and username stay unset if the user did not share an email.
     */
    private void handleFacebookSignInResult(@NonNull JSONObject jsonObject) {
        RegisterRequest registerRequest = new RegisterRequest();
        try {

            if (jsonObject.has("id")) {
                registerRequest.setFbUserId(jsonObject.getString("id"));
            }

            if (jsonObject.has("name")) {
                registerRequest.setFullName(jsonObject.getString("name"));
            }

            if (jsonObject.has("email")) {
                String email = jsonObject.getString("email");
                registerRequest.setEmail(email);
                // The username is the text before the first "@"; an email without "@" becomes the
                // whole username.
                registerRequest.setUsername(email.split("@")[0]);
            }

            if (jsonObject.has("gender")) {
                registerRequest.setGender(jsonObject.getString("gender"));
            }

            if (jsonObject.has("birthday")) {
                registerRequest.setBorn(jsonObject.getString("birthday"));
            }

            if (jsonObject.has("picture")) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // The picture URL is nested at picture.data.url, matching the picture.type(large)
                // field asked for in onCreateView.
                String profilePicUrl = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
                registerRequest.setProfileImageUrl(profilePicUrl);
            }

            // Nothing is sent without a Facebook id. A JSONException, such as a picture object
            // lacking "data", is printed and also sends nothing.
            if (ValidationUtil.isEmpty(registerRequest.getFbUserId())) {
                return;
            }

            checkUserAndLogin(registerRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a successful result builds a request; a failed sign-in is logged and dropped.
     */
    private void handleSignInResult(@NonNull GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();

            RegisterRequest registerRequest = new RegisterRequest();
            registerRequest.setFullName(acct.getDisplayName());

            String email = acct.getEmail();
            registerRequest.setEmail(email);
            // As with Facebook, the username is the email text before the first "@".
            registerRequest.setUsername(email.split("@")[0]);
            registerRequest.setEmail(email);
            registerRequest.setGoogleId(acct.getId());
            // Accounts without a profile photo have no photo URL
            Uri photoUrl = acct.getPhotoUrl();
            registerRequest.setProfileImageUrl(photoUrl != null ? photoUrl.toString() : null);

            // Returns without posting when the Google id is empty.
            if (ValidationUtil.isEmpty(registerRequest.getGoogleId())) return;
            submitGoogleRegister(registerRequest);

        }
    }

    /**
     * Follows the same steps as checkUserAndLogin but sets the Google login flag. No error code,
     * "500" included, leads to any action.
     */
    private void submitGoogleRegister(@NonNull final RegisterRequest registerRequest) {
        VolleyRequests.googleRegister(getActivity(), registerRequest, new ResponseListener<TokenEntity>() {
            @Override
            public void onSuccess(@Nullable TokenEntity response) {
                if (response != null) {
                    SharedPrefUtil.setString("KEY_EMAIL", registerRequest.getEmail());
                    SharedPrefUtil.setString("KEY_USERNAME", registerRequest.getUsername());
                    SharedPrefUtil.setUserBoolean("KEY_GOOGLE_LOGIN", true);
                    SharedPrefUtil.setAuthToken(response.getLongToken());
                    SharedPrefUtil.setAccessToken(response.getToken());
                    SharedPrefUtil.setLogin();
                    Log.d(TAG, "Google Login success");
                    getUserData();
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    if (errorCode.equals("500")) {
                    }
                }
            }
        });
    }

    /**
     * The keyboards are hidden and the progress dialog shown before the request. The dialog stays
     * up on success and is dismissed at the end of sendDeviceInfo, in onError below, or when
     * getUserData fails.
     */
    private void submitLogin(String username, String password) {
        LoginRequest request = new LoginRequest();
        request.setUsername(username);
        request.setPassword(password);
        // Both fields are passed because the keyboard may be attached to either one.
        hideSoftKeyboard(etPassword);
        hideSoftKeyboard(etUserName);
        ProgressDialogUtil.show(getContext(), getString(R.string.login_wait));
        VolleyRequests.login(getActivity(), request, new ResponseListener<TokenEntity>() {
            @Override
            public void onSuccess(@Nullable TokenEntity response) {
                if (response != null) {
                    SharedPrefUtil.setAuthToken(response.getLongToken());
                    SharedPrefUtil.setAccessToken(response.getToken());
                    // The stored email comes from the token response, not from the input, since
                    // the user may have typed a username rather than an email.
                    SharedPrefUtil.setString("KEY_EMAIL", response.getEmail());
                    SharedPrefUtil.setLogin();
                    getUserData();
                    FirebaseLogUtil.event("custom_login", "success", String.valueOf(true));
                    Log.d(TAG, "Login is success");
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // The dialog is dismissed on every error. "101" shows the invalid-user toast, null
                // shows the generic toast, and any other code shows nothing. The failure event is
                // logged in all three cases.
                ProgressDialogUtil.dismiss();
                if (errorCode != null) {
                    if ("101".equals(errorCode)) {
                        Toast.makeText(getContext(), getString(R.string.invalid_user), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
                }

                FirebaseLogUtil.event("custom_login", "success", String.valueOf(false));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Constants.GOOGLE_SIGN_IN is the request code that the Google button's
        // startActivityForResult uses below.
        if (requestCode == Constants.GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            // The LoginButton was bound to this fragment with setFragment, so its login result
            // arrives here and must be forwarded for the registered FacebookCallback to fire.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The SDK is initialised before inflating, because the layout contains the Facebook
        // LoginButton.
        FacebookSdk.sdkInitialize(getContext());
        final View view = inflater.inflate(R.layout.fragment_login, container, false);

        callbackManager = CallbackManager.Factory.create();

        LinearLayout facebookLoginButton = (LinearLayout) view.findViewById(R.id.facebook_login_button);
        LinearLayout googleLoginButton = (LinearLayout) view.findViewById(R.id.google_login_button);
        forgotPasswordText = (CustomTextView) view.findViewById(R.id.txt_forgot_pass);
        // The styled LinearLayout below triggers this button through performClick. setFragment
        // routes the login activity's result to this fragment's onActivityResult.
        LoginButton loginButton = (LoginButton) view.findViewById(R.id.flogin_button);
        loginButton.setFragment(this);
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.setBackgroundResource(R.drawable.button_facebook);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(@NonNull LoginResult loginResult) {
                // After login, a Graph "me" request made with the new access token asks for the
                // listed fields. Its callback hands the JSON to handleFacebookSignInResult on
                // completion.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> handleFacebookSignInResult(object));

                Bundle parameters = new Bundle();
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

        facebookLoginButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // A LoginButton with an active session offers to log out instead of logging in, so
                // the session is cleared first to make the click start a fresh login.
                LoginManager.getInstance().logOut();
                loginButton.performClick();
            }
        });

        // A new GoogleApiClient with default sign-in options is built on each click just to obtain
        // the sign-in intent. The result comes back through onActivityResult with
        // Constants.GOOGLE_SIGN_IN.
        googleLoginButton.setOnClickListener(v -> startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(new GoogleApiClient.Builder(getContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN).build()), Constants.GOOGLE_SIGN_IN));

        // OR-ing adds the underline flag and keeps the flags already set.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        forgotPasswordText.setOnClickListener(v -> new ForgotPasswordDialog(getActivity()).show());

        // Bind
        etUserName = (EmojiCustomEditText) view.findViewById(R.id.et_username);
        etPassword = (EmojiCustomEditText) view.findViewById(R.id.et_password);

        view.findViewById(R.id.btn_login2).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String userName = etUserName.getText().toString();
                String password = etPassword.getText().toString();
                // Both fields must be non-empty according to ValidationUtil before a request is
                // sent; otherwise only the "required" toast is shown.
                if (!ValidationUtil.isEmpty(userName) && !ValidationUtil.isEmpty(password)) {
                    submitLogin(userName, password);
                } else {
                    Toast.makeText(getContext(), getString(R.string.required), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Hides the keyboard for the window that holds the given view; flag 0 sets no extra hide
     * conditions.
     */
    private void hideSoftKeyboard(@NonNull View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Collects the brand, model, OS release, carrier name, connection type, local IP and screen
     * size, then posts them. On success the dialog is dismissed and, if the fragment is still
     * attached, the main screen opens. Error "100" rebuilds and resends with no retry limit. Any
     * other error still dismisses the dialog and goes to the main screen, so a failed upload does
     * not block login.
     */
    private void sendDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setDevicemodel(Build.MODEL);
        deviceInfo.setOs(Build.VERSION.RELEASE);
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        deviceInfo.setOperatortype(telephonyManager.getNetworkOperatorName());
        deviceInfo.setConnectiontype(ConnectionUtil.getConnectionType(getContext()));
        deviceInfo.setIp(ConnectionUtil.getLocalIpAddress());

        //set devices width and height
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // heightPixels and widthPixels follow the current orientation, so a landscape device
        // reports its wider side as width.
        deviceInfo.setDeviceheightpx(displayMetrics.heightPixels);
        deviceInfo.setDevicewidthpx(displayMetrics.widthPixels);

        VolleyRequests.sendDeviceInfo(getActivity(), deviceInfo, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                ProgressDialogUtil.dismiss();
                if (getActivity() == null) {
                    return;
                }
                NavigationUtil.goMain(getActivity());
            }

            @Override
            public void onError(String errorCode) {
                if (errorCode != null && "100".equals(errorCode)) {
                    sendDeviceInfo();
                } else {
                    ProgressDialogUtil.dismiss();
                    NavigationUtil.goMain(getActivity());
                }
            }
        });
    }
}
