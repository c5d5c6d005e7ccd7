/*
 * Keeps the application context of whatever Context it is given, for as long as the helper lives.
 */
package util;

import android.content.Context;

/**
 * Ad helper bound to the application context. MyApplication creates it only when AppConfig.adKey
 * is set, and WallPaperDetailsActivity creates one too; neither calls anything on it.
 */
public class AdHelper {

    /**
     * Final, so the helper stays bound to the one context taken at construction.
     */
    private final Context context;

    public AdHelper(Context context) {
        // The application context, so a helper made from an Activity does not keep it alive.
        this.context = context.getApplicationContext();
    }
}
