/*
 * Builds the forecast URL from the stored server address and the place's coordinates, fetches it
 * on a new thread per call, and hands the result to the listener through a main-looper Handler.
 */
package com.obnevel.weather.forecast.weather.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.models.location.Address;
import com.obnevel.weather.forecast.network.ApiResponseListener;
import com.obnevel.weather.forecast.network.IpCountryClient;
import com.obnevel.weather.forecast.network.RequestType;
import com.utility.SharedPreference;

import java.io.IOException;

/**
 * Fetches a place's forecast from the weather server on a worker thread and answers the listener
 * on the main thread. The server address is the "WEATHER_SERVER_URL" setting, by default
 * R.string.weather_server_url.
 */
public class WeatherPresenter {

    private final ApiResponseListener listener;
    /**
     * Bound to the main looper, so onSuccess and onError run on the UI thread whichever thread
     * fetched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WeatherPresenter(ApiResponseListener listener) {
        this.listener = listener;
    }

    public void getWeatherData(Context context, Address address) {
        // Latitude and longitude are appended as lat and lng query parameters in their default
        // string form.
        final String url = SharedPreference.getString(context, "WEATHER_SERVER_URL",
                context.getString(R.string.weather_server_url))
                + "?lat=" + address.latitude + "&lng=" + address.longitude;
        // Computed before the thread starts so the success callback can name the address.
        final String addressId = ApplicationModules.getAddressId(address);
        // Runs on the caller's thread, before any network work begins.
        listener.onRequestStarted();
        new Thread(() -> {
            try {
                String json = IpCountryClient.get(url);
                mainHandler.post(() -> listener.onSuccess(RequestType.REQUEST_WEATHER, json, addressId));
            } catch (IOException e) {
                // An IOException becomes onError with code -1 and the exception message; on
                // success the listener gets the fetched string and the address id.
                mainHandler.post(() -> listener.onError(RequestType.REQUEST_WEATHER, -1, e.getMessage()));
            }
        }).start();
    }
}
