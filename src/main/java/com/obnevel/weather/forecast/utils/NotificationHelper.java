/*
 * Posts weather notifications built from the first stored address and its stored weather: an
 * ongoing one, and a daily one whose repeating alarm broadcasts to DailyNotificationReceiver. Both
 * are built by build, which falls back to the app name and a not-found text when no current
 * weather is stored. Posting again under the same id replaces the shown notification, which is how
 * updateNotification refreshes it.
 */
package com.obnevel.weather.forecast.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obnevel.weather.forecast.MainActivity;
import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.models.location.Address;
import com.obnevel.weather.forecast.models.weather.WeatherEntity;
import com.obnevel.weather.forecast.notification.DailyNotificationReceiver;
import com.obnevel.weather.forecast.notification.NotificationSetup;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.List;

/**
 * The ongoing notification and the daily one, both showing the first stored address's weather.
 */
public class NotificationHelper {

    /**
     * Distinct ids let both notifications show at once; DAILY_NOTIFICATION_ID is also the daily
     * alarm's request code.
     */
    public static final int ONGOING_NOTIFICATION_ID = 1001;
    public static final int DAILY_NOTIFICATION_ID = 1002;

    /**
     * Sets a repeating alarm for 7:00 every day.
     */
    public static void startDailyNotification(Context context) {
        // Builds today at 7:00:00 in the default zone; if that moment has already passed, for
        // example at 9:30, the first alarm moves to 7:00 tomorrow.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP fires on wall-clock time and wakes the device; calling this again replaces
        // the alarm, since dailyIntent yields an equal PendingIntent.
        alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, dailyIntent(context));
    }

    public static void stopDailyNotification(Context context) {
        // Cancelling works because dailyIntent rebuilds a PendingIntent with the same request code
        // and receiver as the one the alarm was set with.
        alarmManager(context).cancel(dailyIntent(context));
    }

    public static void showDailyNotification(Context context) {
        notificationManager(context).notify(DAILY_NOTIFICATION_ID,
                build(context, NotificationSetup.CHANNEL_DAILY, false));
    }

    public static void startOngoingNotification(Context context) {
        notificationManager(context).notify(ONGOING_NOTIFICATION_ID,
                build(context, NotificationSetup.CHANNEL_ONGOING, true));
    }

    public static void stopOngoingNotification(Context context) {
        notificationManager(context).cancel(ONGOING_NOTIFICATION_ID);
    }

    /**
     * Posts the ongoing notification again, in the current units.
     */
    public static void updateNotification(Context context) {
        // Uses the ongoing id again, so the shown notification is replaced with text built from
        // the current units and data.
        startOngoingNotification(context);
    }

    private static Notification build(Context context, String channel, boolean ongoing) {
        NotificationSetup.createChannels(context);
        // A tap opens MainActivity; request code 0 with FLAG_UPDATE_CURRENT makes both
        // notifications share one content PendingIntent.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(ongoing)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // Channel ids exist only from Android O; older versions build without one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(channel);
        }
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // Only the first address in getAddressList order is used; an empty list skips the weather
        // lookup entirely.
        WeatherEntity weather = addresses.isEmpty() ? null : ApplicationModules.getWeatherData(context,
                ApplicationModules.getAddressId(addresses.get(0)));
        if (weather == null || weather.getCurrently() == null) {
            return builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.lbl_location_not_found)).build();
        }
        // The weather's update time, as hh:mm a or HH:mm depending on ConfigUtils.is12HourFormat.
        String time = UtilsLib.getDateTime(weather.getUpdatedTime(),
                ConfigUtils.is12HourFormat(context) ? "hh:mm a" : "HH:mm");
        // The text reads as the formatted temperature, the summary, a middle dot and the update
        // time, for example "<temperature> Clear · 14:05".
        return builder.setContentTitle(addresses.get(0).getFormatted_address())
                .setContentText(ConfigUtils.formatTemperature(context, weather.getCurrently().temperature)
                        + " " + weather.getCurrently().summary + " · " + time)
                .build();
    }

    private static PendingIntent dailyIntent(Context context) {
        return PendingIntent.getBroadcast(context, DAILY_NOTIFICATION_ID,
                new Intent(context, DailyNotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
