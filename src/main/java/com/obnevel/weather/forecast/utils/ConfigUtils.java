/*
 * Gathers settings reads, unit labels and conversions, temperature and date formatting, icon
 * lookups and widget redraws. The temperature unit and time format are cached in static fields on
 * first use and change only when reloadSettings runs again. Wind speeds arrive in mph and
 * temperatures in °F, and the converters and formatTemperature turn them into the chosen unit. A
 * widget redraw calls onUpdate directly on a new WeatherWidgetProvider4x2, then tells the hourly
 * and daily lists to reload.
 */
package com.obnevel.weather.forecast.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.Settings;

import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.database.PreferenceHelper;
import com.obnevel.weather.forecast.models.Precipitation;
import com.obnevel.weather.forecast.models.Pressure;
import com.obnevel.weather.forecast.models.WindSpeed;
import com.obnevel.weather.forecast.widgets.provider.WeatherWidgetProvider4x2;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

/**
 * App-wide settings, unit labels and conversions, and widget redraws.
 */
public class ConfigUtils {

    /**
     * Null means not loaded yet; once set, a change to the stored preference is not seen until
     * reloadSettings is called.
     */
    private static Boolean fahrenheit;
    private static Boolean twelveHourFormat;

    /**
     * Loads the temperature unit and time format that isFahrenheit and is12HourFormat return.
     */
    public static void reloadSettings(Context context) {
        // getBooleanSPR parses the stored text, so an unset key gives false: Celsius and 24-hour
        // time.
        fahrenheit = PreferenceHelper.getBooleanSPR("KEY_FAHRENHEIT_TEMPERATURE", context);
        twelveHourFormat = PreferenceHelper.getBooleanSPR("KEY_FORMAT_TIME_12H", context);
    }

    public static boolean isFahrenheit(Context context) {
        if (fahrenheit == null) {
            reloadSettings(context);
        }
        return fahrenheit;
    }

    public static boolean is12HourFormat(Context context) {
        if (twelveHourFormat == null) {
            reloadSettings(context);
        }
        return twelveHourFormat;
    }

    /**
     * Whether the ongoing notification is on.
     */
    public static boolean isNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    /**
     * Set to true by NotificationSetup.setUp, false until then.
     */
    public static boolean isNotificationSetUp(Context context) {
        return SharedPreference.getBoolean(context, "KEY_NOTIFICATION_SET_UP", false);
    }

    public static boolean canDrawOverlays(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /**
     * Opens the system's overlay permission screen; its result comes back with request code 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        // MainActivity forwards results with this request code to its menu fragment.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 1102);
    }

    /**
     * The supported language (R.array.key_language_support) most spoken in a country, else "en".
     */
    public static String getLanguageByCountry(Context context, String countryCode) {
        // Asks ICU for the likely language of an undetermined-language locale in that country,
        // e.g. "br" becomes und_BR, which expands to Portuguese, giving "pt".
        String language = ULocale.addLikelySubtags(new ULocale("und_" + countryCode.toUpperCase()))
                .getLanguage();
        String[] supported = context.getResources().getStringArray(R.array.key_language_support);
        for (String code : supported) {
            // A regional code such as "pt-br" is tried first, matched without regard to case, then
            // the bare language, and "en" comes last.
            if (code.equalsIgnoreCase(language + "-" + countryCode)) {
                return code;
            }
        }
        for (String code : supported) {
            if (code.equalsIgnoreCase(language)) {
                return code;
            }
        }
        return "en";
    }

    public static String capitalize(String text) {
        // Only the first character changes; an empty string comes back as is.
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static String getWindSpeedLabel(Context context, WindSpeed unit) {
        return context.getString(unit.labelRes);
    }

    public static String getPressureLabel(Context context, Pressure unit) {
        return context.getString(unit.labelRes);
    }

    public static String getPrecipitationLabel(Context context, Precipitation unit) {
        return context.getString(unit.labelRes);
    }

    /**
     * A temperature given in °F, in the chosen unit, e.g. "21°".
     */
    public static String formatTemperature(Context context, double fahrenheitValue) {
        // Celsius is (F - 32) * 5 / 9, rounded: 70 °F gives 21.1, shown as "21°", while in
        // Fahrenheit mode it stays "70°".
        return Math.round(isFahrenheit(context) ? fahrenheitValue : (fahrenheitValue - 32) * 5 / 9) + "°";
    }

    public static String formatDate(long millis, String pattern) {
        return UtilsLib.getDateTime(millis, pattern);
    }

    public static double convertToKmh(double mph) {
        // 10 mph gives 16.09 km/h.
        return mph * 1.609344;
    }

    public static double convertToMs(double mph) {
        // 10 mph gives 4.47 m/s.
        return mph * 0.44704;
    }

    public static double convertToKnot(double mph) {
        // 10 mph gives 8.69 knots.
        return mph * 0.868976;
    }

    public static double convertToFts(double mph) {
        // Feet per mile over seconds per hour: 10 mph gives 52800 / 3600 = 14.67 ft/s.
        return mph * 5280 / 3600;
    }

    /**
     * The icon for a weather icon code such as "clear-day" or "rain".
     */
    public static int getWeatherIconResource(String icon) {
        // Only "clear-day", "clear-night", "rain", "snow" and "sleet" have their own icons, with
        // snow and sleet sharing one; every other code, cloudy and fog included, falls back to the
        // cloudy icon.
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
            case "sleet":
                return R.drawable.ic_snow;
            default:
                return R.drawable.ic_cloudy;
        }
    }

    /**
     * Widgets are not redrawn while the screen is off.
     */
    public static boolean canUpdateWidgets(Context context) {
        // isInteractive is false while the screen is off.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /**
     * Redraws every widget after a setting changed.
     */
    public static void notifyConfigChanged(Context context) {
        refreshWidgets(context);
    }

    public static void refreshWidgets(Context context) {
        // Covers every placed 4x2 widget; with none placed the array is empty.
        refreshWidgets(context, WeatherWidgetProvider4x2.class, AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider4x2.class)));
    }

    public static void refreshWidget(Context context, int appWidgetId) {
        refreshWidgets(context, WeatherWidgetProvider4x2.class, new int[]{appWidgetId});
    }

    /**
     * Redraws the given widgets of a provider, with their hourly and daily lists.
     */
    public static void refreshWidgets(Context context, Class<?> providerClass, int[] appWidgetIds) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The provider is built by reflection, which needs a public no-argument constructor, and
        // its onUpdate runs here; a failure is only logged, and the lists are still notified.
        try {
            ((AppWidgetProvider) providerClass.newInstance()).onUpdate(context, appWidgetManager, appWidgetIds);
        } catch (ReflectiveOperationException e) {
            DebugLog.loge(e);
        }
        // The hourly and daily collection views reload their rows only when notified, so each list
        // id is notified after onUpdate.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_hourly_list);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_daily_list);
    }

    public static void openCalendar(Context context) {
        // The calendar content URI with the current time in milliseconds opens the calendar at
        // that moment; NEW_TASK lets a context that is not an activity start it.
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openAlarm(Context context) {
        context.startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
