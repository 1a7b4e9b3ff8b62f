/*
 * Holds listeners without duplicates and calls each in registration order.
 */
package com.obnevel.weather.forecast.weather.notifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The registered listeners of one notifier; each is held once.
 */
class ListenerList<L> {

    /**
     * Copy-on-write, so notifyAll walks a snapshot and a listener may unregister itself during a
     * call.
     */
    private final List<L> listeners = new CopyOnWriteArrayList<>();

    void register(L listener) {
        // Compared with equals, so a repeated register is ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void unregister(L listener) {
        listeners.remove(listener);
    }

    void notifyAll(Consumer<L> call) {
        for (L listener : listeners) {
            call.accept(listener);
        }
    }
}
