/*
 * Keeps one app-wide list of temperature unit listeners, each held once, and calls them in
 * registration order.
 */
package com.obnevel.weather.forecast.weather.notifier;

import com.obnevel.weather.forecast.weather.listener.temperature.TemperatureUnitListener;

/**
 * Tells every registered listener that the stored Temperature unit changed.
 */
public class TemperatureUnitNotifier {

    /**
     * Static, so a registered listener stays referenced until unregistered.
     */
    private static final ListenerList<TemperatureUnitListener> LISTENERS = new ListenerList<>();

    public static void register(TemperatureUnitListener listener) {
        LISTENERS.register(listener);
    }

    public static void unregister(TemperatureUnitListener listener) {
        LISTENERS.unregister(listener);
    }

    /**
     * Calls each listener synchronously on the caller's thread.
     */
    public static void notifyChanged() {
        LISTENERS.notifyAll(TemperatureUnitListener::onTemperatureUnitChanged);
    }
}
