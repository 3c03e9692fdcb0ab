/*
 * Shows the landing screen: a ViewPager of pages built from the big_title and sub_title string
 * arrays, with a row of dot indicators, plus login and sign-up buttons that swap the matching
 * fragment into home_container. onCreateView assigns view before calling initUI, because initUI
 * and setIndicatorUI look up children of it. The number of dots equals the length of big_title,
 * and the page listener keeps exactly one dot highlighted.
 */
package com.melvolin.celebi.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.requests.RegisterRequest;
import com.melvolin.celebi.ui.adapters.SwipePagerAdapter;
import com.melvolin.celebi.ui.views.CustomButton;
import com.melvolin.celebi.utils.FragmentUtil;

public class HomeFragment extends Fragment {

    private View view;
    private CustomButton login, signUp;
    /**
     * One dot per page, created in setIndicatorUI; array indices match pager positions.
     */
    private ImageView[] dots;
    private int dotsCount;
    private Drawable nonSelectedItem;
    private Drawable selectedItem;

    private void initUI() {
        String[] bigTitle = getResources().getStringArray(R.array.big_title);
        String[] subTitle = getResources().getStringArray(R.array.sub_title);

        // The dot count follows the length of big_title, and the onPageScrolled loop relies on it
        // matching the dots array.
        dotsCount = bigTitle.length;
        nonSelectedItem = ContextCompat.getDrawable(getContext(), R.drawable.nonselected_dot_item);
        selectedItem = ContextCompat.getDrawable(getContext(), R.drawable.selected_dot_item);
        ViewPager viewPager = view.findViewById(R.id.viewpager_background);

        // The listener is added before the adapter is set and the dots exist; onPageScrolled reads
        // dots, which setIndicatorUI fills at the end of this method.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page, so a forward swipe moves the highlight
                // only once the next page settles, while a backward swipe moves it as soon as the
                // drag begins.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(nonSelectedItem);
                }
                dots[position].setImageDrawable(selectedItem);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        SwipePagerAdapter pagerAdapter = new SwipePagerAdapter(bigTitle, subTitle, getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        setIndicatorUI();
    }

    @NonNull
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Create fake indicator position dots UI
     */
    private void setIndicatorUI() {
        // Each dot gets a wrap-content size and 10 px side margins, and starts unselected.
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            dots[i] = imageView;
            dots[i].setImageDrawable(nonSelectedItem);
            LinearLayout viewPagerCountDots = view.findViewById(R.id.viewPagerCountDots);
            viewPagerCountDots.addView(dots[i], layoutParams);
        }

        // Marks the first dot to match setCurrentItem(0); an empty big_title array makes dots
        // zero-length, and this line then throws.
        dots[0].setImageDrawable(selectedItem);
    }

    /**
     * Inflates the layout and wires up the login and sign-up buttons
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        login = view.findViewById(R.id.btn_login);

        login.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Replaces the content of home_container with the login screen, tagged
                // "LoginFragment".
                FragmentUtil.changeFragmentWithAnimation(getActivity(), R.id.home_container, "LoginFragment", LoginFragment.newInstance());
            }
        });

        signUp = view.findViewById(R.id.btn_signup);
        signUp.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Sign-up starts with an empty RegisterRequest.
                FragmentUtil.changeFragmentWithAnimation(getActivity(), R.id.home_container, "RegisterFragment", RegisterFragment.newInstance(new RegisterRequest()));
            }
        });
        // initUI runs only after view is assigned, since it searches for views inside it.
        initUI();
        return view;
    }
}
