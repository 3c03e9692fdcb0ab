package com.melvolin.celebi.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * cancel(id) removes only this app's notification posted with that id and no tag.
 */
public class NotificationUtil {

	/**
	 * Removes the posted notification with this id.
	 */
	public static void clearNotifications(Context context, int notifyId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
	}
}
