package com.obnevel.weather.forecast.utils;

/**
 * The date patterns offered in the unit settings, after the system format.
 */
public class DateFormats {

    public static final String[] PATTERNS = {
            "dd/MM/yyyy", "MM/dd/yyyy", "yyyy/MM/dd", "dd.MM.yyyy", "MMM dd, yyyy", "dd MMM yyyy"
    };
}
