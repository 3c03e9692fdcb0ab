/*
 * Caches the server's badge list for one activity and shows badge dialogs for the badges a
 * response reports. pullBadgeList, or checkBadges while the cache is empty, fetches the list when
 * an access token exists. The success callback then fills both the list and a key-to-badge map.
 * controlBadges either shows a response's badges at once or stores them for showWaiting. Showing
 * only works once the cache is loaded, since each dialog looks its badge up by key.
 */
package com.melvolin.celebi.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melvolin.celebi.api.VolleyRequests;
import com.melvolin.celebi.listeners.ResponseListener;
import com.melvolin.celebi.models.BadgeEntity;
import com.melvolin.celebi.models.BadgeList;
import com.melvolin.celebi.models.GenericResponse;
import com.melvolin.celebi.ui.dialogs.BadgeDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class BadgeUtil {

	private final Activity activity;
	/**
	 * Filled only by a successful fetch; while it is empty, showBadge displays nothing.
	 */
	private final BadgeList badges = new BadgeList();
	/**
	 * Each deferred controlBadges call replaces this list rather than appending to it, so only the
	 * latest deferred response's badges are waiting.
	 */
	private ArrayList<BadgeEntity> waitingBadges = new ArrayList<>();
	/**
	 * Indexes the fetched badges by getKey(). If two badges share a key, the one later in list
	 * order wins.
	 */
	private final HashMap<String, BadgeEntity> badgeHashMap = new HashMap<>();

	public BadgeUtil(Activity activity) {
		this.activity = activity;
	}

	private BadgeEntity getBadge(String key) {
		if (badgeHashMap == null) {
			return null;
		}
		return badgeHashMap.containsKey(key) ? badgeHashMap.get(key) : null;
	}

	private void getBadgeList() {
		getBadgeList(false);
	}

	private void getBadgeList(final boolean retried) {
		VolleyRequests.getBadgeList(activity, new ResponseListener<BadgeList>() {
			@Override
			public void onError(@Nullable String errorCode) {
				// An invalid-token error retries at once, a single time only.
				if (!retried && errorCode != null && Constants.INVALID_TOKEN.equals(errorCode)) {
					getBadgeList(true);
				} else {
					// Any other error, or a failure on the retry, is only logged, and the cache
					// stays as it was.
					Log.d(Constants.ERROR_MESSAGE, "Badges isn't get");
				}
			}

			@Override
			public void onSuccess(@Nullable BadgeList list) {
				// If the activity has gone down, the result is dropped and the cache is left
				// untouched.
				if (FragmentUtil.isActivityDown(activity)) {
					return;
				}
				// Both collections are cleared before being refilled, so a refetch replaces the
				// cache rather than adding to it.
				badges.clear();
				badges.addAll(list);
				badgeHashMap.clear();
				for (int i = 0; i < list.size(); i++) {
					BadgeEntity badge = list.get(i);
					badgeHashMap.put(badge.getKey(), badge);
				}
			}
		});
	}

	/**
	 * Uses the activity passed in rather than the field, so a badge can appear on a different
	 * screen from the one this object was built with.
	 */
	private void showBadge(String badgeKey, @Nullable Activity activity) {
		if (ValidationUtil.isEmptyArray(badges)) {
			return;
		}
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		BadgeEntity badge = getBadge(badgeKey);
		new BadgeDialog(activity, badge, true).show();
	}

	public void checkBadges() {
		if (ValidationUtil.isEmptyArray(badges)) {
			pullBadgeList();
		}
	}

	/**
	 * With deferred set, the badges are only stored until showWaiting runs. Otherwise each badge
	 * is shown now, one dialog per badge, in response order. An empty badge list does nothing.
	 */
	public void controlBadges(@NonNull GenericResponse response, boolean deferred, Activity activity) {
		if (ValidationUtil.isEmptyArray(response.getBadges())) {
			return;
		}
		if (deferred) {
			this.waitingBadges = response.getBadges();
		} else {
			for (BadgeEntity badge : response.getBadges()) {
				showBadge(badge.getKey(), activity);
			}
		}
	}

	@NonNull
	public HashMap<String, BadgeEntity> getBadgeHashMap() {
		return badgeHashMap;
	}

	@NonNull
	public BadgeList getBadges() {
		return badges;
	}

	/**
	 * Without a stored access token nothing is requested, so the cache stays empty and a later
	 * checkBadges call tries again.
	 */
	public void pullBadgeList() {
		if (SharedPrefUtil.getAccessToken() != null) {
			getBadgeList();
		}
	}

	/**
	 * Shows each stored badge on the given activity, then clears the list, so a second call shows
	 * nothing.
	 */
	public void showWaiting(Activity activity) {
		for (BadgeEntity badgeEntity : waitingBadges) {
			showBadge(badgeEntity.getKey(), activity);
		}
		waitingBadges.clear();
	}
}
