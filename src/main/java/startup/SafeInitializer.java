/*
 * Static start-up hook that does no work: initialize takes the Application and returns at once, so
 * calling it any number of times, in any order, has no effect. The private constructor prevents
 * instances.
 */
package startup;

import android.app.Application;

/**
 * Second start-up hook of MyApplication, run after util.AppInitializer. Every library the app uses
 * is already set up elsewhere (Mobile Ads, the image loaders, fonts and the database in
 * MyApplication, Fresco in AppInitializer, IronSource in SplashActivity; WorkManager initializes
 * on demand from MyApplication's configuration and EventBus needs no set-up), so nothing is left
 * for this hook to do.
 */
public class SafeInitializer {

    private SafeInitializer() {
    }

    /**
     * Has nothing to initialize; see the class comment.
     *
     * @param application The application
     */
    public static void initialize(Application application) {
    }
}
