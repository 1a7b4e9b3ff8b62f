package com.obnevel.weather.forecast.models.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * A place's forecast as the weather server sends it, with the time it was fetched.
 */
public class WeatherEntity {
    private String timezone;
    /** Hours from UTC, as text ("1", "-4.5"). */
    private String offset;
    private DataPoint currently;
    private List<DataPoint> hourly = new ArrayList<>();
    private List<DataPoint> daily = new ArrayList<>();
    private long updatedTime;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public DataPoint getCurrently() {
        return currently;
    }

    public List<DataPoint> getHourly() {
        return hourly;
    }

    public List<DataPoint> getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
