/*
 * Receives WindSpeedUnitNotifier's call when the stored wind speed unit changes.
 */
package com.obnevel.weather.forecast.weather.listener.windspeed;

public interface WindSpeedUnitListener {

    void onWindSpeedUnitChanged();
}
