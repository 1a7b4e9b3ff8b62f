package com.obnevel.weather.forecast.utils;

import android.content.Context;

import com.utility.SharedPreference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /**
     * Formats a date in the given zone with the stored DATE_FORMAT, or the system's medium date
     * format when it is empty or "SYSTEM_DATE_FORMAT".
     */
    public static String formatDate(Context context, long millis, String timezone) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        DateFormat format = pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")
                ? android.text.format.DateFormat.getMediumDateFormat(context)
                : new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timezone));
        return format.format(millis);
    }
}
