/*
 * Two precipitation units, each tied to its label string; getList returns the labels in
 * declaration order, so position i in the list names values()[i], and reordering the constants
 * reorders the dialog.
 */
package com.obnevel.weather.forecast.models;

import android.content.Context;

import com.obnevel.weather.forecast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Precipitation units, in the order the unit dialog lists them.
 */
public enum Precipitation {
    mm(R.string.unit_mm), in(R.string.unit_in);

    public final int labelRes;

    Precipitation(int labelRes) {
        this.labelRes = labelRes;
    }

    public static List<String> getList(Context context) {
        List<String> labels = new ArrayList<>();
        for (Precipitation unit : values()) {
            labels.add(context.getString(unit.labelRes));
        }
        return labels;
    }
}
