/*
 * Reads the widget options from shared preferences, each true when its key was never set, and
 * picks the default address as the first stored one.
 */
package com.obnevel.weather.forecast.widgets;

import android.content.Context;

import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.models.location.Address;
import com.utility.SharedPreference;

import java.util.List;

/**
 * The widget options; each is on unless turned off.
 */
public class WidgetSettings {

    public static boolean isSettingIconVisible(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WIDGET_SETTING_ICON", true);
    }

    public static boolean isOpenCalendarEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WIDGET_OPEN_CALENDAR", true);
    }

    public static boolean isOpenAlarmEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WIDGET_OPEN_ALARM", true);
    }

    /**
     * The first stored address, or null when there is none.
     */
    public static Address getDefaultAddress(Context context) {
        // First in getAddressList order; WidgetStateStore.getAddressId falls back to this for
        // widgets with no chosen address.
        List<Address> addresses = ApplicationModules.getAddressList(context);
        return addresses.isEmpty() ? null : addresses.get(0);
    }
}
