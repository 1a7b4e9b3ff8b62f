/*
 * Fills one widget list from stored weather: onDataSetChanged finds the widget's address, takes
 * its daily or hourly data points and keeps a page of at most PAGE_SIZE of them, which getCount
 * and getViewAt then read. Each row shows a time, an icon and a temperature.
 */
package com.obnevel.weather.forecast.widgets.hourly;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.models.location.Address;
import com.obnevel.weather.forecast.models.weather.DataPoint;
import com.obnevel.weather.forecast.models.weather.WeatherEntity;
import com.obnevel.weather.forecast.utils.ConfigUtils;
import com.obnevel.weather.forecast.widgets.WidgetStateStore;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a widget's hourly or daily list: a page of items of its address's stored weather, the
 * following page for widgets in hourlyNextWidgetIds / dailyNextWidgetIds. A tap on a row sends the
 * list's "next" template intent.
 */
class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Rows per page: with 24 hourly points the first page is items 0 to 4 and the next page items
     * 5 to 9.
     */
    static final int PAGE_SIZE = 5;

    private final Context context;
    private final int appWidgetId;
    private final boolean daily;
    private final List<DataPoint> items = new ArrayList<>();

    WidgetListFactory(Context context, int appWidgetId, boolean daily) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.daily = daily;
    }

    @Override
    public void onCreate() {
        // Loads the rows at creation so the first getCount already sees them.
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        // Cleared first, so a missing address or weather leaves an empty list and getCount returns
        // 0.
        items.clear();
        Address address = ApplicationModules.getAddressByName(context,
                WidgetStateStore.getAddressId(context, appWidgetId));
        WeatherEntity weather = address == null ? null
                : ApplicationModules.getWeatherData(context, ApplicationModules.getAddressId(address));
        if (weather == null) {
            return;
        }
        List<DataPoint> all = daily ? weather.getDaily() : weather.getHourly();
        // The next-page sets hold widget ids as strings, so the id is converted before the lookup.
        boolean next = (daily ? WidgetStateStore.dailyNextWidgetIds : WidgetStateStore.hourlyNextWidgetIds)
                .contains(String.valueOf(appWidgetId));
        // Clamped to the list size so subList never starts past the end: with 3 points the next
        // page is subList(3, 3), empty; with 7 it holds 2 items.
        int from = Math.min(next ? PAGE_SIZE : 0, all.size());
        items.addAll(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
    }

    @Override
    public RemoteViews getViewAt(int position) {
        DataPoint item = items.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(),
                daily ? R.layout.item_widget_daily : R.layout.item_widget_hourly);
        String pattern = daily ? "EEE" : ConfigUtils.is12HourFormat(context) ? "h a" : "HH:mm";
        // Data point times are in seconds, hence the factor 1000; daily rows show the weekday,
        // hourly rows the hour in 12- or 24-hour form.
        row.setTextViewText(R.id.tv_item_time, UtilsLib.getDateTime(item.time * 1000, pattern));
        row.setImageViewResource(R.id.iv_item_icon, ConfigUtils.getWeatherIconResource(item.icon));
        // Daily rows show maximum / minimum, hourly rows a single temperature.
        row.setTextViewText(R.id.tv_item_temperature, daily
                ? ConfigUtils.formatTemperature(context, item.temperatureMax) + " / "
                + ConfigUtils.formatTemperature(context, item.temperatureMin)
                : ConfigUtils.formatTemperature(context, item.temperature));
        // An empty fill-in adds nothing, so every row sends the template unchanged.
        row.setOnClickFillInIntent(R.id.ll_item_widget, new Intent());
        return row;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDestroy() {
    }
}
