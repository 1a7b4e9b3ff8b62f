package com.obnevel.weather.forecast.models;

import android.content.Context;

import com.obnevel.weather.forecast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wind speed units; values are stored in mph, in the order the unit dialog lists them.
 */
public enum WindSpeed {
    Mph(R.string.distance_mi), Kmh(R.string.distance_km), Ms(R.string.distance_ms), Knot(R.string.distance_knot), Fts(R.string.distance_fts);

    public final int labelRes;

    WindSpeed(int labelRes) {
        this.labelRes = labelRes;
    }

    public static List<String> getList(Context context) {
        List<String> labels = new ArrayList<>();
        for (WindSpeed unit : values()) {
            labels.add(context.getString(unit.labelRes));
        }
        return labels;
    }
}
