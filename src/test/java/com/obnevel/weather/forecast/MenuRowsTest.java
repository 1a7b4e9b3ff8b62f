/*
 * Drives the navigation menu of the main activity: section rows, outside links, the widgets and
 * auto-start rows, the unit settings dialog, the language picker and the country lookup behind it.
 * Taps go through find, which searches the "dialog" fragment's view when one is attached and the
 * window otherwise. After each tap the main looper runs so posted work finishes before an
 * assertion. Stored units and label texts are joined into strings so a whole state is compared at
 * once. Each start call replaces field a, and the helpers act on that latest activity.
 */
package com.obnevel.weather.forecast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.obnevel.weather.forecast.database.PreferenceHelper;
import com.obnevel.weather.forecast.fragments.*;
import com.obnevel.weather.forecast.models.Event;
import com.obnevel.weather.forecast.network.IpCountryClient;
import com.obnevel.weather.forecast.utils.*;
import com.obnevel.weather.forecast.weather.notifier.TemperatureUnitNotifier;
import com.obnevel.weather.forecast.widget_guide.AppWidgetsGuideActivity;
import com.sun.net.httpserver.HttpServer;
import com.utility.*;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MenuRowsTest {
    private MainActivity a;

    /**
     * Records one letter per unit callback in call order, so a test can assert which notifications
     * arrived and in what sequence.
     */
    public static class Probe extends WeatherFragment {
        String heard = "";
        @Override public void onTemperatureUnitChanged() { heard += 'T'; }
        @Override public void onTimeFormatChanged() { heard += 'H'; }
        @Override public void onDateFormatChanged() { heard += 'D'; }
        @Override public void onWindSpeedUnitChanged() { heard += 'W'; }
        @Override public void onPressureUnitChanged() { heard += 'P'; }
        @Override public void onPrecipitationUnitChanged() { heard += 'R'; }
    }

    private NavigationMenuRadar start() {
        a = Robolectric.setupActivity(MainActivity.class);
        return (NavigationMenuRadar) a.getSupportFragmentManager().findFragmentByTag("menu");
    }

    /**
     * Advances the main looper clock by ms and runs the tasks due in that time; idle(0) runs only
     * what is already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Searching the dialog fragment first lets ids inside the open unit dialog resolve there; with
     * no dialog the whole window is searched.
     */
    private View find(int id) {
        Fragment d = a.getSupportFragmentManager().findFragmentByTag("dialog");
        return (d == null ? a.getWindow().getDecorView() : d.getView()).findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        idle(0);
    }

    private String texts(int... ids) {
        String s = "";
        // Each label gets a trailing "|", so three labels give "a|b|c|".
        for (int id : ids) s += ((TextView) find(id)).getText() + "|";
        return s;
    }

    private String prefs() {
        String s = "";
        // The order is temperature, 12h time, date, wind, pressure, precipitation; the expected
        // strings in the tests follow it.
        for (String k : ("KEY_FAHRENHEIT_TEMPERATURE KEY_FORMAT_TIME_12H DATE_FORMAT WIND_SPEED_UNIT"
                + " PRESSURE_UNIT PRECIPITATION_UNIT").split(" ")) {
            s += PreferenceHelper.getStringKey(k, a) + "|";
        }
        return s;
    }

    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    private int posted() {
        return shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    // Ongoing notification on; ConfigUtils caches °F and 12h.
    private void openUnits() {
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, a);
        ConfigUtils.reloadSettings(a);
        click(R.id.ll_unit_settings);
        // The extra 500 ms lets delayed work posted while opening run before the test reads the
        // dialog.
        idle(500);
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    // A tap on a row, then Done where the dialog has one.
    private void pick(MaterialDialog d, int item) {
        d.getRecyclerView().findViewHolderForAdapterPosition(item).itemView.performClick();
        // The tap may already have closed the dialog, so Done is pressed only if it is still
        // showing.
        if (d.isShowing()) d.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);
    }

    /**
     * Opens a row, checks the preselected index matches the stored unit, then picks item;
     * rl_distance_format with checked 2 and item 3 moves wind from m/s to knot.
     */
    private void picker(int row, int checked, int item) {
        click(row);
        assertEquals(checked, dialog().getSelectedIndex());
        pick(dialog(), item);
    }

    // The country lookup runs on RxJava's io thread and answers on the main looper.
    private MaterialDialog languages() throws Exception {
        Dialog old = ShadowDialog.getLatestDialog();
        click(R.id.ll_languages_settings);
        // Polls at most 500 times at 10 ms, about five seconds, until a dialog other than the
        // previous one appears.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == old; i++) {
            Thread.sleep(10);
            idle(0);
        }
        return dialog();
    }

    private String suggested() throws Exception {
        MaterialDialog d = languages();
        d.dismiss();
        // The language matched to the detected country sits third, after Auto and English; a "fr"
        // SIM puts Français there.
        return d.getItems().get(2).toString();
    }

    @Test
    public void sectionRowsReachTheListener() {
        List<Object> got = new ArrayList<>();
        start().setSectionListener(got::add);
        for (int id : new int[] {R.id.llHome, R.id.llLocation, R.id.llWeatherRadar, R.id.llRate}) click(id);
        // The rate row reaches the listener with null, since it carries no section.
        assertEquals("[HOME, MANAGER_LOCATION, WEATHER_FORECAST, null]", got.toString());
    }

    @Test
    public void outsideLinksStartIntents() {
        start();
        String id = "details?id=" + a.getPackageName(), got = "";
        for (int r : new int[] {R.id.llRate, R.id.ll_get_full_version, R.id.llMoreApp, R.id.ll_report_problem}) {
            click(r);
            got += next().getDataString() + " ";
        }
        // Rate and full-version open the same details URI, more apps runs a store search and
        // report problem opens a bare mailto:.
        assertEquals("market://" + id + " market://" + id + " market://search?q=Weather%20Forecast mailto: ", got);
        click(R.id.llShare);
        // The share row starts a chooser, so the shared intent sits in its EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(id));
        assertEquals(View.VISIBLE, find(R.id.rl_get_full_version).getVisibility());
        // The flag is static, so finally resets it to keep other tests on the free layout.
        AppConfig.isFullVersion = true;
        try {
            start();
            assertEquals(View.GONE, find(R.id.rl_get_full_version).getVisibility());
        } finally {
            AppConfig.isFullVersion = false;
        }
    }

    @Test
    public void widgetsRowAndAutoStart() {
        start();
        click(R.id.ll_weather_widgets);
        Intent guide = next();
        assertEquals(".widget_guide.AppWidgetsGuideActivity", guide.getComponent().getShortClassName());
        TextView text = Robolectric.buildActivity(AppWidgetsGuideActivity.class, guide).setup().get().findViewById(R.id.tv_widgets_guide);
        assertEquals(a.getString(R.string.lbl_widgets_guide), text.getText().toString());
        click(R.id.iv_auto_start_description);
        assertEquals(a.getString(R.string.lbl_enable_auto_start_content), dialog().getContentView().getText().toString());
        // Posting the event makes the menu recheck the manufacturer; the row shows only for a
        // matching one.
        EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        assertEquals(View.GONE, find(R.id.rl_auto_start_manager).getVisibility());
        ShadowBuild.setManufacturer("Xiaomi");
        EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        assertEquals(View.VISIBLE, find(R.id.rl_auto_start_manager).getVisibility());
        click(R.id.ll_auto_start_manager);
        // The matching manufacturer's tap opens that vendor's package; another manufacturer gets
        // an intent with this app's package: URI.
        assertEquals("com.miui.securitycenter", next().getComponent().getPackageName());
        ShadowBuild.setManufacturer("Google");
        click(R.id.ll_auto_start_manager);
        assertEquals("package:" + a.getPackageName(), next().getDataString());
    }

    @Test
    public void unitDialogShowsStoredUnitsAndPickers() {
        start();
        // Four unit keys are set before opening so the dialog must show stored values; time is
        // left unset and shows 24h.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", a);
        for (String kv : "DATE_FORMAT=dd.MM.yyyy WIND_SPEED_UNIT=Ms PRESSURE_UNIT=inHg PRECIPITATION_UNIT=in".split(" ")) {
            SharedPreference.setString(a, kv.split("=")[0], kv.split("=")[1]);
        }
        openUnits();
        int[] labels = {R.id.tg_temperature, R.id.tg_time_format, R.id.tv_date_format,
                R.id.tv_distance_format, R.id.tv_pressure_format, R.id.tv_precipitation_format};
        assertEquals("°F|24h|" + UtilsLib.getDateTime(System.currentTimeMillis(), "dd.MM.yyyy")
                + "|m/s|inHg|in|", texts(labels));
        // Date moves from stored index 4 to 0 (System), pressure from 1 to 2 (hPa), precipitation
        // from 1 to 0 (mm).
        picker(R.id.rl_date_format, 4, 0);
        picker(R.id.rl_distance_format, 2, 3);
        picker(R.id.rl_pressure_format, 1, 2);
        picker(R.id.rl_precipitation_format, 1, 0);
        assertEquals("°F|24h|System|knot|hPa|mm|", texts(labels));
        click(R.id.btn_done);
        // Done writes the picks back; System is saved as SYSTEM_DATE_FORMAT and knot as Knot.
        assertEquals("true|false|SYSTEM_DATE_FORMAT|Knot|hPa|mm|", prefs());
        assertEquals(0, posted()); // °F and 12h unchanged
    }

    @Test
    public void doneSavesNotifiesAndCloses() {
        start();
        Probe p = new Probe();
        a.getSupportFragmentManager().beginTransaction().add(p, "p").commitNow();
        TemperatureUnitNotifier.register(p); // a listener is held once
        openUnits();
        assertEquals("System|", texts(R.id.tv_date_format));
        click(R.id.tg_temperature);
        // Date moves from index 0 (System) to 2, saved as MM/dd/yyyy.
        picker(R.id.rl_date_format, 0, 2);
        click(R.id.btn_done);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("true|false|MM/dd/yyyy|Kmh|mbar|mm|", prefs());
        // All six callbacks fired though only temperature and date changed.
        assertEquals("THDWPR", p.heard);
        // The °F switch posts the ongoing notification that openUnits turned on.
        assertEquals(1, posted());
        a.getSupportFragmentManager().beginTransaction().remove(p).commitNow(); // unregisters
        openUnits();
        click(R.id.btn_done);
        assertEquals("THDWPR", p.heard);
    }

    @Test
    public void languagePickRestartsTheApp() throws Exception {
        start();
        // A "fr" SIM adds Français as the suggested item at index 2, so the list holds it twice.
        shadowOf(a.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        MaterialDialog d = languages();
        assertEquals("[Auto, English, Français, Deutsch, Español, Français, Italiano, Português (Brasil), Tiếng Việt,"
                + " Русский, 日本語]", d.getItems().toString());
        pick(d, 2);
        assertEquals("fr", ContextHelper.getLanguage(a));
        // Picking a language saves it and shows a restart message; 3 s of looper time later the
        // app relaunches itself.
        assertEquals(a.getString(R.string.msg_restart_to_change_config), dialog().getContentView().getText().toString());
        idle(3000);
        assertEquals(0, posted()); // ongoing toggle off
        Intent i = next();
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both task flags are set, whatever other flags the intent carries.
        assertEquals(task, i.getFlags() & task);
        assertEquals("fr", Robolectric.buildActivity(MainActivity.class, i).setup().get()
                .getResources().getConfiguration().getLocales().get(0).getLanguage());
        ((ToggleButton) find(R.id.tg_notifi_ongoing)).setChecked(true);
        // Cancelling first means the count below reflects only what the restart posts with the
        // ongoing toggle checked.
        a.getSystemService(NotificationManager.class).cancelAll();
        pick(languages(), 0);
        assertEquals("auto", ContextHelper.getLanguage(a));
        idle(3000);
        assertEquals(1, posted());
    }

    @Test
    public void countryFromSimNetworkOrCache() throws Exception {
        start();
        ShadowTelephonyManager tm = shadowOf(a.getSystemService(TelephonyManager.class));
        // Country sources in order: the SIM; with an empty SIM and a GSM phone, the network
        // country; with a CDMA phone, the country cached from the IP lookup.
        tm.setSimCountryIso("br");
        assertEquals("Português (Brasil)", suggested());
        tm.setSimCountryIso("");
        tm.setNetworkCountryIso("de");
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("Deutsch", suggested());
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        SharedPreference.setString(a, "KEY_COUNTRY_CODE_BY_IP", "es");
        assertEquals("Español", suggested());
        // A country with no matching language maps to English.
        assertEquals("en", ConfigUtils.getLanguageByCountry(a, "zz"));
    }

    @Test
    public void ipCountryClientFetch() throws Exception {
        // Port 0 lets the system choose a free local port, read back for the base URL.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/gcc", x -> {
            x.sendResponseHeaders(200, 4);
            // The 4-byte body " FR\n" comes back from fetch trimmed to "FR".
            x.getResponseBody().write(" FR\n".getBytes());
            x.close();
        });
        s.start();
        String base = "http://127.0.0.1:" + s.getAddress().getPort();
        assertEquals("FR", new IpCountryClient().fetch(base + "/gcc"));
        try {
            // An unregistered path makes the server answer 404, which fetch raises as an exception
            // with message "HTTP 404".
            new IpCountryClient().fetch(base + "/x");
            fail();
        } catch (Exception e) {
            assertEquals("HTTP 404", e.getMessage());
        }
        s.stop(0);
    }
}
