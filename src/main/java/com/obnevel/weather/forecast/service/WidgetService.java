/*
 * Looks up the address named in the ADDRESS_ID extra and asks a WeatherPresenter, with this
 * service as its listener, to fetch its weather. A success parses the JSON into a WeatherEntity,
 * stamps the fetch time in milliseconds and saves it under the address id. Success and error both
 * end in finish, which clears the refreshing state for that address, redraws the widgets and stops
 * the service.
 */
package com.obnevel.weather.forecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.models.location.Address;
import com.obnevel.weather.forecast.models.weather.WeatherEntity;
import com.obnevel.weather.forecast.network.ApiResponseListener;
import com.obnevel.weather.forecast.network.RequestType;
import com.obnevel.weather.forecast.utils.ConfigUtils;
import com.obnevel.weather.forecast.weather.presenter.WeatherPresenter;
import com.obnevel.weather.forecast.widgets.WidgetStateStore;

/**
 * Fetches the weather of the address in the "ADDRESS_ID" extra for the widgets, stores it and
 * redraws them.
 */
public class WidgetService extends Service implements ApiResponseListener {

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Address address = intent == null ? null
                : ApplicationModules.getAddressByName(this, intent.getStringExtra("ADDRESS_ID"));
        if (address == null) {
            // A missing intent or an unknown address ends this start at once; stopSelf(startId)
            // stops only if no later start has come in.
            stopSelf(startId);
        } else {
            new WeatherPresenter(this).getWeatherData(this, address);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onRequestStarted() {
    }

    @Override
    public void onSuccess(RequestType requestType, String source, String cityName) {
        WeatherEntity weather = new Gson().fromJson(source, WeatherEntity.class);
        weather.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.saveWeatherData(this, cityName, weather);
        finish(cityName);
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        // An error carries no address id, so the one WidgetStateStore last recorded as refreshing
        // is the one cleared.
        finish(WidgetStateStore.getLastRefreshAddress());
    }

    private void finish(String addressId) {
        WidgetStateStore.clearRefreshing(addressId);
        ConfigUtils.refreshWidgets(this);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
