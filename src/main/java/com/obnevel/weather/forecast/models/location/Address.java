package com.obnevel.weather.forecast.models.location;

/**
 * A stored place; its formatted address is its id.
 */
public class Address {
    public String formatted_address;
    public double latitude;
    public double longitude;
    public boolean isCurrentAddress;

    public String getFormatted_address() {
        return formatted_address;
    }
}
