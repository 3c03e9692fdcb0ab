package com.melvolin.celebi.utils;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melvolin.celebi.R;

/**
 * Fragment transactions on the support FragmentManager. Every transaction goes on the back stack
 * under its tag, which is also the fragment's tag, so activities read the back stack entry names
 * and counts to decide what back does.
 */
public class FragmentUtil {

	/**
	 * True when the activity is missing, finishing or destroyed, so no UI should be touched.
	 */
	public static boolean isActivityDown(@Nullable Activity activity) {
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}

	/**
	 * Shows the fragment over the current one, which stays in the container below it.
	 */
	public static void addFragment(FragmentActivity activity, @IdRes int containerId, String tag, Fragment fragment) {
		// commit is asynchronous: the fragment is attached only when the transaction runs, and
		// committing after the activity saved its state throws IllegalStateException.
		activity.getSupportFragmentManager().beginTransaction()
				.add(containerId, fragment, tag)
				.addToBackStack(tag)
				.commit();
	}

	/**
	 * Replace removes the container's current fragment; back pops the entry and brings it back.
	 */
	public static void changeFragment(FragmentActivity activity, @IdRes int containerId, String tag, Fragment fragment) {
		replace(activity.getSupportFragmentManager().beginTransaction(), containerId, tag, fragment);
	}

	/**
	 * Like changeFragment, with the new fragment sliding in from the right, and from the left when
	 * it is popped back.
	 */
	public static void changeFragmentWithAnimation(FragmentActivity activity, @IdRes int containerId, String tag, Fragment fragment) {
		replace(activity.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_page_right, 0, R.anim.slide_page_left, 0), containerId, tag, fragment);
	}

	/**
	 * Pops the whole back stack first, so the fragment becomes the single, root entry.
	 */
	public static void clearHistoryAndAddFragment(FragmentActivity activity, @IdRes int containerId, String tag, Fragment fragment) {
		FragmentManager manager = activity.getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and immediately, so the
		// stack is empty before the replace below is committed.
		manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		replace(manager.beginTransaction(), containerId, tag, fragment);
	}

	private static void replace(FragmentTransaction transaction, @IdRes int containerId, String tag, Fragment fragment) {
		// tag names both the fragment, for findFragmentByTag, and its back stack entry.
		transaction.replace(containerId, fragment, tag)
				.addToBackStack(tag)
				.commit();
	}
}
