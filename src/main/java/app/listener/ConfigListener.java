/*
 * Only status strings arrive through this callback. No loaded values are passed to onEnd.
 */
package app.listener;

/**
 * Callback of AppDetailsTask. onStart runs before the request, onEnd on the main thread after
 * it, with the task result ("1" or "0"), the server's success code and its message.
 */
public interface ConfigListener {

    void onStart();

    void onEnd(String result, String successCode, String message);
}
