/*
 * Creates the ongoing and daily notification channels on Android 8.0 and later, and records under
 * KEY_NOTIFICATION_SET_UP that setup ran; ConfigUtils.isNotificationSetUp reads that flag. setUp
 * takes its context from MainActivity.getInstance, so it needs the activity to be created and not
 * yet destroyed.
 */
package com.obnevel.weather.forecast.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obnevel.weather.forecast.MainActivity;
import com.obnevel.weather.forecast.R;
import com.utility.SharedPreference;

/**
 * The notification channels, set up once from the running app.
 */
public class NotificationSetup {

    public static final String CHANNEL_ONGOING = "weather_ongoing";
    public static final String CHANNEL_DAILY = "weather_daily";

    public static void setUp() {
        Context context = MainActivity.getInstance();
        createChannels(context);
        SharedPreference.setBoolean(context, "KEY_NOTIFICATION_SET_UP", true);
    }

    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance keeps the ongoing notification silent, while the daily one uses
            // default importance; creating a channel that already exists keeps the importance it
            // already has.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ONGOING,
                    context.getString(R.string.notification_channel_ongoing), NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_DAILY,
                    context.getString(R.string.notification_channel_daily), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
