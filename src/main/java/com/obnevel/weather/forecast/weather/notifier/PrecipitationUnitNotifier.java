/*
 * Keeps one app-wide list of precipitation unit listeners, each held once, and calls them in
 * registration order.
 */
package com.obnevel.weather.forecast.weather.notifier;

import com.obnevel.weather.forecast.weather.listener.precipitation.PrecipitationUnitListener;

/**
 * Tells every registered listener that the stored Precipitation unit changed.
 */
public class PrecipitationUnitNotifier {

    /**
     * Static, so a registered listener stays referenced until unregistered.
     */
    private static final ListenerList<PrecipitationUnitListener> LISTENERS = new ListenerList<>();

    public static void register(PrecipitationUnitListener listener) {
        LISTENERS.register(listener);
    }

    public static void unregister(PrecipitationUnitListener listener) {
        LISTENERS.unregister(listener);
    }

    /**
     * Calls each listener synchronously on the caller's thread.
     */
    public static void notifyChanged() {
        LISTENERS.notifyAll(PrecipitationUnitListener::onPrecipitationUnitChanged);
    }
}
