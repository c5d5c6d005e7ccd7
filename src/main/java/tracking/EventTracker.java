/*
 * Records tracking settings through chained setters that each return the same instance, plus a
 * started flag. Callers get an instance from create(), chain setListener, setEnabled and setDebug,
 * then call start(). The order matters because start() reads enabled only at the moment it is
 * called.
 */
package tracking;

import listeners.StyleListener;

/**
 * Builder-style switch for event tracking. It records its settings; {@link #start()} does nothing
 * unless tracking is enabled. MyApplication starts it disabled.
 */
public class EventTracker {
    private StyleListener listener;
    /**
     * Defaults to true, so a tracker from create() starts unless setEnabled(false) was called
     * first.
     */
    private boolean enabled = true;
    private boolean debug;
    private boolean started;

    private EventTracker() {
    }

    /**
     * @return A new tracker, enabled and not in debug mode until set otherwise
     */
    public static EventTracker create() {
        return new EventTracker();
    }

    public EventTracker setListener(StyleListener listener) {
        this.listener = listener;
        return this;
    }

    public EventTracker setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public EventTracker setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Marks the tracker started with the recorded settings. A disabled tracker is not started.
     */
    public void start() {
        // A later setEnabled(true) does not start a tracker on its own; start() must be called
        // again.
        if (!enabled) {
            return;
        }
        started = true;
    }
}
