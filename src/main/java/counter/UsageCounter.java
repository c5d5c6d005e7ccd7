/*
 * Gives other code a static read of the launch count; it only reads from AppSettings and never
 * changes the count.
 */
package counter;

import settings.AppSettings;

/**
 * Read side of the launch counter that SplashActivity keeps in AppSettings.
 */
public class UsageCounter {

    /**
     * @return the stored launch count (0 on the first launch, one more on each later online
     * start).
     */
    public static int getCount() {
        return AppSettings.getLaunchCount();
    }
}
