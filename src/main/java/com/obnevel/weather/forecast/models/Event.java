package com.obnevel.weather.forecast.models;

/**
 * Events posted on the EventBus.
 */
public enum Event {
    DARK_BACKGROUND_ENABLE,
    CHECK_AUTO_START_MANAGER
}
