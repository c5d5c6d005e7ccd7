/*
 * Static hook that activities call from attachBaseContext. wrap hands the context back unchanged,
 * so the configuration and locale supplied by the system stay in effect for the activity's
 * resources.
 */
package locale;

import android.content.Context;

/**
 * Applies the app's locale to an activity's base context in attachBaseContext, so that resources
 * loaded during onCreate already use it. The app has no language setting of its own (nothing in it
 * chooses a locale), so the locale applied is the device's, which the context's configuration
 * already carries.
 */
public class LocaleHelper {

    /**
     * Private constructor, so the class is only used through the static wrap.
     */
    private LocaleHelper() {
    }

    /**
     * Returns the context to attach in place of the given one. With no app locale to apply, the
     * device locale is kept: the context is returned with its current configuration.
     *
     * @param context The base context
     * @return The context to attach
     */
    public static Context wrap(Context context) {
        return context;
    }
}
