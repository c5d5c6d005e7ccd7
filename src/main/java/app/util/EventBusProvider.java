/*
 * Static access to the process-wide default EventBus, so all posters and subscribers share one
 * instance.
 */
package app.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Gives the app's one event bus.
 */
public final class EventBusProvider {

    private EventBusProvider() {
    }

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
