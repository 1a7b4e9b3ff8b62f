package com.obnevel.weather.forecast.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen setting is on: started by the menu, kept until it is stopped. While
 * it runs, each unlock of the device is passed on to the app as its unlock broadcast.
 */
public class ServiceLockScreen extends Service {

    private final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendBroadcast(new Intent("com.obnevel.weather.forecast.weather.unlock").setPackage(getPackageName()));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(userPresentReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
