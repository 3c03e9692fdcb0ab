/*
 * Shows another user's profile, or the signed-in user's own profile when the ids match, and lets
 * the viewer follow, unfollow, cancel a follow request, block, unblock or report that user.
 * onCreate resolves a user id from the intent, starts one network load and wires the click, tab
 * and pager listeners. The load's callback later builds the pager adapter, fills the header
 * through loadProfileData and sets isLoadingData, which the follow and settings handlers check
 * first. Follow, unfollow, block and unblock change the state flags before the server answers and
 * redraw the button through toggleButtonState. App bar scrolling swaps the large header for a
 * compact toolbar title in onOffsetChanged.
 */
package com.melvolin.celebi.ui.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.FollowRequests;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.requests.ComplaintRequest;
import com.melvolin.celebi.requests.UserComplaintRequest;
import com.melvolin.celebi.ui.adapters.AnotherUserProfilePagerAdapter;
import com.melvolin.celebi.ui.dialogs.AnotherUserRoutesDialog;
import com.melvolin.celebi.ui.dialogs.ReportDialog;
import com.melvolin.celebi.ui.views.CustomTabLayout;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FirebaseLogUtil;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.ProgressDialogUtil;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Listens to its own app bar's offset so the header can fade between the expanded profile block
 * and the compact toolbar title.
 */
