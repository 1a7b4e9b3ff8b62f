package com.obnevel.weather.forecast;

/**
 * Build-wide flags.
 */
public class AppConfig {

    /**
     * Whether the full version was bought. No purchase check is wired in, so it stays false
     * (unpaid) and the menu keeps its "Get full version" row.
     */
    public static boolean isFullVersion = false;
}
