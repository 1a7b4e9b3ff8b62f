/*
 * Base for the home-screen weather widgets: the system calls onUpdate for a set of widget ids, it
 * reloads the unit preferences and hands each id to the subclass's updateWidget, which uses the
 * helpers here to format text, pick icons and backgrounds and wire click intents. Every button
 * press is sent as a broadcast back to this same provider class, carrying the widget id and an
 * action extra, and onReceive routes it to paging, refreshing, list advancing or opening the
 * calendar, alarm or settings. Widget heights reported by the launcher are saved per row count and
 * later compared against fixed thresholds to choose layouts. Refresh state, paging and per-widget
 * address ids live in WidgetStateStore, not in this object.
 */
package com.obnevel.weather.forecast.widgets.provider;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.obnevel.weather.forecast.MainActivity;
import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.activities.SettingActivity;
import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.utils.AutoStartUtils;
import com.obnevel.weather.forecast.utils.DateFormatter;
import com.obnevel.weather.forecast.utils.ContextHelper;
import com.obnevel.weather.forecast.utils.ConfigUtils;
import com.obnevel.weather.forecast.utils.BackgroundUtils;
import com.obnevel.weather.forecast.custom.BlurBitmapDrawable;
import com.obnevel.weather.forecast.models.Event;
import com.obnevel.weather.forecast.models.WindSpeed;
import com.obnevel.weather.forecast.models.location.Address;
import com.obnevel.weather.forecast.models.weather.WeatherEntity;
import com.obnevel.weather.forecast.service.WidgetService;
import com.obnevel.weather.forecast.widgets.WidgetPager;
import com.obnevel.weather.forecast.widgets.WidgetSettings;
import com.obnevel.weather.forecast.widgets.WidgetStateStore;
import com.obnevel.weather.forecast.widgets.hourly.WidgetDailyService;
import com.obnevel.weather.forecast.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * <p>Base Widget Provider</p>
 */