public class AnotherUserActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Fraction of the app bar's total scroll range at which the header switches to the compact
     * title; 0.9 means 90 percent collapsed.
     */
    private static final float PERCENTAGE_HIDE_TITLE_AT_TOOLBAR = 0.9f;
    private static final int INFO_ALPHA_ANIMATIONS_DURATION = 100;
    /**
     * Records which header state was last animated in, so onOffsetChanged plays each fade once per
     * crossing instead of on every offset callback.
     */
    private boolean isTitleVisible = true;
    private ImageView profileBg;
    private Button buttonFollow;
    private View settingMenu;
    private CustomTextView usernameText, fullNameText, blockDetail;
    /**
     * These flags mirror the server's relationship state; the click handlers change them before a
     * response arrives and toggleButtonState reads them to pick the button look.
     */
    private boolean isFollowing, isPrivateAccount, isBlockedUser;
    private boolean isFollowRequestSended;
    private ImageView profileImage;
    private UserEntity user;
    private FrameLayout buttonLayout;
    private RequestManager glide;
    private ViewPager profileViewPager;
    private AnotherUserProfilePagerAdapter pagerAdapter;
    private ImageView travelButton, routeButton;
    /**
     * Becomes true once profile data has arrived, or a block error code has been handled; the
     * follow and settings handlers return early while it is false.
     */
    private boolean isLoadingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_another_user);

        //declare views
        glide = Glide.with(this);
        profileBg = findViewById(R.id.img_profile_bg);
        buttonFollow = findViewById(R.id.btn_follow);
        buttonLayout = findViewById(R.id.ly_button);
        settingMenu = findViewById(R.id.img_setting);
        usernameText = findViewById(R.id.txt_profile_user_name);
        fullNameText = findViewById(R.id.txt_profile_full_name);
        profileImage = findViewById(R.id.img_profile_avatar);
        blockDetail = findViewById(R.id.txt_block_detail_text);

        CustomTabLayout tabLayout = findViewById(R.id.tab_profile);
        profileViewPager = findViewById(R.id.vp_profile);

        //get user from intent, otherwise use the user id extra
        user = (UserEntity) getIntent().getSerializableExtra("User");

        FirebaseLogUtil.event("another_user_clicked");
        // Falls back to the "UserId" int extra when no serialized user was passed, giving 0 if
        // that extra is also absent.
        int userId = user != null ? user.getId() : getIntent().getIntExtra("UserId", 0);
        //load another user's data from service
        if (userId != App.getUser_2().getId())
            getUserData(userId);
        else {
            //current user opens own profile
            getProfileData();
            buttonFollow.setVisibility(View.GONE);
            settingMenu.setVisibility(View.GONE);
        }

        //set up the view pager
        profileViewPager.setVisibility(View.VISIBLE);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        profileViewPager.setOffscreenPageLimit(4);
        profileViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {/*empty*/}

            @Override
            public void onPageSelected(int position) {
                //change tablayout position
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {/*empty*/}
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                //select item and change position
                int position = tab.getPosition();
                profileViewPager.setCurrentItem(position, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
                //get fragment and scroll top
                TabScrollListener listener = (TabScrollListener) pagerAdapter.getItem(tab.getPosition());
                if (listener != null)
                    listener.scrollTop();
            }
        });

        findViewById(R.id.img_button_back).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_button_back2).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                finish();
            }
        });

        travelButton = findViewById(R.id.img_travel);
        routeButton = findViewById(R.id.img_route);

        buttonFollow.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                //if user data not loaded, do nothing
                if (!isLoadingData)
                    return;
                AlertDialog.Builder alertDialog;
                //if the user is blocked, ask to unblock
                if (!isBlockedUser) {
                    // Not following yet: the request is sent and the flags are set optimistically
                    // right after, and the lambda handed to the request undoes them with an error
                    // toast.
                    FollowRequests requests = new FollowRequests(AnotherUserActivity.this);
                    if (!isFollowing) {
                        if (!isFollowRequestSended) {
                            requests.followUser(String.valueOf(userId), () -> {
                                Toast.makeText(AnotherUserActivity.this, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                isFollowing = false;
                                isFollowRequestSended = false;
                                toggleButtonState();
                            });
                            // A public account is followed at once, while a private one only gets
                            // a pending request, so the button shows "following" or "requested"
                            // accordingly.
                            if (!isPrivateAccount)
                                isFollowing = true;
                            else
                                isFollowRequestSended = true;
                        } else {
                            // A pending request is being withdrawn; the lambda restores the
                            // pending flag and shows an error toast.
                            requests.cancelRequest(String.valueOf(userId), () -> {
                                Toast.makeText(AnotherUserActivity.this, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                isFollowRequestSended = true;
                                toggleButtonState();
                            });
                            isFollowRequestSended = false;
                        }
                        toggleButtonState();
                        // alertDialog stays unassigned on this path, so the return keeps control
                        // from reaching the show call at the end of the handler.
                        return;
                    } else {
                        // Already following: unfollowing needs confirmation, and the dialog built
                        // here is shown by the shared show call below.
                        alertDialog = new AlertDialog.Builder(AnotherUserActivity.this);
                        alertDialog.setCancelable(true);
                        alertDialog.setTitle(getString(R.string.unfollow_user));
                        alertDialog.setMessage(String.format(getString(R.string.stop_following), user.getFullName()));
                        alertDialog.setNegativeButton(getString(R.string.no), null);
                        alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
                            // The flag flips and the button redraws before the unfollow request is
                            // sent; the lambda sets it back to following with an error toast.
                            isFollowing = false;
                            toggleButtonState();
                            new FollowRequests(AnotherUserActivity.this).unFollowUser(String.valueOf(userId), () -> {
                                Toast.makeText(AnotherUserActivity.this, R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                                isFollowing = true;
                                toggleButtonState();
                            });
                        });
                    }
                } else {
                    alertDialog = new AlertDialog.Builder(AnotherUserActivity.this);
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle(getString(R.string.title_unblock_user));
                    // user can be null when only an id was passed and the load ended in the
                    // blocked case, so an empty name is put in the message then.
                    alertDialog.setMessage(String.format(getString(R.string.are_you_sure_unblock_user), user != null ? user.getFullName() : ""));
                    alertDialog.setNegativeButton(getString(R.string.no), null);
                    // Unblocking updates the local flag and button right away; unBlockUser's
                    // responses do not change them again.
                    alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
                        unBlockUser(String.valueOf(userId));
                        isBlockedUser = false;
                        toggleButtonState();
                    });
                }
                alertDialog.create().show();
            }
        });


        settingMenu.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(@NonNull View view) {
                if (!isLoadingData)
                    return;
                PopupMenu popupMenu = new PopupMenu(AnotherUserActivity.this, view);
                popupMenu.inflate(R.menu.another_user_menu);
                //hide the second menu item for a blocked user
                if (isBlockedUser)
                    popupMenu.getMenu().getItem(1).setVisible(false);
                popupMenu.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_block:
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AnotherUserActivity.this);
                            alertDialog.setCancelable(true);
                            alertDialog.setTitle(getString(R.string.title_block_user));
                            alertDialog.setMessage(String.format(getString(R.string.are_you_sure_block_user), user.getFullName()));
                            alertDialog.setNegativeButton(getString(R.string.no), null);
                            // Confirming a block marks the user blocked locally at once and
                            // redraws the button as blocked; blockUser only re-sends on error code
                            // "100".
                            alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
                                blockUser(String.valueOf(userId));
                                isBlockedUser = true;
                                toggleButtonState();
                            });
                            alertDialog.create().show();
                            break;
                        case R.id.menu_report:
                            UserComplaintRequest request = new UserComplaintRequest();
                            request.setUserId(userId);
                            ReportDialog dialog = new ReportDialog(AnotherUserActivity.this, request, complaint -> {
                                // The progress dialog opened here stays up until sendUserReport
                                // gets a success or a final error, and through any "100" retries.
                                ProgressDialogUtil.show(AnotherUserActivity.this, getString(R.string.another_complaint_sent_message));
                                sendUserReport((ComplaintRequest) complaint);
                            });
                            dialog.show();
                            break;
                    }
                    return false;
                });
                popupMenu.show();
            }
        });
        findViewById(R.id.ly_followers).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The followers and following rows both open NavigationUtil.goFollow for the same
                // userId; only the trailing code differs between the two calls.
                NavigationUtil.goFollow(AnotherUserActivity.this, userId, 1001);
            }
        });

        findViewById(R.id.ly_following).setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                NavigationUtil.goFollow(AnotherUserActivity.this, userId, 1000);
            }
        });
        ((AppBarLayout) findViewById(R.id.appbar_layout)).addOnOffsetChangedListener(this);
    }

    @Override
    public final void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int offset) {
        FrameLayout profileLayout = findViewById(R.id.ly_profile_info);
        LinearLayout toolbarTitleLayout = findViewById(R.id.ly_toolbar_title);
        Button buttonFollow = findViewById(R.id.btn_follow);

        // The collapse fraction is the absolute offset over the total scroll range; with a range
        // of 400 and an offset of -380 it is 0.95, which reaches 0.9 and switches to the compact
        // title.
        if (Math.abs(offset) / (float) appBarLayout.getTotalScrollRange() >= PERCENTAGE_HIDE_TITLE_AT_TOOLBAR) {
            if (isTitleVisible) {
                startAlphaAnimation(profileLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.GONE);
                startAlphaAnimation(buttonLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.GONE);
                startAlphaAnimation(toolbarTitleLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                // The follow button is disabled while the header is faded out, and enabled again
                // when the header returns.
                buttonFollow.setEnabled(false);
                isTitleVisible = false;
            }
        } else {
            if (!isTitleVisible) {
                startAlphaAnimation(profileLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(buttonLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(toolbarTitleLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.GONE);
                buttonFollow.setEnabled(true);
                isTitleVisible = true;
            }
        }
    }

    /**
     * Get the current user's own profile data
     */
    private void getProfileData() {
        // Loads the signed-in user's own profile and, on success, builds the pager for that user's
        // id and fills the header.
        VolleyRequests.getUser(this, new ResponseListener<UserEntity>() {
            @Override
            public void onSuccess(@NonNull UserEntity user) {
                if (user != null) {
                    AnotherUserActivity.this.user = user;
                    isLoadingData = true;
                    // The field is set here so tab reselect can reach the page fragments on the
                    // own-profile path too.
                    pagerAdapter = new AnotherUserProfilePagerAdapter(getSupportFragmentManager(), AnotherUserActivity.this.user.getId());
                    profileViewPager.setAdapter(pagerAdapter);
                    loadProfileData(user);
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // Error code "100" re-issues the same request; any other error is only logged and
                // the screen stays unfilled.
                if (errorCode != null && "100".equals(errorCode))
                    getProfileData();
                else
                    Log.d("Error", "Profile isn't get data error");
            }
        });
    }


    /**
     * @param userId get data from service based on user id
     */
    private void getUserData(int userId) {
        // Loads another user's profile; success fills the screen, and error codes "990" and "991"
        // show the two blocked layouts instead.
        VolleyRequests.getAnotherUser(this, String.valueOf(userId), new ResponseListener<UserEntity>() {
            @Override
            public void onSuccess(@Nullable UserEntity user) {
                if (user != null) {
                    AnotherUserActivity.this.user = user;
                    isLoadingData = true;
                    // Setting the adapter only after the data arrives means the pages are created
                    // for a user whose profile is known to exist.
                    pagerAdapter = new AnotherUserProfilePagerAdapter(getSupportFragmentManager(), userId);
                    profileViewPager.setAdapter(pagerAdapter);
                    loadProfileData(user);
                }
            }

            @Override
            public void onError(@Nullable String errorCode) {
                if (errorCode != null) {
                    switch (errorCode) {
                        case "100":
                            getUserData(userId);
                            break;
                        case "990":
                            //user is blocked by you, only basic information is shown
                            pagerAdapter = new AnotherUserProfilePagerAdapter(getSupportFragmentManager(), userId);
                            // The button is styled as blocked directly, matching the blocked
                            // branch of toggleButtonState.
                            buttonFollow.setBackgroundResource(R.drawable.button_blocked);
                            buttonFollow.setText(R.string.button_blocked);
                            buttonFollow.setTextColor(ContextCompat.getColor(AnotherUserActivity.this, R.color.white));
                            // Both flags are set before the null check so the follow button still
                            // offers unblocking when the activity was opened with only an id.
                            isBlockedUser = true;
                            isLoadingData = true;
                            if (AnotherUserActivity.this.user == null) return;
                            usernameText.setText(AnotherUserActivity.this.user.getUsername());
                            fullNameText.setText(AnotherUserActivity.this.user.getFullName());
                            glide.load(AnotherUserActivity.this.user.getProfileImageUrl())
                                    .apply(new RequestOptions().placeholder(R.drawable.profile_bg))
                                    .apply(RequestOptions.circleCropTransform()).into(profileImage);
                            blockDetail.setText(String.format(getString(R.string.this_user_blocked), AnotherUserActivity.this.user.getUsername()));
                            break;
                        case "991":
                            //this user blocked you, the profile is hidden
                            pagerAdapter = new AnotherUserProfilePagerAdapter(getSupportFragmentManager(), userId);
                            // Follow button and pages are hidden and the blocked-me layout is
                            // shown; isLoadingData stays false on this path, so the settings click
                            // handler still returns early.
                            buttonFollow.setVisibility(View.GONE);
                            profileViewPager.setVisibility(View.GONE);
                            settingMenu.setEnabled(true);
                            findViewById(R.id.ly_blocked).setVisibility(View.VISIBLE);
                            CustomTextView blocked = findViewById(R.id.txt_blocked_me_text);
                            blocked.setVisibility(View.VISIBLE);
                            if (AnotherUserActivity.this.user == null) return;
                            // The username fills both placeholders of the text_me_blocked format.
                            blocked.setText(String.format(getString(R.string.text_me_blocked), AnotherUserActivity.this.user.getUsername(), AnotherUserActivity.this.user.getUsername()));
                            usernameText.setText(AnotherUserActivity.this.user.getUsername());
                            fullNameText.setText(AnotherUserActivity.this.user.getFullName());
                            glide.load(AnotherUserActivity.this.user.getProfileImageUrl())
                                    .apply(new RequestOptions().placeholder(R.drawable.profile_bg))
                                    .apply(RequestOptions.circleCropTransform()).into(profileImage);
                            blockDetail.setText(String.format(getString(R.string.you_not_see_profile), AnotherUserActivity.this.user.getUsername()));
                            break;
                    }
                }
            }
        });
    }

    /**
     * send block request for the given user id
     */
    private void blockUser(String userId) {
        // The success result is ignored because the caller already set isBlockedUser; only error
        // code "100" triggers a new attempt, and other errors leave the local flag as it is.
        VolleyRequests.blockUser(this, userId, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {/*empty*/}

            @Override
            public void onError(String errorCode) {
                if (errorCode != null) {
                    switch (errorCode) {
                        case "100":
                            blockUser(userId);
                            break;
                    }
                }
            }
        });
    }

    /**
     * send unblock request for the given user id
     */
    private void unBlockUser(String userId) {
        // Mirrors blockUser: success is ignored, "100" re-sends, and any other error leaves the
        // locally cleared block flag unchanged.
        VolleyRequests.unBlockUser(this, userId, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {/*empty*/}

            @Override
            public void onError(String errorCode) {
                if (errorCode != null) {
                    switch (errorCode) {
                        case "100":
                            unBlockUser(userId);
                            break;
                    }
                }
            }
        });
    }

    /**
     * @param view animate view alpha show or hide, with given visibility and duration
     */
    private void startAlphaAnimation(@NonNull View view, long duration, int visibility) {
        // visibility only chooses the fade direction: VISIBLE fades from 0 to 1 and GONE from 1 to
        // 0; the view's real visibility property is never set here.
        AlphaAnimation animation;
        if (visibility == View.VISIBLE)
            animation = new AlphaAnimation(0f, 1f);
        else animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        // Fill-after keeps the final alpha once the animation ends, otherwise the view would jump
        // back to fully opaque.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * @param profileData user full profile data
     */

    private void loadProfileData(@NonNull UserEntity profileData) {
        //set activity content data
        CustomTextView levelText = findViewById(R.id.txt_profile_level);
        LinearLayout privateLayout = findViewById(R.id.ly_private);
        ImageView littleAvatar = findViewById(R.id.img_little_avatar);
        CustomTextView toolbarFullname = findViewById(R.id.txt_toolbar_fullname);
        CustomTextView toolbarUsername = findViewById(R.id.txt_toolbar_username);
        CustomTextView followingCount = findViewById(R.id.txt_user_following_count);
        CustomTextView followerCount = findViewById(R.id.txt_user_follower_count);
        CustomTextView pointsText = findViewById(R.id.txt_user_points);
        ImageView privateIcon = findViewById(R.id.img_private);
        ImageView privateIcon2 = findViewById(R.id.img_private2);
        // The view lookups run before this check, but nothing is written to the screen or the
        // flags when the activity is already going away.
        if (FragmentUtil.isActivityDown(this)) return;

        isFollowing = profileData.isFollowing();
        isFollowRequestSended = profileData.isFollowRequestSended();
        // The button redraws before isPrivateAccount is read, which is fine because
        // toggleButtonState only uses the follow, request and block flags.
        toggleButtonState();
        isPrivateAccount = profileData.isPrivateAccount();
        routeButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // The route and travel listeners capture profileData, so they open the loaded
                // user's id rather than the intent's.
                AnotherUserRoutesDialog dialog = new AnotherUserRoutesDialog(AnotherUserActivity.this, String.valueOf(profileData.getId()));
                dialog.show();
            }
        });
        travelButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                NavigationUtil.goAnotherUserTravel(AnotherUserActivity.this, profileData.getId());
            }
        });
        // A private account that the viewer does not follow gets its route and travel buttons
        // disabled; the listeners above stay attached.
        if (!isFollowing && isPrivateAccount) {
            routeButton.setEnabled(false);
            travelButton.setEnabled(false);
        }
        if (isPrivateAccount) {
            privateIcon.setVisibility(View.VISIBLE);
            privateIcon2.setVisibility(View.VISIBLE);
            // Own private profiles stay fully visible; for anyone else who does not follow, the
            // pages are replaced by the private notice.
            if (!isFollowing && profileData.getId() != App.getUser_2().getId()) {
                profileViewPager.setVisibility(View.GONE);
                privateLayout.setVisibility(View.VISIBLE);
                CollapsingToolbarLayout toolbar = findViewById(R.id.collapsing_toolbar_layout);
                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                // Clearing the scroll flags stops the collapsing toolbar from collapsing, so the
                // header stays expanded over the private notice.
                layoutParams.setScrollFlags(0);
                toolbar.setLayoutParams(layoutParams);
            }
        } else {
            privateIcon.setVisibility(View.GONE);
            privateIcon2.setVisibility(View.GONE);
        }

        // The same avatar URL is loaded twice: circle-cropped into the large header image and into
        // the small toolbar avatar.
        glide.load(profileData.getProfileImageUrl()).apply(new RequestOptions()
                .placeholder(R.drawable.profile_bg))
                .apply(RequestOptions.circleCropTransform()).into(profileImage);
        glide.load(profileData.getProfileImageUrl()).apply(new RequestOptions()
                .placeholder(R.drawable.profile_bg))
                .apply(RequestOptions.circleCropTransform()).into(littleAvatar);
        StringBuilder builder = new StringBuilder();
        // The handle gets an "@" prefix, so username "jane" is shown as "@jane" both in the header
        // and in the toolbar.
        builder.append("@").append(profileData.getUsername());
        usernameText.setText(builder.toString());
        fullNameText.setText(profileData.getFullName());
        toolbarFullname.setText(profileData.getFullName());
        toolbarUsername.setText(builder.toString());
        levelText.setText(profileData.getLevel().getLevelName());
        pointsText.setText(String.valueOf(profileData.getScore()));
        followerCount.setText(String.valueOf(profileData.getFollowerCount()));
        followingCount.setText(String.valueOf(profileData.getFollowingCount()));
        // The header background is always the same bundled drawable, blurred, and does not depend
        // on the user.
        glide.load(R.drawable.startbg2)
                .apply(new RequestOptions().transform(new BlurTransformation())).into(profileBg);
    }

    /**
     * toggled button state (follow, following, requested, blocked)
     */
    private void toggleButtonState() {
        // The block flag wins over everything; otherwise following beats a pending request, and a
        // pending request beats plain follow, e.g. isFollowing false with a request sent shows
        // "requested".
        if (!isBlockedUser) {
            if (isFollowing) {
                buttonFollow.setBackgroundResource(R.drawable.button_following);
                buttonFollow.setText(R.string.button_following);
                buttonFollow.setTextColor(ContextCompat.getColor(this, R.color.following_button_text_color));
            } else {
                if (!isFollowRequestSended) {
                    buttonFollow.setBackgroundResource(R.drawable.button_another_follow);
                    buttonFollow.setText(R.string.another_button_follow);
                } else {
                    // Requested and follow share the same background and text color and differ
                    // only in label.
                    buttonFollow.setBackgroundResource(R.drawable.button_another_follow);
                    buttonFollow.setText(R.string.button_requested);
                }
                buttonFollow.setTextColor(ContextCompat.getColor(this, R.color.follow_button_text_color));
            }
        } else {
            buttonFollow.setBackgroundResource(R.drawable.button_blocked);
            buttonFollow.setText(R.string.button_blocked);
            buttonFollow.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    /**
     * send complaint report about the user
     */
    private void sendUserReport(ComplaintRequest request) {
        // Success shows a toast and closes the progress dialog opened by the report callback.
        VolleyRequests.sendUserComplaint(this, request, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                Toast.makeText(AnotherUserActivity.this, getString(R.string.another_successfully_sent), Toast.LENGTH_SHORT).show();
                ProgressDialogUtil.dismiss();
            }

            @Override
            public void onError(@Nullable String errorCode) {
                // On error code "100" the same request is re-sent and the progress dialog stays
                // open; any other error shows the failure toast and closes it.
                if (errorCode != null && "100".equals(errorCode)) {
                    sendUserReport(request);
                    return;
                }
                Toast.makeText(AnotherUserActivity.this, getString(R.string.another_failed_sent), Toast.LENGTH_SHORT).show();
                ProgressDialogUtil.dismiss();
            }
        });
    }
}
