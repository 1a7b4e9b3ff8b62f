/*
 * Tests the 4x2 weather widget provider on Robolectric's shadow widget host. It covers rendering
 * from stored weather and settings, resizing, paging addresses and forecast lists, tap targets,
 * enable and disable events, refreshes from a local server, UTC offsets, wind units and the
 * screen-off case. setUp stores three addresses, with forecast data for Paris only, taken from
 * fixture F and stamped as just updated. Helpers create a widget, read its rendered views through
 * the host and tap them, returning the activity each tap started.
 */
package com.obnevel.weather.forecast.widgets;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.*;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.*;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.google.gson.*;
import com.obnevel.weather.forecast.MainActivity;
import com.obnevel.weather.forecast.R;
import com.obnevel.weather.forecast.activities.SettingActivity;
import com.obnevel.weather.forecast.database.ApplicationModules;
import com.obnevel.weather.forecast.models.Event;
import com.obnevel.weather.forecast.models.location.Address;
import com.obnevel.weather.forecast.models.weather.WeatherEntity;
import com.obnevel.weather.forecast.service.WidgetService;
import com.obnevel.weather.forecast.utils.ConfigUtils;
import com.obnevel.weather.forecast.widgets.hourly.*;
import com.obnevel.weather.forecast.widgets.provider.WeatherWidgetProvider4x2;
import com.sun.net.httpserver.HttpServer;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    /**
     * Path relative to the module directory; the forecast object of the fixture's first element
     * becomes the stored Paris weather.
     */
    static final String F = "src/test/resources/forecast.json";
    final Application ctx = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(ctx));
    final List<Event> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        set("KEY_ADDRESS_LIST", "[{\"formatted_address\":\"Paris\",\"latitude\":48.85,"
                + "\"longitude\":2.35},{\"formatted_address\":\"Tokyo\"},{\"formatted_address\":\"Oslo\"}]");
        store(System.currentTimeMillis());
        ConfigUtils.reloadSettings(ctx);
        // These id sets are static, so without clearing, ids from earlier tests would persist.
        WidgetStateStore.hourlyNextWidgetIds.clear();
        WidgetStateStore.dailyNextWidgetIds.clear();
    }

    /**
     * Stores the fixture forecast with updatedTime replaced, letting a test make the data fresh or
     * stale.
     */
    void store(long updated) throws Exception {
        JsonObject w = JsonParser.parseString(Files.readString(Path.of(F))).getAsJsonArray().get(0)
                .getAsJsonObject().getAsJsonObject("forecast");
        w.addProperty("updatedTime", updated);
        set("KEY_WEATHER_Paris", w.toString());
    }

    void set(String key, String value) {
        SharedPreference.setString(ctx, key, value);
    }

    int widget() {
        return host.createWidget(WeatherWidgetProvider4x2.class, R.layout.widget_weather);
    }

    String text(int id, int res) {
        return ((TextView) host.getViewFor(id).findViewById(res)).getText().toString();
    }

    int shown(int id, int res) {
        return host.getViewFor(id).findViewById(res).getVisibility();
    }

    /**
     * Runs the looper so the tap's pending intent fires, then returns the started activity, or
     * null if none.
     */
    Intent click(int id, int res) {
        host.getViewFor(id).findViewById(res).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ctx).getNextStartedActivity();
    }

    /**
     * Reloads the factory, renders its last row and returns the row count with that row's
     * temperature, such as "5 0°".
     */
    String row(RemoteViewsFactory f) {
        f.onDataSetChanged();
        RemoteViews r = f.getViewAt(f.getCount() - 1);
        // apply records the row's fill-in intent as the tag checked below only for a view flagged
        // as a collection child.
        r.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View v = r.apply(ctx, null);
        assertNotNull(v.getTag(com.android.internal.R.id.fillInIntent));
        return f.getCount() + " " + ((TextView) v.findViewById(R.id.tv_item_temperature)).getText();
    }

    /**
     * Sends the provider the paging action for widget id; list is HOURLY or DAILY.
     */
    void next(int id, String list) {
        new WeatherWidgetProvider4x2().onReceive(ctx, new Intent().putExtra(EXTRA_APPWIDGET_ID, id)
                .putExtra("com.obnevel.weather.forecastWIDGET_ACTION", "com.obnevel.weather.forecast.WIDGET_" + list + "_NEXT"));
    }

    @Subscribe
    public void onEvent(Event e) {
        events.add(e);
    }

    @Test
    public void update() throws Exception {
        // The expected hour uses Paris time, the timezone of the stored forecast.
        SimpleDateFormat f = new SimpleDateFormat("hh:mm a");
        f.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        set("KEY_FORMAT_TIME_12H", "true");
        ConfigUtils.reloadSettings(ctx);
        set("DATE_FORMAT", "zzzz");
        String hour = f.format(new Date());
        int id = widget();
        // Readings before and after the render cover a minute change in between.
        assertTrue(List.of(hour, f.format(new Date())).contains(text(id, R.id.tv_widget_hour)));
        assertEquals("Paris", text(id, R.id.tv_address));
        assertTrue(text(id, R.id.tv_widget_date).matches("\\w{3}, Central European \\w+ Time"));
        // The stored 68 °F shows as 20°C; wind uses the default km/h.
        assertEquals("20°C", text(id, R.id.tv_temperature));
        assertEquals("16 km/h", text(id, R.id.tv_wind));
        assertEquals(GONE, shown(id, R.id.widget_daily_list));
        assertEquals(GONE, shown(id, R.id.iv_refresh_widget_animation));
        // Freshly stored data starts no refresh service.
        assertNull(shadowOf(ctx).getNextStartedService());

        set("KEY_FORMAT_TIME_12H", "false");
        ConfigUtils.reloadSettings(ctx);
        // Data 31 minutes old (31 × 60,000 ms) makes refreshWidgets start a refresh service for
        // Paris; with 24h set the hour reads HH:mm.
        store(System.currentTimeMillis() - 31 * 60_000);
        ConfigUtils.refreshWidgets(ctx);
        assertTrue(text(id, R.id.tv_widget_hour).matches("\\d\\d:\\d\\d"));
        assertEquals("Paris", shadowOf(ctx).getNextStartedService().getStringExtra("ADDRESS_ID"));

        set("KEY_ADDRESS_LIST", "[]");
        // With no addresses the widget shows its not-found text.
        ConfigUtils.refreshWidgets(ctx);
        assertEquals("Location not found", text(id, R.id.tv_location_not_found));
    }

    @Test
    public void resize() {
        int id = widget();
        Bundle o = new Bundle();
        // 224 expands the widget and shows the daily list; 223 collapses it. Each height is stored
        // as the max height.
        for (int h : new int[]{224, 223}) {
            o.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, h);
            new WeatherWidgetProvider4x2().onAppWidgetOptionsChanged(ctx, AppWidgetManager.getInstance(ctx), id, o);
            assertEquals(h, SharedPreference.getInt(ctx, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 0));
            assertEquals(h == 224, WidgetStateStore.isExpanded(ctx));
            assertEquals(h == 224 ? VISIBLE : GONE, shown(id, R.id.widget_daily_list));
        }
    }

    @Test
    public void nextAndPrevious() {
        int id = widget();
        // Previous from the first address wraps to the last, Oslo; next wraps back to Paris, then
        // goes on to Tokyo.
        click(id, R.id.iv_previous_widget);
        assertEquals("Oslo", text(id, R.id.tv_address));
        assertEquals("", text(id, R.id.tv_temperature) + text(id, R.id.tv_wind)); // nothing stored for Oslo
        click(id, R.id.iv_next_widget);
        assertEquals("Paris", text(id, R.id.tv_address));
        click(id, R.id.iv_next_widget);
        assertEquals("Tokyo", text(id, R.id.tv_address));
    }

    @Test
    public void hourlyAndDailyNext() {
        int id = widget();
        Intent i = new Intent().putExtra(EXTRA_APPWIDGET_ID, id);
        RemoteViewsFactory h = Robolectric.setupService(WidgetHourlyService.class).onGetViewFactory(i);
        RemoteViewsFactory d = Robolectric.setupService(WidgetDailyService.class).onGetViewFactory(i);
        // onCreate runs here because row calls only onDataSetChanged.
        h.onCreate();
        d.onCreate();
        // Both lists start with five rows; a NEXT action leaves one row in that list only, as the
        // daily list still has five after the hourly step.
        assertEquals("5 0°", row(h));
        next(id, "HOURLY");
        assertEquals("1 25°", row(h));
        assertEquals("5 10° / -18°", row(d));
        next(id, "DAILY");
        assertEquals("1 30° / 10°", row(d));
    }

    @Test
    public void dateAndHourTaps() {
        int id = widget();
        // By default the date opens the calendar at a time URI and the hour opens the alarms
        // screen.
        assertTrue(click(id, R.id.tv_widget_date).getDataString().startsWith("content://com.android.calendar/time/"));
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, click(id, R.id.tv_widget_hour).getAction());
        // The settings icon opens MainActivity, which goes on to SettingActivity; the widget body
        // opens SettingActivity titled with the address.
        var main = Robolectric.buildActivity(MainActivity.class, click(id, R.id.iv_widget_setting)).setup().get();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, click(id, R.id.rl_widget)).setup().get();
        assertEquals("Paris", s.getTitle());
        // Tapping both toggles makes date and hour taps open SettingActivity instead.
        for (int t : new int[]{R.id.tg_widget_open_calendar, R.id.tg_widget_open_alarm}) s.findViewById(t).performClick();
        assertEquals(SettingActivity.class.getName(), click(id, R.id.tv_widget_date).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), click(id, R.id.tv_widget_hour).getComponent().getClassName());
    }

    @Test
    public void enableAndDisable() {
        EventBus.getDefault().register(this);
        try {
            // With this manufacturer string, creating a widget and onDisabled yield two auto-start
            // check events; with the second string, onEnabled and onDisabled add none.
            ShadowBuild.setManufacturer("xiaomi");
            widget();
            var p = new WeatherWidgetProvider4x2();
            p.onDisabled(ctx);
            assertEquals(List.of(Event.CHECK_AUTO_START_MANAGER, Event.CHECK_AUTO_START_MANAGER), events);
            ShadowBuild.setManufacturer("google");
            p.onEnabled(ctx);
            p.onDisabled(ctx);
            assertEquals(2, events.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void refresh() throws Exception {
        set("KEY_WEATHER_Paris", "");
        HttpServer server = weatherserver.WeatherServer.start(0, F);
        try {
            set("WEATHER_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/forecast");
            int id = widget();
            assertEquals("", text(id, R.id.tv_temperature));
            for (String place : new String[]{"Tokyo", "Paris"}) { // Tokyo: the server answers 404
                // Tokyo has no data on the server; Paris does, and only its refresh fills the
                // widget.
                WidgetStateStore.setAddressId(ctx, id, place);
                click(id, R.id.iv_refresh_widget);
                // During a refresh the animation replaces the refresh icon.
                assertEquals(VISIBLE, shown(id, R.id.iv_refresh_widget_animation));
                assertEquals(GONE, shown(id, R.id.iv_refresh_widget));
                // Robolectric only records started services, so the service is built and run by
                // hand.
                Robolectric.buildService(WidgetService.class, shadowOf(ctx).getNextStartedService()).create().startCommand(0, 1);
                // Waits up to 100 × 50 ms, five seconds, for the background fetch, idling the
                // looper so its result is applied.
                for (int i = 0; i < 100 && WidgetStateStore.isRefreshing(id); i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // The animation is hidden after a failed refresh as well as a successful one.
                assertEquals(GONE, shown(id, R.id.iv_refresh_widget_animation));
            }
            assertEquals("20°C", text(id, R.id.tv_temperature));
            // An updatedTime within ten seconds shows the stored data came from this fetch, not
            // the fixture.
            assertTrue(System.currentTimeMillis() - ApplicationModules.getWeatherData(ctx, "Paris").getUpdatedTime() < 10_000);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void offsetWindAndScreenOff() {
        var p = new WeatherWidgetProvider4x2() {
            // For a non-current address the offset comes from the weather entity, 9 h = 32,400,000
            // ms; a current address uses the default zone's offset.
            int off(boolean current) {
                Address a = new Address();
                a.isCurrentAddress = current;
                return getUtcOffset(a, new Gson().fromJson("{\"timezone\":\"Asia/Tokyo\",\"offset\":\"9\"}", WeatherEntity.class));
            }

            String wind(String unit) {
                set("WIND_SPEED_UNIT", unit);
                return formatWindSpeed(ctx, 10) + ",";
            }
        };
        TimeZone def = TimeZone.getDefault();
        TimeZone zone = TimeZone.getTimeZone("Europe/Paris");
        // A zone now in daylight time makes the expected current offset include the daylight hour.
        if (!zone.inDaylightTime(new Date())) {
            zone = TimeZone.getTimeZone("Australia/Sydney");
        }
        TimeZone.setDefault(zone);
        try {
            assertEquals(9 * 3600_000, p.off(false));
            assertEquals(zone.getOffset(System.currentTimeMillis()), p.off(true));
        } finally {
            TimeZone.setDefault(def);
        }
        // 10 is read as mph and each result rounded: 16.09 km/h gives 16, 4.47 m/s gives 4, 8.69
        // knot gives 9, 14.67 ft/s gives 15.
        assertEquals("16 km/h,4 m/s,9 knot,15 ft/s,10 mph,", p.wind("Kmh") + p.wind("Ms") + p.wind("Knot") + p.wind("Fts") + p.wind("Mph"));
        // With the screen off, a new widget gets no update, so its address text stays empty.
        shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertEquals("", text(widget(), R.id.tv_address));
    }
}
