package com.melvolin.celebi.ui.fragments;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.melvolin.celebi.R;

public class BaseFragment extends Fragment
{

    /**
     * Needs an attached activity; getActivity() is dereferenced without a check.
     */
    void applyStatusBarColor(boolean isUserProfile)
    {
        // StatusBar color change for api level 21 and above

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (isUserProfile)
            {
                getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.profile_status_bar_color));
            }
            else
            {
                getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            }
        }
    }

    /**
     * Adds or clears the fullscreen flag of the hosting activity's window, so the status bar hides
     * or shows again.
     */
    void setFullScreen(boolean fullScreen)
    {
        getActivity().getWindow().setFlags(fullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
