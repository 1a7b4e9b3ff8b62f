package com.obnevel.weather.forecast.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the lock screen setting is on: started by the menu, kept until it is stopped.
 */
public class ServiceLockScreen extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
