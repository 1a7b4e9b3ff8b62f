/*
 * Keeps one app-wide list of wind speed unit listeners, each held once, and calls them in
 * registration order.
 */
package com.obnevel.weather.forecast.weather.notifier;

import com.obnevel.weather.forecast.weather.listener.windspeed.WindSpeedUnitListener;

/**
 * Tells every registered listener that the stored WindSpeed unit changed.
 */
public class WindSpeedUnitNotifier {

    /**
     * Static, so a registered listener stays referenced until unregistered.
     */
    private static final ListenerList<WindSpeedUnitListener> LISTENERS = new ListenerList<>();

    public static void register(WindSpeedUnitListener listener) {
        LISTENERS.register(listener);
    }

    public static void unregister(WindSpeedUnitListener listener) {
        LISTENERS.unregister(listener);
    }

    /**
     * Calls each listener synchronously on the caller's thread.
     */
    public static void notifyChanged() {
        LISTENERS.notifyAll(WindSpeedUnitListener::onWindSpeedUnitChanged);
    }
}
