package com.obnevel.weather.forecast.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnevel.weather.forecast.utils.NotificationHelper;

/**
 * Fired once a day by the alarm that NotificationHelper.startDailyNotification sets.
 */
public class DailyNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.showDailyNotification(context);
    }
}
