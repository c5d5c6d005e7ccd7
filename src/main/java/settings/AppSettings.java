/*
 * Wrapper around one SharedPreferences file held in a static field. The first constructor call or
 * the first static access opens the file from the application context, and every instance and
 * static method then reuses it. Reads fall back to fixed defaults when a key is absent. Every
 * write goes through apply, which updates memory at once and writes to disk in the background.
 * isListLoaded reads AppConfig.ringtoneList rather than the file.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import ava.ringtone.kpop.MyApplication;

import config.AppConfig;

/**
 * The app's one preferences store, kept in the default preferences file of the package. The
 * constructor binds it to the application context; the static members work without it too, as
 * long as MyApplication.onCreate has started (they fall back to its instance). An instance only
 * gives access to the same shared values.
 */
public class AppSettings {

    private static final String KEY_LOG_ENABLED = "log_enabled";
    private static final String KEY_VERBOSE_LOG = "verbose_log";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_IN_APP_REVIEW_TOKEN = "in_app_review_token";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_WALL_TYPE = "wall_type";

    /**
     * Set once by init and never reset.
     */
    private static SharedPreferences preferences;

    public AppSettings(Context context) {
        init(context);
    }

    /**
     * Synchronized, so threads racing on first use open the file only once; the null check makes
     * later calls do nothing.
     */
    private static synchronized void init(Context context) {
        if (preferences == null) {
            Context appContext = context.getApplicationContext();
            // Same file as PreferenceManager.getDefaultSharedPreferences, so a settings screen
            // built on it reads and writes these values.
            preferences = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences preferences() {
        // Unlocked check; init checks the field again under its lock.
        if (preferences == null) {
            init(MyApplication.getInstance());
        }
        return preferences;
    }

    /**
     * True once AppConfig.ringtoneList holds the songs; it lives only in memory, so it is empty
     * again at every process start.
     */
    public boolean isListLoaded() {
        return !AppConfig.ringtoneList.isEmpty();
    }

    /**
     * Passed to ImageLoader.setEnabled at startup, so false stops images from loading. On by
     * default.
     */
    public static boolean isLogEnabled() {
        return preferences().getBoolean(KEY_LOG_ENABLED, true);
    }

    public static void setLogEnabled(boolean enabled) {
        preferences().edit().putBoolean(KEY_LOG_ENABLED, enabled).apply();
    }

    /**
     * Shows Picasso's debug indicators, and only in a debug build. Off by default.
     */
    public static boolean isVerboseLog() {
        return preferences().getBoolean(KEY_VERBOSE_LOG, false);
    }

    public static void setVerboseLog(boolean enabled) {
        preferences().edit().putBoolean(KEY_VERBOSE_LOG, enabled).apply();
    }

    /**
     * Whether push messages are shown. On by default.
     */
    public static boolean isPushEnabled() {
        return preferences().getBoolean(KEY_PUSH_ENABLED, true);
    }

    public static void setPushEnabled(boolean enabled) {
        preferences().edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
    }

    /**
     * @return the stored string, or "" when there is none.
     */
    public static String getString(String key) {
        // A missing key and one stored as "" read the same.
        return preferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply returns before the write reaches disk, but a read straight after already sees the
        // new value in memory.
        preferences().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Starts at 1 and never returns less, because callers divide by it.
     */
    public static int getInAppReviewToken() {
        // Example: a stored 0 or -3 reads as 1, and a stored 5 reads as 5. The clamp only applies
        // on read, so setInAppReviewToken can still store values below 1.
        return Math.max(1, preferences().getInt(KEY_IN_APP_REVIEW_TOKEN, 1));
    }

    public static void setInAppReviewToken(int token) {
        preferences().edit().putInt(KEY_IN_APP_REVIEW_TOKEN, token).apply();
    }

    /**
     * The count that decides when a review is asked for: the launch count.
     */
    public static int getReviewCount() {
        return getLaunchCount();
    }

    /**
     * Online starts counted by SplashActivity: 0 on the first launch, one more on each later one.
     */
    public static int getLaunchCount() {
        // 0 while the key has never been stored.
        return preferences().getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(int count) {
        preferences().edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    /**
     * True until setFirstLaunch(false) is stored.
     */
    public boolean isFirstLaunch() {
        return preferences().getBoolean(KEY_FIRST_LAUNCH, true);
    }

    /**
     * An instance method, though it only touches the shared static preferences.
     */
    public void setFirstLaunch(boolean firstLaunch) {
        preferences().edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    /**
     * The wallpaper orientation filter ("Portrait", "Landscape", "Square" or "" for all), as last
     * stored by setWallTempType.
     */
    public String getWallType() {
        // A missing key gives "", the all-orientations value.
        return preferences().getString(KEY_WALL_TYPE, "");
    }

    /**
     * Writes the same key that getWallType reads.
     */
    public void setWallTempType(String wallType) {
        preferences().edit().putString(KEY_WALL_TYPE, wallType).apply();
    }
}
