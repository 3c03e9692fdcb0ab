package com.melvolin.celebi.utils;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.melvolin.celebi.models.GenericResponse;
import com.melvolin.celebi.models.LevelEntity;
import com.melvolin.celebi.ui.dialogs.LevelDialog;

/**
 * Shows the level a server answer reports, either at once or later through showWaiting.
 */
public class LevelUtil {

	/**
	 * At most one deferred level is held at a time.
	 */
	private LevelEntity waitingLevel;

	private void showLevel(LevelEntity level, Activity activity) {
		// With the activity down the level is dropped, not kept for later.
		if (FragmentUtil.isActivityDown(activity)) {
			return;
		}
		new LevelDialog(activity, level).show();
	}

	public void controlLevel(@NonNull GenericResponse response, boolean deferred, Activity activity) {
		// A response without a level leaves any waiting level untouched.
		if (response.getLevel() == null) {
			return;
		}
		if (deferred) {
			// Replaces rather than queues, so only the latest deferred level is shown.
			waitingLevel = response.getLevel();
		} else {
			showLevel(response.getLevel(), activity);
		}
	}

	/**
	 * The waiting level is cleared even when the activity is down, so it is not retried.
	 */
	public void showWaiting(Activity activity) {
		if (waitingLevel != null) {
			showLevel(waitingLevel, activity);
			waitingLevel = null;
		}
	}
}
