/*
 * The wallpaper list is untyped. WallpaperListFragment appends it as it is and treats an empty
 * list as the end of paging.
 */
package app.listener;

import java.util.ArrayList;

/**
 * Callback of WallpaperListTask. onStart runs before the request, onEnd on the main thread
 * after it, with the task result ("1" or "0"), a success code, a message, the wallpapers that
 * were parsed and the "num" value of the reply (-1 when there is none).
 */
public interface WallpaperListener {

    void onStart();

    void onEnd(String result, String successCode, String message, ArrayList wallpapers, int num);
}
