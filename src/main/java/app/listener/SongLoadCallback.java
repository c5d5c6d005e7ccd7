/*
 * The ringtone list is typed, so receivers read Ringtone items without casting, unlike the untyped
 * category callbacks.
 */
package app.listener;

import java.util.ArrayList;

import model.Ringtone;

/**
 * Callback of RingtoneListTask. onStart runs before the request, onEnd on the main thread
 * after it, with the task result ("1" or "0"), the server's success code, its message and the
 * ringtones that were parsed.
 */
public interface SongLoadCallback {

    void onStart();

    void onEnd(String result, String successCode, String message, ArrayList<Ringtone> ringtones);
}
