/*
 * Same shape as CategoryCallback: onStart, then onEnd with an untyped category list the receiver
 * must cast.
 */
package app.listener;

import java.util.ArrayList;

/**
 * Callback of CategoryListTask. onStart runs before the request, onEnd on the main thread
 * after it, with the task result ("1" or "0"), the server's success code, its message and the
 * categories that were parsed.
 */
public interface LoadListener {

    void onStart();

    void onEnd(String result, String successCode, String message, ArrayList categories);
}
