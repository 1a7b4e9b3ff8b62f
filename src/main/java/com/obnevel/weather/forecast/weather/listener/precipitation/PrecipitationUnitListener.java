/*
 * Receives PrecipitationUnitNotifier's call when the stored precipitation unit changes.
 */
package com.obnevel.weather.forecast.weather.listener.precipitation;

public interface PrecipitationUnitListener {

    void onPrecipitationUnitChanged();
}