public abstract class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * Set to "C" or "F" by refreshUnits, which onUpdate calls before any widget is drawn; it keeps
     * this default only when refreshUnits has not run on this instance.
     */
    protected String tempUnit = "C";
    /**
     * Either "12h" or "24h"; the empty layouts test it for exactly "12h" to choose between the
     * patterns "hh:mm a" and "HH:mm".
     */
    protected String timeFormat = "12h";

    /**
     * Created on the first broadcast that carries a widget action, and then used for next and
     * previous paging.
     */
    protected WidgetPager pager;

    /**
     * Number of saved addresses, recomputed on every onUpdate that passes the canUpdateWidgets
     * gate.
     */
    protected int addressCount = 0;

    /**
     * Runs when the first widget of this provider is added; the event is posted only when
     * AutoStartUtils reports that the check is needed.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (AutoStartUtils.isAutoStartCheckNeeded(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Runs when the last widget of this provider is removed, and posts the same event as onEnabled
     * under the same condition.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (AutoStartUtils.isAutoStartCheckNeeded(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }


    /**
     * Saves the reported maximum height under a key for this provider's row count, sets the
     * expanded flag and redraws all widgets; a 2-row widget reporting 230 is stored under the
     * two-row key and is expanded because 230 ≥ 224.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Context localizedContext = ContextHelper.wrap(context);
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // The expanded thresholds 100, 224, 345 and 468 are the same ones isHeightAtLeastMedium
        // uses; a row count outside 1 to 4 stores nothing and leaves the flag unchanged.
        if (getRowCount() == 1) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);

            if (maxHeight >= 100) {
                WidgetStateStore.setExpanded(localizedContext, true);
            } else {
                WidgetStateStore.setExpanded(localizedContext, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);

            if (maxHeight >= 224) {
                WidgetStateStore.setExpanded(localizedContext, true);
            } else {
                WidgetStateStore.setExpanded(localizedContext, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);

            if (maxHeight >= 345) {
                WidgetStateStore.setExpanded(localizedContext, true);
            } else {
                WidgetStateStore.setExpanded(localizedContext, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);

            if (maxHeight >= 468) {
                WidgetStateStore.setExpanded(localizedContext, true);
            } else {
                WidgetStateStore.setExpanded(localizedContext, false);
            }
        }

        // The redraw happens after the flag is stored, so the layouts it builds see the new
        // height.
        ConfigUtils.refreshWidgets(localizedContext);

        DebugLog.loge("\n---------------\n" + "Row: " + getRowCount() + "\n" + "maxHeight: " + maxHeight + "\n---------------");
    }

    /**
     * Uses lower thresholds than the expanded flag (89, 198, 308, 417). A height that was never
     * stored reads as 1 and is below all of them, so the result is false until the launcher
     * reports a size. For 1 and 2 rows, a device whose model string starts with the given prefix
     * counts as expanded whatever its height.
     */
    protected boolean isHeightExpanded(Context context) {
        String deviceName = Build.MODEL;

        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || deviceName.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || deviceName.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }

        return false;
    }

    /**
     * True when the stored height for this row count meets the medium threshold; for example, two
     * rows need 224, and a missing value (read as 1) gives false.
     */
    protected boolean isHeightAtLeastMedium(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }

        return false;
    }

    /**
     * The large thresholds are 125, 270, 415 and 560 for 1 to 4 rows; any other row count gives
     * false.
     */
    protected boolean isHeightAtLeastLarge(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }

        return false;
    }

    /**
     * Builds the date line from the current time. The abbreviated day name is added in front,
     * followed by a comma and a space, only when the formatted date does not already begin with
     * it, so the day never shows twice.
     */
    protected String formatDateLine(Context context, String timezone) {
        StringBuilder dateBuilder = new StringBuilder();

        String dayName = ConfigUtils.formatDate(System.currentTimeMillis(), "EEE");
        String currentDate = DateFormatter.formatDate(context, System.currentTimeMillis(), timezone);

        // Prepend the day name when the formatted date doesn't already start with it
        if (!currentDate.startsWith(dayName))
            dateBuilder.append(dayName).append(", ");

        dateBuilder.append(currentDate);

        return dateBuilder.toString().trim();
    }

    /**
     * Reads the stored wind unit, defaulting to Kmh, converts the speed with the matching
     * ConfigUtils method, rounds it to a whole number and adds the unit label. Any stored value
     * other than the four handled units falls through to the last branch, which rounds the speed
     * unconverted and adds the miles label.
     */
    protected String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder windSpeedText = new StringBuilder();

        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            windSpeedText.append(Math.round(ConfigUtils.convertToKmh(windSpeed))).append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            windSpeedText.append(Math.round(ConfigUtils.convertToMs(windSpeed))).append(" ").append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            windSpeedText.append(Math.round(ConfigUtils.convertToKnot(windSpeed))).append(" ").append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            windSpeedText.append(Math.round(ConfigUtils.convertToFts(windSpeed))).append(" ").append(context.getString(R.string.distance_fts));
        } else {
            windSpeedText.append(Math.round(windSpeed)).append(" ").append(context.getString(R.string.distance_mi));
        }

        return windSpeedText.toString().trim();
    }

    /**
     * The icon is chosen from iconTime. When icon contains "Humid" (case-sensitive), the humidity
     * drawable replaces it.
     */
    protected int getWeatherIcon(String icon, String iconTime) {

        int iconResId = ConfigUtils.getWeatherIconResource(iconTime);

        if (icon.contains("Humid")){
            iconResId = R.drawable.humidity;
        }

        return iconResId;
    }

    /**
     * Starts a refresh only when all three arguments are non-null, auto refresh is allowed for
     * this address id and the network is connected.
     */
    protected void startWeatherServiceIfStale(Context context, Address address, WeatherEntity weatherEntity) {
        // Auto refresh widget
        if (context != null && address != null && weatherEntity != null) {
            if (WidgetStateStore.canAutoRefresh(ApplicationModules.getAddressId(address)) && UtilsLib.isNetworkConnect(context)) {
                // The limit is 1,800,000 ms; data updated 45 minutes ago gives 2,700,000 and
                // starts the service. Math.abs means an update time more than 30 minutes in the
                // future triggers it as well.
                if (Math.abs(System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1000 * 60 * 30) { //30m
                    startWeatherService(context, address);
                }
            }
        }
    }

    /**
     * The weather-code background is used unless the dark-background preference is on, in which
     * case the dark drawable always wins.
     */
    protected int getBackgroundResource(Context context, String weatherCode) {
        int resourceId = BackgroundUtils.getBackgroundResource(weatherCode);

                if (SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false))
                    resourceId = R.drawable.dark_widget_bg;

        return resourceId;
    }

    /**
     * Returns the UTC offset in milliseconds. The stored offset is read as hours, so "5.5" gives
     * 19,800,000. While daylight saving is in effect, the result becomes the raw offset plus the
     * DST savings: from the device zone for the current address, or from the entity's timezone id
     * otherwise. Outside DST the parsed value stays, and any exception, such as a value that
     * cannot be parsed, is logged and gives 0.
     */
    protected int getUtcOffset(Address address, WeatherEntity weatherEntity) {
        try {
            int updatedOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            if (address.isCurrentAddress) {
                int rawOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    rawOffset = rawOffset + TimeZone.getDefault().getDSTSavings();
                    if (updatedOffsetMillis != rawOffset) {
                        updatedOffsetMillis = rawOffset;
                    }
                }
            } else {
                TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int rawOffset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    rawOffset = rawOffset + timeZone.getDSTSavings();
                    if (updatedOffsetMillis != rawOffset) {
                        updatedOffsetMillis = rawOffset;
                    }
                }
            }

            return updatedOffsetMillis;
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return 0;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When widget updates are not allowed, the method returns before anything is drawn and
        // before super.onUpdate is called.
        if (!ConfigUtils.canUpdateWidgets(context)) {
            return;
        }

        // The wrapped context is used for all later work, so the widgets' strings come from it.
        Context localizedContext = ContextHelper.wrap(context);
        addressCount = ApplicationModules.getAddressList(localizedContext).size();

        // The units must be loaded before the loop, because updateWidget and the empty-view
        // builders read tempUnit and timeFormat.
        refreshUnits(localizedContext);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);

            // Each widget is updated in its own try block, so an exception in one widget does not
            // stop the others from updating.
            try {
                updateWidget(localizedContext, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(localizedContext, appWidgetManager, appWidgetIds);
    }


    /**
     * The layout that updateRefreshButton inflates when it toggles the refresh icons.
     */
    abstract public int getLayoutId(Context context);

    /**
     * Decides which stored height key and which thresholds every height check in this class uses.
     */
    abstract public int getRowCount();

    /**
     * Passed to WidgetPager so that paging redraws widgets of the right provider.
     */
    abstract public Class getWidgetClass();

    /**
     * Called once per id from onUpdate, with the localized context and the units already set.
     */
    abstract public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Wires every interactive view of a full layout. The address must be non-null because its
     * formatted address is read for the settings intent.
     */
    protected void bindWidgetViews(Context context, RemoteViews views, int appWidgetId, Address address) {
        // widgetAction intent
        PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.obnevel.weather.forecastWIDGET_NEXT");
        PendingIntent previousIntent = createActionIntent(context, appWidgetId, "com.obnevel.weather.forecastWIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.obnevel.weather.forecastWIDGET_REFRESH");
        // The animation view gets a broadcast whose action "fake" matches none of onReceive's
        // branches, so tapping it during a refresh does nothing further.
        PendingIntent refreshAnimationIntent = createActionIntent(context, 11, "fake");

        views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, refreshAnimationIntent);

        // pending intent template
        PendingIntent onClickPendingIntentHourly = createActionIntent(context, appWidgetId, "com.obnevel.weather.forecast.WIDGET_HOURLY_NEXT");
        PendingIntent onClickPendingIntentDaily = createActionIntent(context, appWidgetId, "com.obnevel.weather.forecast.WIDGET_DAILY_NEXT");

        views.setPendingIntentTemplate(R.id.widget_hourly_list, onClickPendingIntentHourly);
        views.setPendingIntentTemplate(R.id.widget_daily_list, onClickPendingIntentDaily);

        bindDateAndHourClicks(context, views, appWidgetId);

        //open Setting activity
        Intent launchIntent = new Intent(context, SettingActivity.class);
        // Setting the action to the widget id keeps each widget's activity PendingIntent distinct,
        // because extras alone do not tell PendingIntents apart.
        launchIntent.setAction(String.valueOf(appWidgetId));
        launchIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, configPendingIntent);

        //open widget settings in the main screen
        Intent settingIntent = new Intent(context, MainActivity.class);
        settingIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent launchIntentSetting = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_widget_setting, launchIntentSetting);
        // The gear icon always gets its click intent, but is shown only when the setting allows
        // it.
        if (WidgetSettings.isSettingIconVisible(context)) {
            views.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
    }

    /**
     * Sends date and time taps back to onReceive, which opens the calendar or alarm app, or the
     * widget settings when that option is off.
     */
    private void bindDateAndHourClicks(Context context, RemoteViews views, int appWidgetId) {
        PendingIntent dateClickIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent hourClickIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");

        views.setOnClickPendingIntent(R.id.tv_widget_date, dateClickIntent);
        views.setOnClickPendingIntent(R.id.tv_widget_hour, hourClickIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts (update, enable, options change) first; the
        // code below acts only on broadcasts that carry this class's action extra.
        super.onReceive(context, intent);

        if (intent == null || intent.getExtras() == null)
            return;

        Bundle extras = intent.getExtras();
        String action = "";
        // Stays -1 when the broadcast has no widget id extra.
        int appWidgetId = -1;

        if (extras.containsKey("com.obnevel.weather.forecastWIDGET_ACTION")) {
            action = extras.getString("com.obnevel.weather.forecastWIDGET_ACTION", "");
        }
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (action.isEmpty())
            return;

        DebugLog.loge("[" + appWidgetId + "]: " + action);

        // Created lazily because onReceive can run before anything else has set it.
        if (pager == null)
            pager = new WidgetPager();

        if (action.equals("com.obnevel.weather.forecastWIDGET_NEXT")) {
            pager.next(context, appWidgetId, getWidgetClass());
        }

        if (action.equals("com.obnevel.weather.forecastWIDGET_PREVIOUS")) {
            pager.previous(context, appWidgetId, getWidgetClass());
        }

        // Refresh looks up the address id saved for this widget. When no address matches, nothing
        // is marked or started and the icon stays as it is.
        if (action.equals("com.obnevel.weather.forecastWIDGET_REFRESH")) {
            String addressId = WidgetStateStore.getAddressId(context, appWidgetId);
            WidgetStateStore.setLastRefreshAddress(addressId);
            DebugLog.loge("address_id: " + addressId);
            Address address = ApplicationModules.getAddressByName(context, addressId);
            if (address != null) {
                // The refreshing flag must be set before updateRefreshButton, which reads it to
                // show the animation in place of the button.
                WidgetStateStore.setRefreshing(appWidgetId, ApplicationModules.getAddressId(address));
                startWeatherService(context, address);
                updateRefreshButton(context, appWidgetId);
            }
        }
        if (action.equals("com.obnevel.weather.forecast.WIDGET_HOURLY_NEXT")) {
            // The widget id is recorded as a string in the shared set before the redraw, so the
            // redraw of that one widget can see that its hourly list should advance.
            WidgetStateStore.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
            ConfigUtils.refreshWidget(context, appWidgetId);
        }

        if (action.equals("com.obnevel.weather.forecast.WIDGET_DAILY_NEXT")) {
            WidgetStateStore.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
            ConfigUtils.refreshWidget(context, appWidgetId);
        }

        // When opening the calendar or alarm is switched off, the tap opens that widget's settings
        // instead.
        if (action.equals("WIDGET_OPEN_CALENDAR")) {
            if (WidgetSettings.isOpenCalendarEnabled(context)) {
                ConfigUtils.openCalendar(context);
            } else {
                openSettingsActivity(context, appWidgetId);
            }
        }
        if (action.equals("WIDGET_OPEN_ALARM")) {
            if (WidgetSettings.isOpenAlarmEnabled(context)) {
                ConfigUtils.openAlarm(context);
            } else {
                openSettingsActivity(context, appWidgetId);
            }
        }
    }

    /**
     * Starts SettingActivity for the address id saved for this widget, with the widget id as the
     * action so each widget's intent stays distinct; any failure is only printed.
     */
    private void openSettingsActivity(Context context, int appWidgetId) {
        try {
            String addressName = WidgetStateStore.getAddressId(context, appWidgetId);
            Intent launchIntent = new Intent(context, SettingActivity.class);
            launchIntent.setAction(String.valueOf(appWidgetId));
            launchIntent.putExtra("KEY_LOCATION_WIDGET", addressName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(launchIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the "location not found" layout: the date in the device's default time zone, the
     * clock formatted by timeFormat, the date and time taps, and a tap on the whole widget that
     * opens settings with the widget id.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_empty);

        // Set the location-not-found text
        views.setTextViewText(R.id.tv_location_not_found, context
                .getString(R.string.lbl_location_not_found));

        views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));

        views.setImageViewResource(R.id.iv_background_widget_empty,
                getBackgroundResource(context, ""));

        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateAndHourClicks(context, views, appWidgetId);

        //open settings
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return views;
    }

    /**
     * Same as buildEmptyViews but on the transparent layout, which also gets the full button
     * wiring for the default address.
     */
    public RemoteViews buildTransparentEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.view_widget_transparent_empty);

        // Set the location-not-found text
        views.setTextViewText(R.id.tv_location_not_found, context
                .getString(R.string.lbl_location_not_found));

        views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));

        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateAndHourClicks(context, views, appWidgetId);

        // This sets an rl_widget click as well, so the settings intent below has to come after it
        // to replace that click.
        bindWidgetViews(context, views, appWidgetId, WidgetSettings.getDefaultAddress(context));

        //open settings
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return views;
    }

    /**
     * Connects the daily and hourly lists to their RemoteViewsServices, each intent carrying the
     * widget id.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews remoteViews,
                                      int appWidgetId) {
        Intent intentDaily = new Intent(context, WidgetDailyService.class);
        intentDaily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        // The data URI made from the intent includes the widget id extra, so each widget's intent
        // differs and gets its own list factory instead of sharing one.
        intentDaily.setData(Uri.parse(intentDaily.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list,
                intentDaily);
        remoteViews.setEmptyView(R.id.widget_daily_list,
                R.layout.view_widget_empty);

        Intent intentHourly = new Intent(context, WidgetHourlyService.class);
        intentHourly.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId);
        intentHourly.setData(Uri.parse(intentHourly.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list,
                intentHourly);
        remoteViews.setEmptyView(R.id.widget_hourly_list,
                R.layout.view_widget_empty);
    }

    /**
     * Draws a dark fill whose opacity is Math.round(255 × backgroundDim), so 0.5 gives 128 and 1.0
     * gives 255. It is turned into a bitmap, blurred onto itself with radius 50 and set as the
     * widget background. Only a missing resource is caught.
     */
    protected void bindBackground(Context context, RemoteViews views, int appWidgetId, float backgroundDim) {
        try {
            GradientDrawable gradientDrawable = createGradient(context, R.color.dark, R.color.dark);
            gradientDrawable.setAlpha(Math.round(255 * backgroundDim));

            //Set opacity
            Bitmap bitmap = BlurBitmapDrawable.drawableToBitmap(gradientDrawable);
            Canvas canvas = new Canvas(bitmap);
            BlurBitmapDrawable blurDrawable = new BlurBitmapDrawable(bitmap);
            blurDrawable.setRadius(50);
            blurDrawable.draw(canvas);

            views.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds a left-to-right gradient from two color resources; with the same color for both, as
     * bindBackground passes, it is a solid fill.
     */
    private GradientDrawable createGradient(Context context, @ColorRes int startColorRes, @ColorRes int endColorRes) {
        int startColor = ContextCompat.getColor(context, startColorRes);
        int endColor = ContextCompat.getColor(context, endColorRes);
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
    }

    /**
     * Copies the 12/24-hour and Fahrenheit preferences into the two string fields that the drawing
     * code reads.
     */
    protected void refreshUnits(Context context) {
        if (ConfigUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (ConfigUtils.isFahrenheit(context)) {
            tempUnit = "F";
        } else {
            tempUnit = "C";
        }
    }

    /**
     * Builds a broadcast to this concrete provider class. The request code is always 0, so the
     * action is set to the action name followed by the widget id (for example "WIDGET_OPEN_ALARM"
     * and 42 give "WIDGET_OPEN_ALARM42"). This keeps each pair distinct; otherwise
     * FLAG_UPDATE_CURRENT would overwrite the extras of a matching PendingIntent. onReceive reads
     * the action extra, not the intent action, so the suffix does not affect routing.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.obnevel.weather.forecastWIDGET_ACTION", action);
        intent.setAction(action + appWidgetId);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Asks WidgetService to refresh the address by sending its id and the refresh extra; any
     * exception while starting is logged and ignored.
     */
    protected void startWeatherService(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);
            DebugLog.loge("");
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra("com.obnevel.weather.forecastWIDGET_REFRESH", "com.obnevel.weather.forecastWIDGET_REFRESH");
            serviceIntent.putExtra("ADDRESS_ID", addressId);
            WidgetService.start(context, serviceIntent);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    /**
     * Inflates the subclass layout and sets only the visibility of the refresh button and its
     * animation, which are opposites of each other, from the refreshing flag. That RemoteViews is
     * then pushed to this widget id.
     */
    protected void updateRefreshButton(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetStateStore.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
