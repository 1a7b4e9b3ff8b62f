/*
 * Four pressure units, each tied to its label string; getList returns the labels in declaration
 * order, so position i in the list names values()[i], and reordering the constants reorders the
 * dialog.
 */
package com.obnevel.weather.forecast.models;

import android.content.Context;

import com.obnevel.weather.forecast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pressure units, in the order the unit dialog lists them.
 */
public enum Pressure {
    mmHg(R.string.unit_mmhg), inHg(R.string.unit_inhg), hPa(R.string.unit_hpa), mbar(R.string.unit_mbar);

    public final int labelRes;

    Pressure(int labelRes) {
        this.labelRes = labelRes;
    }

    public static List<String> getList(Context context) {
        List<String> labels = new ArrayList<>();
        for (Pressure unit : values()) {
            labels.add(context.getString(unit.labelRes));
        }
        return labels;
    }
}
