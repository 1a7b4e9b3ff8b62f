package com.obnevel.weather.forecast.widgets;

import android.content.Context;

import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.models.location.Address;
import com.utility.SharedPreference;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each widget's address (stored) and what is going on in the widgets now (in memory): refreshes,
 * and the widgets whose hourly or daily list shows its next items.
 */
public class WidgetStateStore {

    public static final Set<String> hourlyNextWidgetIds = new HashSet<>();
    public static final Set<String> dailyNextWidgetIds = new HashSet<>();

    /** Widget id to the id of the address being refreshed. */
    private static final Map<Integer, String> refreshing = new ConcurrentHashMap<>();
    private static String lastRefreshAddress;

    /**
     * The widget's chosen address id, else the default address's, else "".
     */
    public static String getAddressId(Context context, int appWidgetId) {
        String addressId = SharedPreference.getString(context, "KEY_WIDGET_ADDRESS_" + appWidgetId, "");
        if (addressId.isEmpty()) {
            Address address = WidgetSettings.getDefaultAddress(context);
            return address == null ? "" : ApplicationModules.getAddressId(address);
        }
        return addressId;
    }

    public static void setAddressId(Context context, int appWidgetId, String addressId) {
        SharedPreference.setString(context, "KEY_WIDGET_ADDRESS_" + appWidgetId, addressId);
    }

    public static void setExpanded(Context context, boolean expanded) {
        SharedPreference.setBoolean(context, "KEY_WIDGET_EXPANDED", expanded);
    }

    public static boolean isExpanded(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WIDGET_EXPANDED", false);
    }

    public static void setRefreshing(int appWidgetId, String addressId) {
        refreshing.put(appWidgetId, addressId);
    }

    public static boolean isRefreshing(int appWidgetId) {
        return refreshing.containsKey(appWidgetId);
    }

    public static void clearRefreshing(String addressId) {
        refreshing.values().remove(addressId);
    }

    /**
     * An address is fetched again on its own only while no refresh of it is running.
     */
    public static boolean canAutoRefresh(String addressId) {
        return !refreshing.containsValue(addressId);
    }

    public static void setLastRefreshAddress(String addressId) {
        lastRefreshAddress = addressId;
    }

    public static String getLastRefreshAddress() {
        return lastRefreshAddress;
    }
}
