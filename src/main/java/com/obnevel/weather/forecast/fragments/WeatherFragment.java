/*
 * Provides a fragment that subscribes to five unit and format notifiers for its whole lifetime,
 * reads the stored temperature and time-format flags on demand and shows long toasts. getContext
 * is replaced by the activity captured in onCreate, so the preference readers work only from
 * onCreate onward. The response, error and change callbacks all have empty bodies here.
 */
package com.obnevel.weather.forecast.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obnevel.weather.forecast.MainActivity;
import com.obnevel.weather.forecast.database.PreferenceHelper;
import com.obnevel.weather.forecast.network.ApiResponseListener;
import com.obnevel.weather.forecast.network.RequestType;
import com.obnevel.weather.forecast.weather.listener.datetime.DateTimeFormatListener;
import com.obnevel.weather.forecast.weather.listener.precipitation.PrecipitationUnitListener;
import com.obnevel.weather.forecast.weather.listener.pressure.PressureUnitListener;
import com.obnevel.weather.forecast.weather.listener.temperature.TemperatureUnitListener;
import com.obnevel.weather.forecast.weather.listener.windspeed.WindSpeedUnitListener;
import com.obnevel.weather.forecast.weather.notifier.DateTimeFormatNotifier;
import com.obnevel.weather.forecast.weather.notifier.PrecipitationUnitNotifier;
import com.obnevel.weather.forecast.weather.notifier.PressureUnitNotifier;
import com.obnevel.weather.forecast.weather.notifier.TemperatureUnitNotifier;
import com.obnevel.weather.forecast.weather.notifier.WindSpeedUnitNotifier;
import com.obnevel.weather.forecast.weather.presenter.WeatherPresenter;

/**
 * Listens for unit and date/time format changes. It is registered with five notifiers in onCreate
 * and unregistered from them in onDestroy.
 */
public class WeatherFragment extends Fragment implements Response.ErrorListener, ApiResponseListener, DateTimeFormatListener,
        TemperatureUnitListener, WindSpeedUnitListener, PressureUnitListener, PrecipitationUnitListener {

    public Context context;
    /**
     * Read from the static MainActivity accessor when this fragment object is constructed, not
     * when it attaches.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    private WeatherPresenter presenter;

    /**
     * Reads the stored string on each call; parseBoolean gives false for a missing or non-"true"
     * value.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    @Override
    public void onSuccess(RequestType requestType, String source, String cityName) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {

    }

  public void showToast(String toastMessage) {
    // Appending an empty string turns a null message into the text "null"; the toast uses the
    // MainActivity instance rather than this fragment's context.
    Toast.makeText(MainActivity.getInstance(), toastMessage + "", Toast.LENGTH_LONG).show();
  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() returns this field, so calls that go through getContext() before this line get null.
        context = getActivity();
        // The presenter is given this fragment and kept in a field for the fragment's lifetime.
        presenter = new WeatherPresenter(this);
        // Listen for unit and format changes made in the settings
        TemperatureUnitNotifier.register(this);
        WindSpeedUnitNotifier.register(this);
        DateTimeFormatNotifier.register(this);
        PressureUnitNotifier.register(this);
        PrecipitationUnitNotifier.register(this);
    }

    /**
     * context is never cleared, so this keeps returning the activity after onDestroy.
     */
    @Override
    public Context getContext() {
        // Returns the field set in onCreate, not the superclass value.
        return context;
    }

    @Override
    public void onRequestStarted() {

    }

    @Override
    public void onDateFormatChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    /**
     * Unregisters from exactly the five notifiers registered in onCreate, before super.onDestroy;
     * a notifier left out here would keep this fragment registered after it is destroyed.
     */
    @Override
    public void onDestroy() {
        TemperatureUnitNotifier.unregister(this);
        WindSpeedUnitNotifier.unregister(this);
        DateTimeFormatNotifier.unregister(this);
        PressureUnitNotifier.unregister(this);
        PrecipitationUnitNotifier.unregister(this);
        super.onDestroy();
    }
}
