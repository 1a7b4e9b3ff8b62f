/*
 * Keeps one app-wide ListenerList of date and time format listeners and calls each in registration
 * order.
 */
package com.obnevel.weather.forecast.weather.notifier;

import com.obnevel.weather.forecast.weather.listener.datetime.DateTimeFormatListener;

/**
 * Tells every registered listener that the stored date or time format changed.
 */
public class DateTimeFormatNotifier {

    /**
     * Static, so a registered listener stays referenced until it is unregistered.
     */
    private static final ListenerList<DateTimeFormatListener> LISTENERS = new ListenerList<>();

    public static void register(DateTimeFormatListener listener) {
        LISTENERS.register(listener);
    }

    public static void unregister(DateTimeFormatListener listener) {
        LISTENERS.unregister(listener);
    }

    /**
     * Each listener runs synchronously on the caller's thread, one after another.
     */
    public static void notifyDateFormatChanged() {
        LISTENERS.notifyAll(DateTimeFormatListener::onDateFormatChanged);
    }

    public static void notifyTimeFormatChanged() {
        LISTENERS.notifyAll(DateTimeFormatListener::onTimeFormatChanged);
    }
}
