/*
 * The color list is typed, so receivers read ColorItem values without casting, unlike the category
 * callbacks.
 */
package app.listener;

import java.util.ArrayList;

import model.ColorItem;

/**
 * Callback of ColorListTask. onStart runs before the request, onEnd on the main thread after
 * it, with the task result ("1" or "0"), the server's success code, its message and the
 * wallpaper colors that were parsed.
 */
public interface ColorListener {

    void onStart();

    void onEnd(String result, String successCode, String message, ArrayList<ColorItem> colors);
}
