/*
 * Runs the start tutorial: a ViewPager of title and description pages with a row of dot indicators
 * and Next, Skip and Done controls. initUI loads the string arrays, whose length sets the page and
 * dot count, attaches the page listener and adapter, and then calls setIndicatorUI to build one
 * dot per title. On each scroll callback the listener redraws the dots and rebinds the three click
 * handlers to the current position. Skip and Done both set the first-install flag "Tutorial" to
 * false and replace the fragment history with ActivityFragment. The translucent status bar flag is
 * added in onCreateView and cleared in onDestroy.
 */
package com.melvolin.celebi.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolin.celebi.R;
import com.melvolin.celebi.listeners.OnOneClickListener;
import com.melvolin.celebi.ui.adapters.TutorialPagerAdapter;
import com.melvolin.celebi.ui.views.CustomTextView;
import com.melvolin.celebi.utils.FragmentUtil;
import com.melvolin.celebi.utils.SharedPrefUtil;

public class StartTutorialFragment extends Fragment {
    /**
     * Number of tutorial pages, taken from the titles array; it sizes the dots array and bounds
     * the redraw loop.
     */
    private int dotsCount;
    private ImageView[] dots;
    private Drawable nonSelectedItem, selectedItem;

    /**
     * This method initializes page UI.
     */
    private void initUI(@NonNull View view) {
        String[] tutorialTitles = getResources().getStringArray(R.array.tutorial_titles);
        String[] tutorialDescriptions = getResources().getStringArray(R.array.tutorial_descriptions);
        final CustomTextView skip = (CustomTextView) view.findViewById(R.id.txt_skip);
        final ImageView next = (ImageView) view.findViewById(R.id.img_next);
        final CustomTextView done = (CustomTextView) view.findViewById(R.id.txt_done);
        dotsCount = tutorialTitles.length;
        nonSelectedItem = getResources().getDrawable(R.drawable.tutorial_nonselected_dot_item);
        selectedItem = getResources().getDrawable(R.drawable.tutorial_selected_dot_item);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_tutorial);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every dot is reset, then the one at the current position is marked; at position
                // 2, for example, dot 2 gets the selected drawable and the others the plain one.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(nonSelectedItem);
                }
                dots[position].setImageDrawable(selectedItem);
                // Reaching position 4 by swiping hides the Next arrow and shows Done.
                if (position == 4) {
                    done.setVisibility(View.VISIBLE);
                    next.setVisibility(View.GONE);
                }
                //Next
                next.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        viewPager.setCurrentItem(position + 1);
                        if (position == 3) {
                            done.setVisibility(View.VISIBLE);
                            next.setVisibility(View.GONE);
                        }
                    }
                });
                //Skip
                skip.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        SharedPrefUtil.setFirstInstall("Tutorial", false);
                        FragmentUtil.clearHistoryAndAddFragment(getActivity(), R.id.container, "ActivityFragment",
                                ActivityFragment.newInstance());
                    }
                });
                //Done
                done.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        SharedPrefUtil.setFirstInstall("Tutorial", false);
                        FragmentUtil.clearHistoryAndAddFragment(getActivity(), R.id.container, "ActivityFragment",
                                ActivityFragment.newInstance());
                    }
                });
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(tutorialTitles, tutorialDescriptions, getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Dots are built after the adapter is set; onPageScrolled indexes the dots array, so it
        // must exist before the first scroll callback.
        setIndicatorUI(view);
    }


    @NonNull
    public static StartTutorialFragment newInstance() {
        return new StartTutorialFragment();
    }

    /**
     * This method sets indicator UI for ViewPagerAdapter.
     */
    private void setIndicatorUI(@NonNull View view) {
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so each dot gets 10 pixels on the left and right.
            params.setMargins(10, 0, 10, 0);
            dots[i].setImageDrawable(nonSelectedItem);
            ((LinearLayout) view.findViewById(R.id.viewPagerCountDots)).addView(dots[i], params);
        }
        // The first dot starts selected to match setCurrentItem(0) in initUI.
        dots[0].setImageDrawable(selectedItem);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_tutorial, container, false);
        // On Lollipop and later the window gets a translucent status bar while the tutorial is
        // shown; onDestroy clears it under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initUI(view);

        return view;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onDestroy();
    }
}
