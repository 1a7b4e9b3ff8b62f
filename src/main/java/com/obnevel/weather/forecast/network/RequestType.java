/*
 * The kinds of request whose answers reach ApiResponseListener; only the weather fetch exists.
 */
package com.obnevel.weather.forecast.network;

public enum RequestType {
    REQUEST_WEATHER
}
