/*
 * Maps weather icon codes to widget backgrounds; snow and sleet share one, and the cloudy, fog and
 * partly-cloudy codes share another.
 */
package com.obnevel.weather.forecast.utils;

import com.obnevel.weather.forecast.R;

public class BackgroundUtils {

    /**
     * The widget background for a weather icon code such as "rain" or "clear-night".
     */
    public static int getBackgroundResource(String weatherCode) {
        // A null code throws NullPointerException; any other unlisted code, "clear-day" included,
        // gets the clear background.
        switch (weatherCode) {
            case "clear-night":
                return R.drawable.bg_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
            case "sleet":
                return R.drawable.bg_snow;
            case "cloudy":
            case "fog":
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return R.drawable.bg_cloudy;
            default:
                return R.drawable.bg_clear;
        }
    }
}
