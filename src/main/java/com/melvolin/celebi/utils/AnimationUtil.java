/*
 * Plays slide animations loaded from animation resources on a view and tells a caller-supplied
 * listener when each one ends. All four public methods pass through runSimpleAnimation and differ
 * only in the resource they pick: both left-named methods use slide_page_left, and both
 * right-named methods use slide_page_right.
 */
package com.melvolin.celebi.utils;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvolin.celebi.R;

public class AnimationUtil {



	/**
	 * Loads the animation, starts it on the view and attaches a listener. That listener's
	 * onAnimationEnd calls the caller's onFinish; start and repeat events are ignored.
	 */
	private static void runSimpleAnimation(Context context, @NonNull View view, @AnimRes int animResId, @NonNull final AnimationListener listener){

		Animation animationSlideInLeft = AnimationUtils.loadAnimation(context, animResId);
		view.startAnimation(animationSlideInLeft);
		animationSlideInLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.onFinish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	public static void slideInFromLeft(Context context, @NonNull View view, @NonNull final AnimationListener listener) {
		runSimpleAnimation(context, view, R.anim.slide_page_left, listener);
	}

	public static void slideInFromRight(Context context, @NonNull View view, @NonNull final AnimationListener listener) {
		runSimpleAnimation(context, view, R.anim.slide_page_right, listener);
	}

	public static void slideOutToLeft(Context context, @NonNull View view, @NonNull final AnimationListener listener) {
		runSimpleAnimation(context, view, R.anim.slide_page_left, listener);
	}

	public static void slideOutToRight(Context context, @NonNull View view, @NonNull final AnimationListener listener) {
		runSimpleAnimation(context, view, R.anim.slide_page_right, listener);
	}

	/**
	 * Single end-of-animation callback with no arguments, so callers must capture any view or
	 * state they need themselves.
	 */
	public interface AnimationListener {
		void onFinish();
	}

}
