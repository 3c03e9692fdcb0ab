/*
 * Shows the signed-in user's profile: a collapsing header, a tabbed ViewPager of child pages,
 * pull-to-refresh, and an avatar that can be replaced. On creation it binds a user already held by
 * App if that user has a level; otherwise it fetches one with getProfileData, which stores the
 * result in App and binds it through loadProfileData. App bar offset changes fade between the
 * large header and a compact toolbar title, and they allow pull-to-refresh only while the bar is
 * fully expanded. Picking a new avatar runs through PhotoUtil into imageAttachment, which shows
 * the image at once and then sends it with uploadImage.
 */
package com.melvolin.celebi.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melvolin.celebi.App;
import com.melvolin.celebi.R;
import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.listeners.TabScrollListener;
import com.melvolin.celebi.models.UserEntity;
import com.melvolin.celebi.ui.activities.MainActivity;
import com.melvolin.celebi.ui.adapters.ProfilePagerAdapter;
import com.melvolin.celebi.ui.views.CustomTabLayout;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.NavigationUtil;
import com.melvolin.celebi.utils.PhotoUtil;
import com.melvolin.celebi.utils.SupportUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Optional;

/**
 * Acts as its own app bar offset listener, as a TabScrollListener so a parent can scroll it to
 * top, and as the PhotoUtil callback target for chosen images.
 */
public class ProfileFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, TabScrollListener, PhotoUtil.ImageAttachmentListener {

    private static final String TAG = "ProfileFragment";

    private static final int INFO_ALPHA_ANIMATIONS_DURATION = 100;
    private static final float PERCENTAGE_HIDE_TITLE_AT_TOOLBAR = 0.9f;

    /**
     * True while the large header info is shown; onOffsetChanged uses it so the fade animations
     * run only once each time the 90% collapse threshold is crossed.
     */
    private boolean isTitleVisible = true;

    /**
     * Set by the swipe-refresh listener so loadProfileData can keep the existing pager adapter;
     * loadProfileData clears it after each bind.
     */
    private boolean isRefreshing = false;
    /**
     * True only while the app bar offset is 0; the page scroll listener reads it so that finishing
     * a page swipe never re-enables refresh on a collapsed bar.
     */
    private boolean isExpand = true;

    private View view;
    private CustomTextView username, fullName, level, toolbarFullName, toolbarUserName, followerCount, followingCount;
    private ImageView profileImage, privateIcon;
    private ViewPager profileViewPager;
    private ProfilePagerAdapter pagerAdapter;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private LinearLayout followers, following;
    private PhotoUtil photoUtil;
    /**
     * email comes from the last user bound by loadProfileData and photoPath from the last saved
     * image; uploadImage sends both.
     */
    private String email, photoPath;

