/*
 * Keeps one app-wide list of pressure unit listeners, each held once, and calls them in
 * registration order.
 */
package com.obnevel.weather.forecast.weather.notifier;

import com.obnevel.weather.forecast.weather.listener.pressure.PressureUnitListener;

/**
 * Tells every registered listener that the stored Pressure unit changed.
 */
public class PressureUnitNotifier {

    /**
     * Static, so a registered listener stays referenced until unregistered.
     */
    private static final ListenerList<PressureUnitListener> LISTENERS = new ListenerList<>();

    public static void register(PressureUnitListener listener) {
        LISTENERS.register(listener);
    }

    public static void unregister(PressureUnitListener listener) {
        LISTENERS.unregister(listener);
    }

    /**
     * Calls each listener synchronously on the caller's thread.
     */
    public static void notifyChanged() {
        LISTENERS.notifyAll(PressureUnitListener::onPressureUnitChanged);
    }
}
