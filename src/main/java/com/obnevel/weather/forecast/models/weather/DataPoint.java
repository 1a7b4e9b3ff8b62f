package com.obnevel.weather.forecast.models.weather;

/**
 * One reading of the forecast: time in seconds, temperatures in °F, wind speed in mph.
 */
public class DataPoint {
    public long time;
    public String summary;
    public String icon;
    public double temperature;
    public double temperatureMin;
    public double temperatureMax;
    public double windSpeed;
}
