/*
 * Stores the daily weather news on/off flag as a boolean preference under KEY_DAILY_WEATHER_NEWS;
 * it reads false until setEnabled first stores a value.
 */
package com.obnevel.weather.forecast.news;

import android.content.Context;

import com.utility.SharedPreference;

/**
 * Whether the daily weather news is turned on.
 */
public class WeatherNewsSettings {

    public static boolean isEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_DAILY_WEATHER_NEWS", false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "KEY_DAILY_WEATHER_NEWS", enabled);
    }
}
