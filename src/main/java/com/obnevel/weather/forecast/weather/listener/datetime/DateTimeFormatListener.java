/*
 * Receives DateTimeFormatNotifier's calls, one per changed date or time format.
 */
package com.obnevel.weather.forecast.weather.listener.datetime;

public interface DateTimeFormatListener {

    void onDateFormatChanged();

    void onTimeFormatChanged();
}
