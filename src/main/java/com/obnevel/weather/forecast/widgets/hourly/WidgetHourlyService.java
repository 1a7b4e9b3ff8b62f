/*
 * Supplies the rows of one widget's hourly list through a WidgetListFactory built for that widget.
 */
package com.obnevel.weather.forecast.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the rows of a widget's hourly list.
 */
public class WidgetHourlyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A missing widget id gives INVALID_APPWIDGET_ID; the false flag selects hourly data.
        return new WidgetListFactory(getApplicationContext(),
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), false);
    }
}
