/*
 * Draws one 4 x 2 widget from the address chosen for it and that address's stored weather, using
 * fields and helpers inherited from WeatherWidgetProvider. Without an address it posts the empty
 * views and stops; without weather it still shows the place, date and clock with blank weather
 * fields. After posting it hands the address and weather to startWeatherServiceIfStale.
 */
package com.obnevel.weather.forecast.widgets.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.models.location.Address;
import com.obnevel.weather.forecast.models.weather.DataPoint;
import com.obnevel.weather.forecast.models.weather.WeatherEntity;
import com.obnevel.weather.forecast.utils.ConfigUtils;
import com.obnevel.weather.forecast.widgets.WidgetStateStore;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The 4 x 2 weather widget: the place, its local time and date, the current weather and the
 * hourly and daily lists (the daily one when expanded).
 */
public class WeatherWidgetProvider4x2 extends WeatherWidgetProvider {

    @Override
    public int getLayoutId(Context context) {
        return R.layout.widget_weather;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public Class getWidgetClass() {
        return WeatherWidgetProvider4x2.class;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Address address = ApplicationModules.getAddressByName(context,
                WidgetStateStore.getAddressId(context, appWidgetId));
        // An unknown or empty address id ends here with the empty layout, without calling
        // startWeatherServiceIfStale.
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
            return;
        }
        WeatherEntity weather = ApplicationModules.getWeatherData(context, ApplicationModules.getAddressId(address));
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        views.setTextViewText(R.id.tv_address, address.getFormatted_address());
        // With no stored weather the date line uses the device's default time zone id.
        views.setTextViewText(R.id.tv_widget_date, formatDateLine(context,
                weather == null ? TimeZone.getDefault().getID() : weather.getTimezone()));
        // timeFormat is compared with "12h"; any other value gives the 24-hour pattern.
        SimpleDateFormat hour = new SimpleDateFormat(timeFormat.equals("12h") ? "hh:mm a" : "HH:mm", Locale.getDefault());
        if (weather != null) {
            // SimpleTimeZone takes a raw offset in milliseconds, so the clock shows the place's
            // local time; without weather it stays in the default zone.
            hour.setTimeZone(new SimpleTimeZone(getUtcOffset(address, weather), ""));
        }
        views.setTextViewText(R.id.tv_widget_hour, hour.format(System.currentTimeMillis()));
        DataPoint now = weather == null ? null : weather.getCurrently();
        String icon = now == null ? "" : now.icon;
        // Without a current data point the text fields are set empty, the icon to resource 0 and
        // the background is chosen from an empty icon string.
        views.setTextViewText(R.id.tv_temperature, now == null ? "" : ConfigUtils.formatTemperature(context, now.temperature) + tempUnit);
        views.setImageViewResource(R.id.iv_weather_icon, now == null ? 0 : getWeatherIcon(now.summary, now.icon));
        views.setTextViewText(R.id.tv_summary, now == null ? "" : now.summary);
        views.setTextViewText(R.id.tv_wind, now == null ? "" : formatWindSpeed(context, now.windSpeed));
        views.setInt(R.id.rl_widget, "setBackgroundResource", getBackgroundResource(context, icon));
        bindBackground(context, views, appWidgetId, 0.3f);
        bindWidgetViews(context, views, appWidgetId, address);
        bindRemoteAdapters(context, views, appWidgetId);
        // Expanded is one stored flag shared by all widgets, so every widget shows or hides its
        // daily list the same way when next drawn.
        views.setViewVisibility(R.id.widget_daily_list, WidgetStateStore.isExpanded(context) ? View.VISIBLE : View.GONE);
        boolean refreshing = WidgetStateStore.isRefreshing(appWidgetId);
        // Exactly one of the refresh icon and its animation is visible, chosen by whether a
        // refresh is recorded for this widget id.
        views.setViewVisibility(R.id.iv_refresh_widget, refreshing ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, refreshing ? View.VISIBLE : View.GONE);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Runs after the widget is posted and receives the weather even when it is null.
        startWeatherServiceIfStale(context, address, weather);
    }
}