    /**
     * Fetches the current user and hands it to loadProfileData; both callbacks end the refresh
     * spinner except on the retry path.
     */
    private void getProfileData() {
        VolleyRequests.getUser(getActivity(), new ResponseListener<UserEntity>() {
            @Override
            public void onError(@Nullable String code) {
                // Callbacks can arrive after the screen has gone, so they return before touching
                // any view.
                if (FragmentUtil.isActivityDown(getActivity())) {
                    return;
                }

                // An error code of "100" makes this method call itself and issue the same request
                // again; each further "100" repeats this.
                if (code != null && "100".equals(code)) {
                    getProfileData();
                } else {
                    refreshLayout.setRefreshing(false);
                    Log.d("Error", "Profile isn't get data error");
                    // On any other error the pages are hidden, leaving only the header.
                    profileViewPager.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(@NonNull UserEntity user) {
                if (FragmentUtil.isActivityDown(getActivity())) {
                    return;
                }

                if (user != null) {
                    Log.d(TAG, "Profile data is get");
                    // The fetched user is stored in App before binding, so onResume and later
                    // screens read the same data.
                    App.setUser(user);
                    loadProfileData(user);
                    profileViewPager.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Binds the user's fields into the header; the pager adapter's title comes from
     * App.getUser_2(), not from the user argument, so App must already hold a user when this runs.
     */
    private void loadProfileData(@NonNull final UserEntity user) {
        //Profile ViewPager initialize
        if (!isRefreshing || pagerAdapter == null) {
            pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), 0, App.getUser_2().getFullName());
            profileViewPager.setAdapter(pagerAdapter);
        }

        isRefreshing = false;

        Log.d(TAG, "Profile Info Binding...");
        // These views are looked up again from the root view instead of reusing the fields set in
        // onCreateView.
        final CustomTextView userNameTxt = (CustomTextView) view.findViewById(R.id.txt_profile_user_name);
        final CustomTextView fullNameTxt = (CustomTextView) view.findViewById(R.id.txt_profile_full_name);
        final CustomTextView levelTxt = (CustomTextView) view.findViewById(R.id.txt_profile_level);
        final ImageView littleAvatarImg = (ImageView) view.findViewById(R.id.img_little_avatar);
        final CustomTextView toolbarFullNameTxt = (CustomTextView) view.findViewById(R.id.txt_toolbar_fullname);
        final CustomTextView toolbarUserNameTxt = (CustomTextView) view.findViewById(R.id.txt_toolbar_username);
        final CustomTextView following = (CustomTextView) view.findViewById(R.id.txt_user_following_count);
        final CustomTextView point = (CustomTextView) view.findViewById(R.id.txt_user_points);
        final CustomTextView follower = (CustomTextView) view.findViewById(R.id.txt_user_follower_count);
        final ImageView privateView = (ImageView) view.findViewById(R.id.img_private);

        // This check runs after the adapter step, so a user without a level still gets pager pages
        // but leaves the header text unchanged.
        if (FragmentUtil.isActivityDown(getActivity()) || user.getLevel() == null) {
            return;
        }

        email = user.getEmail();

        privateView.setVisibility(user.isPrivateAccount() ? View.VISIBLE : View.GONE);

        // The same image URL is loaded into both the large avatar and the small toolbar avatar,
        // each circle-cropped with the same placeholder.
        Glide.with(getContext())
                .load(user.getProfileImageUrl())
                .apply(RequestOptions.circleCropTransform())
                .apply(new RequestOptions().placeholder(R.drawable.profile_bg))
                .into(profileImage);

        Glide.with(getContext())
                .load(user.getProfileImageUrl())
                .apply(RequestOptions.circleCropTransform())
                .apply(new RequestOptions().placeholder(R.drawable.profile_bg))
                .into(littleAvatarImg);

        // Adds an "@" prefix, so the username "ash" is shown as "@ash" in both the header and the
        // toolbar.
        userNameTxt.setText("@" + user.getUsername());
        fullNameTxt.setText(user.getFullName());
        toolbarFullNameTxt.setText(user.getFullName());
        toolbarUserNameTxt.setText("@" + user.getUsername());
        point.setText(String.valueOf(user.getScore()));
        levelTxt.setText(user.getLevel().getLevelName());
        follower.setText(String.valueOf(user.getFollowerCount()));
        following.setText(String.valueOf(user.getFollowingCount()));
    }

    @NonNull
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * Rebinds the text fields from App's user on each resume, through the view fields stored in
     * onCreateView; unlike loadProfileData it leaves images, points and the pager untouched, and
     * it formats the username through a string resource instead of adding "@".
     */
    private void refreshData(UserEntity user) {
        if (user.getLevel() == null) {
            return;
        }

        if (user.isPrivateAccount()) {
            privateIcon.setVisibility(View.VISIBLE);
        } else {
            privateIcon.setVisibility(View.GONE);
        }

        String userName = String.format(getString(R.string.route_detail_route_owner), user.getUsername());

        username.setText(userName);
        fullName.setText(user.getFullName());
        toolbarFullName.setText(user.getFullName());
        toolbarUserName.setText(userName);
        level.setText(user.getLevel().getLevelName());
        followerCount.setText(String.valueOf(user.getFollowerCount()));
        followingCount.setText(String.valueOf(user.getFollowingCount()));
    }

    /**
     * Fades the view in from alpha 0 to 1 for VISIBLE and out from 1 to 0 for any other value; the
     * view's own visibility is never changed.
     */
    private void startAlphaAnimation(@NonNull View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        // Fill-after keeps the final alpha once the animation ends; without it the view would jump
        // back to full opacity.
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    private void uploadImage() {
        // Sends the picked image stored at photoPath under the bound user's email; on success the
        // server's file name becomes the new profile image URL.
        VolleyRequests.uploadTask(getActivity(), email, photoPath, new ResponseListener<String>() {
            @Override
            public void onError(@Nullable String code) {
                if (FragmentUtil.isActivityDown(getActivity())) {
                    return;
                }

                // Same rule as getProfileData: code "100" starts another upload, and any other
                // error only shows a toast.
                if (code != null && "100".equals(code)) {
                    uploadImage();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(String fileName) {
                // This update happens before the activity check, so App's user gets the new URL
                // even if the screen has already closed.
                App.getUser_2().setProfileImageUrl(fileName);

                if (FragmentUtil.isActivityDown(getActivity())) {
                    return;
                }

                Toast.makeText(getActivity().getApplicationContext(), "Profile Image Updated", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void imageAttachment(@NonNull String filename, @NonNull final Bitmap bitmap) {
        // Builds the save folder as the external storage root, then the base_dir_name string, each
        // followed by a separator.
        final String dir = Environment.getExternalStorageDirectory() + File.separator +
                getString(R.string.base_dir_name) + File.separator;

        photoUtil.createImage(bitmap, filename, dir, true);
        // photoPath is read right after createImage so that uploadImage sends the file just
        // written.
        photoPath = photoUtil.getFilePath();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is encoded to JPEG at quality 100 in memory only to show it at once, without
        // waiting for the upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        Glide.with(this)
                .load(stream.toByteArray())
                .apply(RequestOptions.circleCropTransform())
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(profileImage);

        uploadImage();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (FragmentUtil.isActivityDown(getActivity())) return;

        // A stored user with a level is bound without any network call; a missing user or level
        // causes a fetch.
        if (App.getUser_2() != null && App.getUser_2().getLevel() != null) {
            Log.d(TAG, "Profile data already");
            loadProfileData(App.getUser_2());

        } else {
            getProfileData();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @NonNull final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker and camera results so PhotoUtil can finish the selection it started.
        photoUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        applyStatusBarColor(true);

        view = inflater.inflate(R.layout.fragment_profile, container, false);

        profileImage = (ImageView) view.findViewById(R.id.img_profile_avatar);
        username = (CustomTextView) view.findViewById(R.id.txt_profile_user_name);
        fullName = (CustomTextView) view.findViewById(R.id.txt_profile_full_name);
        level = (CustomTextView) view.findViewById(R.id.txt_profile_level);
        // The small avatar and points views are kept only as locals here; loadProfileData finds
        // them again itself.
        final ImageView littleAvatar = (ImageView) view.findViewById(R.id.img_little_avatar);
        toolbarFullName = (CustomTextView) view.findViewById(R.id.txt_toolbar_fullname);
        toolbarUserName = (CustomTextView) view.findViewById(R.id.txt_toolbar_username);
        followingCount = (CustomTextView) view.findViewById(R.id.txt_user_following_count);
        final CustomTextView pointCount = (CustomTextView) view.findViewById(R.id.txt_user_points);
        followerCount = (CustomTextView) view.findViewById(R.id.txt_user_follower_count);
        privateIcon = (ImageView) view.findViewById(R.id.img_private);

        View checkInMapView = view.findViewById(R.id.img_world);
        checkInMapView.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                FragmentUtil.addFragment(
                        getActivity(),
                        R.id.container,
                        "CheckInMapViewFragment",
                        CheckInMapViewFragment.newInstance()
                );

                ((MainActivity) getActivity()).toggleNavigation(View.GONE);
            }
        });

        final CustomTabLayout tabLayout = (CustomTabLayout) view.findViewById(R.id.tab_profile);

        profileViewPager = (ViewPager) view.findViewById(R.id.vp_profile);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The spinner starts at minus twice the status bar height and stops at half the
        // route_detail_image_height dimension; with a 24 px status bar it starts at -48 px.
        refreshLayout.setProgressViewOffset(false, -2 * SupportUtil.getStatusBarHeight(getContext()), getResources().getDimensionPixelSize(R.dimen.route_detail_image_height) / 2);

        refreshLayout.setOnRefreshListener(() -> {
            // Set before the fetch so loadProfileData keeps the current adapter instead of
            // rebuilding the pages.
            isRefreshing = true;
            getProfileData();
        });

        final int displayHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
        final int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        final int navigationHeight = getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        final int tabHeight = tabLayout.getLayoutParams().height;

        //ProfileImage initialize
        photoUtil = new PhotoUtil(this, 1, 1);

        profileImage.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                photoUtil.imagePicker();
            }
        });

        //ProfileViewPager initialize
        ViewGroup.LayoutParams pagerParam = profileViewPager.getLayoutParams();
        // Fills the screen below the toolbar and tabs and above the navigation bar: 1920 − (56 +
        // 48 + 56) = 1760 px. The tab height must be a fixed pixel size in the layout, because
        // WRAP_CONTENT is −2 and would add 2 px instead.
        pagerParam.height = displayHeight - (navigationHeight + tabHeight + toolbarHeight);

        profileViewPager.setLayoutParams(pagerParam);
        profileViewPager.setVisibility(View.VISIBLE);
        // Keeps up to three pages on each side of the current one alive.
        profileViewPager.setOffscreenPageLimit(3);
        profileViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any horizontal drag turns refresh off so a sideways swipe can't also trigger a
                // pull-to-refresh; at rest it returns only if the app bar is expanded.
                if (positionOffset != 0) {
                    refreshLayout.setEnabled(false);
                } else if (isExpand) {
                    refreshLayout.setEnabled(true);
                }

                Log.d(TAG, "onPageScrolled: " + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected tab in step when the user swipes between pages.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        //ProfileViewPagerTabLayout initialize
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                final int position = tab.getPosition();
                // Tab taps drive the pager with a smooth scroll; onPageSelected then keeps the tab
                // in step.
                profileViewPager.setCurrentItem(position, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
                // The adapter is null until a user has been available, either here in onCreateView
                // or in loadProfileData.
                if (pagerAdapter == null) {
                    return;
                }

                // Every page the adapter returns must implement TabScrollListener, or this cast
                // throws.
                final TabScrollListener pool =
                        (TabScrollListener)pagerAdapter.getItem(tab.getPosition());

                if (pool != null) {
                    pool.scrollTop();
                }
            }
        });

        //AppBarLayout addOnOffsetListener
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        //Settings
        final ImageView settings = (ImageView) view.findViewById(R.id.img_setting);
        settings.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                NavigationUtil.goSettings(getActivity());
            }
        });

        //Follows
        followers = (LinearLayout) view.findViewById(R.id.ly_followers);
        following = (LinearLayout) view.findViewById(R.id.ly_following);

        followers.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                NavigationUtil.goFollow(getActivity(), 0, 1001);
            }
        });

        following.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                NavigationUtil.goFollow(getActivity(), 0, 1000);
            }
        });

        //Profile ViewPager initialize
        if (App.getUser_2() != null) {
            pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), 0, App.getUser_2().getFullName());
            profileViewPager.setAdapter(pagerAdapter);
        }

        return view;
    }

    @Override
    public void onDestroy() {

        // Turns refresh off before teardown, then cancels this activity's pending Volley requests
        // so no callbacks arrive for a destroyed fragment.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }

        super.onDestroy();
        Optional.ofNullable(getActivity()).ifPresent(VolleyRequests::cancelAllRequest);
    }

    @Override
    public void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int offset) {
        final int maxScroll = appBarLayout.getTotalScrollRange();
        // Gives the collapse ratio: offset −180 with a scroll range of 200 gives 0.9, which
        // reaches the threshold. With a range of 0 and offset 0 the result is NaN, which compares
        // false and counts as expanded.
        final float percentage = (float) Math.abs(offset) / maxScroll;
        final FrameLayout infoLayout = (FrameLayout) view.findViewById(R.id.ly_profile_info);
        final LinearLayout toolbarTextLayout = (LinearLayout) view.findViewById(R.id.ly_toolbar_title);

        if (percentage >= PERCENTAGE_HIDE_TITLE_AT_TOOLBAR) {
            if (isTitleVisible) {
                startAlphaAnimation(infoLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.GONE);
                startAlphaAnimation(toolbarTextLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                // The follower and following rows are hidden in the collapsed state, so their
                // clicks are turned off until the header returns.
                followers.setEnabled(false);
                following.setEnabled(false);
                isTitleVisible = false;
            }
        } else {
            if (!isTitleVisible) {
                startAlphaAnimation(infoLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(toolbarTextLayout, INFO_ALPHA_ANIMATIONS_DURATION, View.GONE);
                followers.setEnabled(true);
                following.setEnabled(true);
                isTitleVisible = true;
            }
        }

        // Pull-to-refresh works only with the bar fully expanded; any scroll, however small, turns
        // it off.
        if (offset == 0) {
            refreshLayout.setEnabled(true);
            isExpand = true;
        } else {
            isExpand = false;
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        // Stops refresh and cancels pending requests, then detaches the offset listener; onResume
        // attaches it again.
        refreshLayout.setEnabled(false);
        super.onPause();
        Optional.ofNullable(getActivity()).ifPresent(VolleyRequests::cancelAllRequest);
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onRequestPermissionsResult(final int code, @NonNull final String perms[], @NonNull final int[] grant) {
        // Passes permission results to PhotoUtil, which asked for them before opening the picker.
        photoUtil.onRequestPermissionsResult(code, perms, grant);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds from App's user so changes made on other screens, such as settings, appear on
        // return.
        Optional.ofNullable(App.getUser_2()).ifPresent(this::refreshData);
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void scrollTop() {
        // Expands the header first, then asks every page to scroll to its top.
        appBarLayout.setExpanded(true);

        if (pagerAdapter == null) {
            return;
        }

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final TabScrollListener list = (TabScrollListener) pagerAdapter.getItem(i);

            if (list != null) {
                list.scrollTop();
            }
        }
    }
}
