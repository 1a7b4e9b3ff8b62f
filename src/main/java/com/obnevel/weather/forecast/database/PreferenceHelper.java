package com.obnevel.weather.forecast.database;

import android.content.Context;

import com.google.gson.Gson;
import com.utility.SharedPreference;

import java.lang.reflect.Type;

/**
 * App settings kept as text, so a key saved as a boolean reads back as "true" / "false" and a key
 * saved as "true" reads back as a boolean. Objects are kept as Gson JSON.
 */
public class PreferenceHelper {

    public static String getStringKey(String key, Context context) {
        return SharedPreference.getString(context, key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        SharedPreference.setString(context, key, value);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        return Boolean.parseBoolean(getStringKey(key, context));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = getStringKey(key, context);
        return json == null ? null : new Gson().fromJson(json, type);
    }
}
