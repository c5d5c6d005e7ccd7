/*
 * Implementers get onStart first and then onEnd. The category list is untyped, so the receiver
 * must cast its elements.
 */
package app.listener;

import java.util.ArrayList;

/**
 * Callback of BellCategoryTask. onStart runs before the request, onEnd on the main thread
 * after it, with the task result ("1" or "0"), a success code, a message and the categories
 * that were parsed.
 */
public interface CategoryCallback {

    void onStart();

    void onEnd(String result, String successCode, String message, ArrayList categories);
}
