package com.obnevel.weather.forecast.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * The app language chosen in the menu: "auto" follows the system, else a code such as "fr" or
 * "pt-BR".
 */
public class ContextHelper {

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, "KEY_LANGUAGE", "auto");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, "KEY_LANGUAGE", language);
    }

    /**
     * Returns a context whose resources use the chosen language.
     */
    public static Context wrap(Context context) {
        String language = getLanguage(context);
        if (language.equals("auto")) {
            return context;
        }
        String[] parts = language.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
