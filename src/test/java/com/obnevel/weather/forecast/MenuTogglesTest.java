/*
 * Exercises the menu's toggles against Robolectric's shadow settings, alarm and notification
 * services: lock screen, daily and ongoing notifications, daily news, dark widget background and
 * restoring toggle state at start. start seeds one address, Paris, with a stored weather entry at
 * temperature 68, reloads cached settings and launches the activity. Tests then tap toggles and
 * read back stored keys, started or stopped services, dialogs, toasts, alarms and notifications.
 * The test object itself subscribes to EventBus through on when it needs the event a tap posts.
 */
package com.obnevel.weather.forecast;

import static com.afollestad.materialdialogs.DialogAction.*;
import static android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
import static com.obnevel.weather.forecast.R.id.*;
import static com.obnevel.weather.forecast.database.PreferenceHelper.*;
import static com.obnevel.weather.forecast.utils.NotificationHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.*;
import com.obnevel.weather.forecast.models.Event;
import com.obnevel.weather.forecast.news.WeatherNewsSettings;
import com.obnevel.weather.forecast.service.ServiceLockScreen;
import com.obnevel.weather.forecast.utils.ConfigUtils;
import com.obnevel.weather.forecast.widgets.provider.WeatherWidgetProvider4x2;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTogglesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private final AlarmManager am = app.getSystemService(AlarmManager.class);
    private MainActivity a;
    /**
     * Last event received by on; only set while this object is registered on the bus.
     */
    private Object got;

    @Subscribe
    public void on(Event e) {
        got = e;
    }

    private void start(boolean overlay) {
        // This overlay permission decides whether the lock-screen and news toggles first need the
        // settings round trip.
        ShadowSettings.setCanDrawOverlays(overlay);
        SharedPreference.setString(app, "KEY_ADDRESS_LIST", "[{\"formatted_address\":\"Paris\"}]");
        SharedPreference.setString(app, "KEY_WEATHER_Paris", "{\"timezone\":\"Europe/Paris\",\"offset\":\"1\","
                + "\"currently\":{\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":68}}");
        ConfigUtils.reloadSettings(app);
        a = Robolectric.setupActivity(MainActivity.class);
    }

    private ToggleButton t(int id) {
        return a.findViewById(id);
    }

    /**
     * Looks the toggle up again after the looper ran, so callers see its state after the handler's
     * work.
     */
    private ToggleButton click(int id) {
        t(id).performClick();
        idle();
        return t(id);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void press(DialogAction button) {
        dialog().getActionButton(button).performClick();
        idle();
    }

    private String key(String k) {
        return getStringKey(k, app);
    }

    /**
     * Turning the lock screen on stores the key, starts ServiceLockScreen and shows a confirmation
     * toast.
     */
    private void assertLockStarted() {
        assertEquals("true", key("KEY_LOCK_SCREEN"));
        assertEquals(ServiceLockScreen.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.msg_lock_screen_on), ShadowToast.getTextOfLatestToast());
    }

    // The device is unlocked while the lock screen service runs.
    private void unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
    }

    @Test
    public void lockScreenOnThenKeepThenTurnOff() {
        start(true);
        // The first tap turns the lock on with no dialog; later taps ask to confirm, where
        // NEGATIVE keeps it on and POSITIVE turns it off and stops the service.
        ToggleButton lock = click(tg_lock_screen);
        assertLockStarted();
        click(tg_lock_screen);
        press(NEGATIVE);
        assertTrue(lock.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        click(tg_lock_screen);
        press(POSITIVE);
        assertFalse(lock.isChecked());
        assertEquals("false", key("KEY_LOCK_SCREEN"));
        assertEquals(ServiceLockScreen.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lockScreenWithoutOverlayFollowsResult1102() {
        start(false);
        ToggleButton lock = click(tg_lock_screen);
        // Without overlay permission the tap opens the overlay settings screen for result 1102.
        var r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1102, r.requestCode);
        assertEquals(ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
        // Result code 0 (RESULT_CANCELED) leaves the toggle off and toasts the denial, with no
        // dialog.
        shadowOf(a).receiveResult(r.intent, 0, null);
        assertFalse(lock.isChecked());
        assertEquals(app.getString(R.string.lbl_alert_overlay_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        click(tg_lock_screen);
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission now granted, -1 (RESULT_OK) turns the lock on as a direct tap would.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, null);
        assertTrue(lock.isChecked());
        assertLockStarted();
    }

    @Test
    public void unlockBroadcastSyncsToggles() {
        start(true);
        // While the created service runs, each unlock sets the toggles from the stored keys.
        var service = Robolectric.buildService(ServiceLockScreen.class).create();
        saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
        unlock();
        assertTrue(t(tg_lock_screen).isChecked());
        assertTrue(t(tg_alarm).isChecked());
        // The sync only updates the toggles; it starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        unlock();
        // With the lock shown as on, a tap asks to confirm turning it off.
        click(tg_lock_screen);
        assertNotNull(dialog());
        // Once the service is destroyed, unlocks no longer sync, so the alarm toggle stays checked
        // though its key is now false.
        service.destroy();
        saveStringSPR("KEY_DAILY_NOTIFICATION", "false", app);
        unlock();
        assertTrue(t(tg_alarm).isChecked());
    }

    @Test
    public void dailyNotificationSchedulesAndPosts() {
        start(true);
        click(tg_alarm);
        assertEquals("true", key("KEY_DAILY_NOTIFICATION"));
        // The daily toggle schedules a repeating alarm with a one-day interval; firing it posts
        // the daily notification titled with the stored address.
        var al = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, al.interval);
        shadowOf(am).fireAlarm(al);
        idle();
        Notification n = shadowOf(nm).getNotification(DAILY_NOTIFICATION_ID);
        assertEquals("Paris", n.extras.getString(Notification.EXTRA_TITLE));
        click(tg_alarm);
        assertEquals("false", key("KEY_DAILY_NOTIFICATION"));
        // Turning it off leaves no alarm scheduled.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void withoutNotificationPermissionOnlyToast() {
        // With notifications disabled before start, the alarm toggle is not clickable and each tap
        // on either toggle only shows a toast asking to enable notifications.
        shadowOf(nm).setNotificationsEnabled(false);
        start(true);
        assertFalse(t(tg_alarm).isClickable());
        click(tg_alarm);
        click(tg_notifi_ongoing);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void ongoingNotificationShowsAndUpdates() {
        start(true);
        click(tg_notifi_ongoing);
        assertTrue(ConfigUtils.isNotificationSetUp(app));
        assertEquals("true", key("KEY_NOTIFICATION_ONGOING"));
        Notification n = shadowOf(nm).getNotification(ONGOING_NOTIFICATION_ID);
        // The stored 68 is Fahrenheit: in Celsius it reads 20°, as (68 − 32) × 5 / 9 = 20.
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("20° Clear"));
        saveBooleanSPR("KEY_FAHRENHEIT_TEMPERATURE", true, app);
        ConfigUtils.reloadSettings(app);
        updateNotification(app);
        n = shadowOf(nm).getNotification(ONGOING_NOTIFICATION_ID);
        // Celsius is restored right after the update, before the assertion below can fail.
        saveBooleanSPR("KEY_FAHRENHEIT_TEMPERATURE", false, app);
        ConfigUtils.reloadSettings(app);
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("68° Clear"));
        click(tg_notifi_ongoing);
        assertEquals("false", key("KEY_NOTIFICATION_ONGOING"));
        // Turning it off cancels the ongoing notification.
        assertNull(shadowOf(nm).getNotification(ONGOING_NOTIFICATION_ID));
    }

    @Test
    public void dailyNewsAsksForOverlayAndConfirmsOff() {
        start(false);
        // Without overlay permission the news toggle enables the setting and then asks; POSITIVE
        // opens the overlay settings screen.
        ToggleButton news = click(tg_daily_weather_news);
        assertTrue(WeatherNewsSettings.isEnabled(app));
        press(POSITIVE);
        assertEquals(ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        click(tg_daily_weather_news);
        assertTrue(news.isChecked());
        // For news, NEGATIVE on the confirmation is what turns it off, unlike the lock screen's
        // dialog.
        press(NEGATIVE);
        assertFalse(news.isChecked());
        assertFalse(WeatherNewsSettings.isEnabled(app));
    }

    @Test
    public void darkBackgroundPostsEventAndRedrawsWidgets() {
        start(true);
        AppWidgetManager wm = AppWidgetManager.getInstance(app);
        int id = shadowOf(wm).createWidget(WeatherWidgetProvider4x2.class, R.layout.widget_weather);
        // Registered only around the tap, so got holds the event that tap posted.
        EventBus.getDefault().register(this);
        click(tg_dark_background);
        EventBus.getDefault().unregister(this);
        assertEquals(Event.DARK_BACKGROUND_ENABLE, got);
        // The 4x2 widget is redrawn with the dark background drawable on its root layout.
        assertEquals(R.drawable.dark_widget_bg,
                shadowOf(shadowOf(wm).getViewFor(id).findViewById(rl_widget).getBackground()).getCreatedFromResId());
    }

    @Test
    public void startRestoresTogglesFromSettingsOrKeys() {
        // Pass one: KEY_SETTINGS with isLockScreen true checks only the lock toggle. Pass two:
        // with KEY_REMEMBER true the separate keys apply, so alarm and ongoing are checked and the
        // lock, whose key is unset, is not.
        saveStringSPR("KEY_SETTINGS", "{\"isLockScreen\":true}", app);
        boolean[] want = {false, false, true};
        for (int i = 0; i < 2; i++) {
            var c = Robolectric.buildActivity(MainActivity.class).create().start();
            a = c.get();
            assertEquals(want[0], t(tg_alarm).isChecked());
            assertEquals(want[1], t(tg_notifi_ongoing).isChecked());
            assertEquals(want[2], t(tg_lock_screen).isChecked());
            // Resuming shows the stored keys without running the toggles' handlers.
            c.resume();
            idle();
            assertNull(dialog());
            saveStringSPR("KEY_REMEMBER", "true", app);
            saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
            saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
            want = new boolean[] {true, true, false};
        }
    }
}
