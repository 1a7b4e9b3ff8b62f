/*
 * Receives PressureUnitNotifier's call when the stored pressure unit changes.
 */
package com.obnevel.weather.forecast.weather.listener.pressure;

public interface PressureUnitListener {

    void onPressureUnitChanged();
}
