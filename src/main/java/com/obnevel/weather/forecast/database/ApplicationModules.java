/*
 * Reads the address list and each address's weather from shared preferences through Gson.
 * getAddressByName re-reads and scans the whole list on every call. The id from getAddressId is
 * both the lookup key and the suffix of the weather key, so an address and its weather stay linked
 * only while its formatted address is unchanged.
 */
package com.obnevel.weather.forecast.database;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnevel.weather.forecast.models.location.Address;
import com.obnevel.weather.forecast.models.weather.WeatherEntity;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored addresses ("KEY_ADDRESS_LIST", a JSON list) and each one's last fetched weather
 * ("KEY_WEATHER_" + address id, JSON). An address is identified by its formatted address.
 */
public class ApplicationModules {

    private static final Gson GSON = new Gson();

    public static List<Address> getAddressList(Context context) {
        String json = SharedPreference.getString(context, "KEY_ADDRESS_LIST", "");
        List<Address> addresses = json.isEmpty() ? null
                : GSON.<List<Address>>fromJson(json, new TypeToken<List<Address>>() {
                }.getType());
        // An unset key, or stored JSON "null", yields an empty mutable list instead of null.
        return addresses == null ? new ArrayList<>() : addresses;
    }

    public static String getAddressId(Address address) {
        return address.getFormatted_address();
    }

    public static Address getAddressByName(Context context, String addressId) {
        for (Address address : getAddressList(context)) {
            if (getAddressId(address).equals(addressId)) {
                return address;
            }
        }
        // No match returns null; WidgetService takes that as nothing to fetch and stops.
        return null;
    }

    public static WeatherEntity getWeatherData(Context context, String addressId) {
        String json = SharedPreference.getString(context, "KEY_WEATHER_" + addressId, "");
        // Null when no weather was ever saved under this id.
        return json.isEmpty() ? null : GSON.fromJson(json, WeatherEntity.class);
    }

    public static void saveWeatherData(Context context, String addressId, WeatherEntity weather) {
        SharedPreference.setString(context, "KEY_WEATHER_" + addressId, GSON.toJson(weather));
    }
}
