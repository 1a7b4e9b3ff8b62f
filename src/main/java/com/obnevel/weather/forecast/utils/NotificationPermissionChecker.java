/*
 * Reports whether the system currently lets this app post notifications, using the Context given
 * at construction.
 */
package com.obnevel.weather.forecast.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Whether the user lets the app post notifications.
 */
public class NotificationPermissionChecker {

    private final Context context;

    public NotificationPermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Queried on every call, so a change in system settings shows on the next call.
     */
    public boolean isNotificationEnabled() {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .areNotificationsEnabled();
    }
}
