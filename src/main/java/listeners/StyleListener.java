package listeners;

/**
 * Listener object MyApplication hands to tracking.EventTracker.setListener. It carries no
 * state and no callbacks of its own.
 */
public class StyleListener {
}
