package com.obnevel.weather.forecast.models;

/**
 * The toggles the menu shows when KEY_REMEMBER is not set, stored as JSON under "KEY_SETTINGS".
 */
public class Settings {
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
    public boolean isLockScreen;
}
