/*
 * Steps a widget through the stored addresses in list order, saving the choice under that widget's
 * id and redrawing only that widget.
 */
package com.obnevel.weather.forecast.widgets;

import android.content.Context;

import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.models.location.Address;
import com.obnevel.weather.forecast.utils.ConfigUtils;

import java.util.List;

/**
 * Moves a widget to the next or previous stored address, wrapping around, and redraws it.
 */
public class WidgetPager {

    public void next(Context context, int appWidgetId, Class widgetClass) {
        move(context, appWidgetId, widgetClass, 1);
    }

    public void previous(Context context, int appWidgetId, Class widgetClass) {
        move(context, appWidgetId, widgetClass, -1);
    }

    private void move(Context context, int appWidgetId, Class widgetClass, int step) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // With no addresses nothing is saved or redrawn.
        if (addresses.isEmpty()) {
            return;
        }
        String current = WidgetStateStore.getAddressId(context, appWidgetId);
        // If the widget's id matches no address, for example one that was deleted, stepping starts
        // from index 0.
        int index = 0;
        for (int i = 0; i < addresses.size(); i++) {
            if (ApplicationModules.getAddressId(addresses.get(i)).equals(current)) {
                index = i;
            }
        }
        // Adding the size keeps the result non-negative: with 3 addresses, previous from 0 gives
        // (0 - 1 + 3) % 3 = 2, and next from 2 gives 0.
        int next = (index + step + addresses.size()) % addresses.size();
        WidgetStateStore.setAddressId(context, appWidgetId, ApplicationModules.getAddressId(addresses.get(next)));
        ConfigUtils.refreshWidgets(context, widgetClass, new int[]{appWidgetId});
    }
}
