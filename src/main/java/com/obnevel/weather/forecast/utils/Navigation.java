package com.obnevel.weather.forecast.utils;

public class Navigation {

    /**
     * The screens the menu's section rows switch to.
     */
    public enum NavigationSection {
        HOME,
        MANAGER_LOCATION,
        WEATHER_FORECAST
    }
}
