/*
 * Receives TemperatureUnitNotifier's call when the stored temperature unit changes.
 */
package com.obnevel.weather.forecast.weather.listener.temperature;

public interface TemperatureUnitListener {

    void onTemperatureUnitChanged();
}
