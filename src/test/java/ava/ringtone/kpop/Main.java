/*
 * Shared helpers that run the app under Robolectric as a device would. They start the test API
 * server and point AppConfig at it, fake Wi-Fi or no network, start activities from intents,
 * answer permission requests, and pump the main looper either by looper time (run) or until a
 * condition holds (await, runUntil). Higher helpers combine these into app starts (startApp,
 * startWallpapers, home, pastSplash), row access, downloads and service starts. Because tests
 * share one JVM, clearConfig and newInstall reset static app state and must run before the app is
 * launched; the static fields answered, service and startId carry state across calls and tests.
 */
package ava.ringtone.kpop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import config.AppConfig;

/**
 * Test helpers that run the app as Android would under Robolectric: the API stand-in, the
 * network state, the launcher activity from the manifest, the user's answer to a permission
 * request, and the main looper until the app settles.
 */
public final class Main {

    private Main() {
    }

    /** Starts the API stand-in on a free loopback port and points the app at it. */
    public static ApiServer startServer() {
        ApiServer server = ApiServer.start();
        // A static field, so every later request of the app, in any test, goes to this server
        // until the next call.
        AppConfig.apiUrl = server.url();
        return server;
    }

    /** Wi-Fi connected, or no network at all. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            // Wi-Fi capabilities on the current active network, so a transport check finds the
            // device online.
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        } else {
            // Network info, default-network state and capabilities are all cleared, so whichever
            // of them a check reads, it finds no network.
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).setDefaultNetworkActive(false);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), null);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates and resumes the manifest's launcher activity, as the home screen would. */
    public static Activity launch() {
        // Null when the manifest declares no launcher activity; start would then throw
        // NullPointerException.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launcher);
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component; setup runs the activity through create,
            // start, post-create, resume and visible.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that can't be loaded becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * The last request answered; Robolectric keeps returning the same last request object, so this
     * stops one request being answered on every poll.
     */
    private static Object answered;

    /** Answers the activity's last permission request the way the user taps "Allow". */
    public static boolean grantRequestedPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Returns false when there is no new request, so polling loops can call it on each pass.
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        // The request opened the system's permission screen; the answer closes it.
        Intent dialog = shadowOf(activity).peekNextStartedActivity();
        if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        // The grant is made at app level first, so a permission check agrees with the result the
        // activity is then handed.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Delivered straight to the activity with every entry PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Runs the main looper, clock included, for the given time while background work goes on. */
    public static void run(long millis) {
        // Works in 50 ms steps: each idles the looper over 50 ms of its clock, then sleeps 10 ms
        // of real time so background threads such as network calls can post results. run(1000)
        // takes 20 steps; a value not a multiple of 50 rounds up, so run(120) runs 150 ms.
        for (long spent = 0; spent < millis; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(BooleanSupplier condition) {
        // The 15 s limit is wall time; idle only runs tasks already due and never advances the
        // looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // One more idle runs whatever the change that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next of the app's own activities that it asked to start, started; null when there is
     * none. Intents for other apps (store, browser, share) are printed and passed over.
     */
    public static Activity next(Activity from) {
        // Started intents are consumed in order; those with no component are printed and dropped,
        // so a later call won't see them.
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null) {
                // Only the first own intent is started; later ones stay queued for the next call.
                return start(intent);
            }
            System.out.println("-> other app: " + intent);
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set rather than losing it.
            Thread.currentThread().interrupt();
        }
    }

    // ---- app start (issue 6) ----

    /** Runs the launcher activity, answering "Allow", until it opens the next screen; returns that screen. */
    public static Activity startApp() {
        Activity splash = launch();
        // Ends as soon as a permission request has been answered or the splash has asked for
        // another screen.
        await(() -> grantRequestedPermissions(splash) | shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash);
    }

    // ---- wallpaper screens ----

    /**
     * Starts the app as a new user whose config opens wallpapers (app_details use_solution 2),
     * answering "Allow", and returns the wallpaper home once its popular list has loaded.
     */
    public static ava.ringtone.kpop.activity.WallpaerActivity startWallpapers(ApiServer server) {
        // Set before launch so the app_details the splash fetches selects wallpapers.
        server.setAppDetail("use_solution", "2");
        // A new install in a new process: no settings, and none of the lists the app fills, kept
        // from an earlier test.
        newInstall();
        clearConfig();
        Activity splash = launch();
        // Up to 60 passes of 250 ms, 15 s of looper time, answering any permission request each
        // pass; it stops early once the splash has started an own activity and the colour list is
        // filled, and otherwise goes on to next after the last pass.
        for (int i = 0; i < 60; i++) {
            run(250);
            grantRequestedPermissions(splash);
            // The colours come with their own request; the lists show their bar once they are in.
            Intent next = shadowOf(splash).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && !config.AppConfig.colorList.isEmpty()) {
                break;
            }
        }
        // The choice is made; later starts in the same test run see the default again.
        config.AppConfig.useRingtones = true;
        // next gives the first own activity the splash started, or null when it started none.
        Activity home = next(splash);
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.recyclerView);
        // Both pages of the stand-in's 20 wallpapers: the first page fills the screen, so the
        // list asks for the next one at once.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        return (ava.ringtone.kpop.activity.WallpaerActivity) home;
    }

    /** A finger tap (down, up) at the middle of the view, sent through its window. */
    public static void tap(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are window-relative and the events go to the root, so the tap passes through
        // every parent as a real one would; a 100 by 40 view at (10, 200) is tapped at (60, 220).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Idles so work posted by the up event, such as the click, runs before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a ringtone row's play button and checks that its preview plays (the seek bar moves on),
     * then drags the bar's thumb from its start to its middle and checks that it plays on from
     * there (a 30 s tone). Returns the bar.
     */
    public static android.widget.SeekBar playAndSeek(android.view.View row) {
        android.widget.SeekBar bar = row.findViewById(R.id.sbProgress);
        row.findViewById(R.id.ringtone_play).performClick();
        // Two readings one second apart: the progress must have grown, so the preview is playing.
        run(1000);
        int playing = bar.getProgress();
        run(1000);
        org.junit.Assert.assertTrue("the preview plays", bar.getProgress() > playing);
        // The drag starts at x 1, the bar's start, and moves to and lifts at the middle of its
        // width.
        float y = bar.getHeight() / 2f, middle = bar.getWidth() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, middle, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, middle, y, 0));
        run(500);
        // The middle of a 30 s tone is 15000; with 500 ms more of playing and drag rounding, the
        // progress must lie between 15000 and 17000.
        org.junit.Assert.assertTrue("plays on from the middle", bar.getProgress() > 15000 && bar.getProgress() < 17000);
        return bar;
    }

    /** Like await, with the looper's clock running, for screens whose animations never settle. */
    public static void runUntil(BooleanSupplier condition) {
        // Unlike await, each pass advances the looper clock 100 ms through run, so timed and
        // animated work moves on; the 15 s limit is wall time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out running the main looper");
            }
            run(100);
        }
    }

    // ---- exit dialogs, ads and push (issue 9) ----

    /**
     * A new process's config: AppConfig's lists start empty. Tests share one JVM, and AppDetailsTask
     * adds to these lists. Nor does the new process run what an earlier run of the app had posted
     * to the main looper (MainActivity's popup, 5 s after its start, reads these lists). Only the
     * app's own queued work is dropped: a dropped frame or barrier would stall every later screen.
     */
    public static void clearConfig() {
        // Messages are collected first and removed afterwards, so the queue's linked list isn't
        // changed while it is walked.
        java.util.List<Object[]> queued = new java.util.ArrayList<>();
        // Walks the main queue's private message list from head to tail by reflection.
        for (android.os.Message m = org.robolectric.util.ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = org.robolectric.util.ReflectionHelpers.getField(m, "next")) {
            // A null target marks a barrier, which is kept; a message is chosen only when its
            // handler or callback class is the app's own.
            if (m.getTarget() != null && (own(m.getTarget()) || own(m.getCallback()))) {
                queued.add(new Object[]{m.getTarget(), m.getCallback(), m.what});
            }
        }
        for (Object[] m : queued) {
            // Posted runnables are removed by callback and plain messages by their what code;
            // either call also removes every other queued entry of that handler that matches.
            if (m[1] != null) {
                ((android.os.Handler) m[0]).removeCallbacks((Runnable) m[1]);
            } else {
                ((android.os.Handler) m[0]).removeMessages((Integer) m[2]);
            }
        }
        // Every public collection field is emptied in place, so code holding the same list sees it
        // empty; other fields, such as apiUrl, keep their values.
        for (java.lang.reflect.Field field : AppConfig.class.getFields()) {
            try {
                if (field.get(null) instanceof java.util.Collection) {
                    ((java.util.Collection<?>) field.get(null)).clear();
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the object's class is the app's own or a stand-in's (compiled to target/classes). */
    private static boolean own(Object object) {
        if (object == null) {
            return false;
        }
        // A lambda's class is named after its declaring class plus a $$Lambda suffix and has no
        // class file, so the suffix is cut to find the declaring class's file.
        String name = object.getClass().getName().replaceAll("\\$\\$Lambda.*", "");
        java.net.URL url = Main.class.getClassLoader().getResource(name.replace('.', '/') + ".class");
        // Only a class file loaded from a target/classes directory counts; classes in
        // target/test-classes or in jars don't match the path.
        return url != null && url.getPath().contains("/target/classes/");
    }

    /**
     * A new install: AppSettings keeps the preferences of the first test's application in a static
     * field; this test's application, with empty app data, is used from here on.
     */
    public static void newInstall() {
        try {
            // The private static preferences field is set to null by reflection; if the field is
            // renamed this throws AssertionError.
            java.lang.reflect.Field preferences = settings.AppSettings.class.getDeclaredField("preferences");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view of the given type in the tree (the root included), or null. */
    public static <T> T find(android.view.View view, Class<T> type) {
        // Depth first with children in order, so the first match in that order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sets app_details' ten ad slots on the stand-in: the given slots on their network at the given
     * percent, the others AdMob at 100 %, the popup (slot 8) off unless given.
     */
    public static void adSlots(ApiServer server, java.util.Map<Integer, String> networks, int percent) {
        java.util.List<java.util.Map<String, Object>> slots = new java.util.ArrayList<>();
        // Ten slots, 0 to 9: a given slot is enabled at the given percent on its network, the
        // others are enabled at 100 on admob, except slot 8, which is disabled unless given;
        // adSlots(server, {0: x}, 50) gives slot 0 enabled at 50 on x and slot 8 disabled.
        for (int i = 0; i < 10; i++) {
            boolean given = networks.containsKey(i);
            slots.add(java.util.Map.of("slot", String.valueOf(i), "enabled", given || i != 8, "percent", given ? percent : 100,
                    "network", given ? networks.get(i) : "admob"));
        }
        // The whole list replaces ad_type in app_details; each slot number is sent as a string,
        // each percent as an int.
        server.setAppDetail("ad_type", slots);
    }

    // ---- ringtone screens ----

    /**
     * Starts the app from its launcher as a user does in a new process (AppConfig's lists empty),
     * answering "Allow", and returns the MainActivity it opens.
     */
    public static ava.ringtone.kpop.activity.MainActivity home() {
        // A new run of the app: an earlier test's run ended as MainActivity.onDestroy ends it (no
        // preview plays), and the config is read afresh from app_details.
        adapters.RingtoneAdapter3.stopPlayback();
        // Run after playback is stopped and before the 5 s of looper time, so none of an earlier
        // run's own queued work fires in the new one.
        clearConfig();
        // Five seconds of looper time pass before the launch, so other work still due from earlier
        // runs is done first.
        run(5000);
        return (ava.ringtone.kpop.activity.MainActivity) pastSplash(launch());
    }

    /** Runs the splash screen, answering "Allow", and returns the screen it opens. */
    public static Activity pastSplash(Activity splash) {
        long end = System.currentTimeMillis() + 30000;
        // Keeps going within 30 s of wall time while a permission was just answered or the splash
        // has asked for no screen yet, so after a grant it polls again for the screen that
        // follows.
        while (System.currentTimeMillis() < end && (grantRequestedPermissions(splash) || shadowOf(splash).peekNextStartedActivity() == null)) {
            run(50);
        }
        Activity next = next(splash);
        // 500 ms more lets the new screen load its first content; next may be null if the time ran
        // out.
        run(500);
        return next;
    }

    /**
     * The list's row at the position, scrolled to and laid out: a page that arrives meanwhile
     * re-binds the rows, and a row (an ad's) that grows once its content loads moves the others.
     */
    public static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // Scrolls only while the holder is missing and retries each 100 ms pass, because a page
        // arriving or a growing row can move the row away between scroll and check.
        runUntil(() -> {
            boolean laidOut = list.findViewHolderForAdapterPosition(position) != null;
            if (!laidOut) {
                list.scrollToPosition(position);
            }
            return laidOut;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps "Details" on a row of the popular list and returns the detail screen it opens. */
    public static androidx.fragment.app.Fragment openDetail(ava.ringtone.kpop.activity.MainActivity main, int row) {
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > row);
        android.view.View item = row(list, row);
        // Read before the tap because the detail fragment is found afterwards under this title as
        // its tag.
        String title = ((android.widget.TextView) item.findViewById(R.id.tv_songlist_name)).getText().toString();
        item.findViewById(R.id.listItemMoreButton).performClick();
        run(500);
        return main.getSupportFragmentManager().findFragmentByTag(title);
    }

    /**
     * Taps a detail screen's download button, confirms the warning and watches the rewarded ad,
     * then hands the download to the service.
     */
    public static void download(ava.ringtone.kpop.activity.MainActivity main, androidx.fragment.app.Fragment detail) {
        // Each tap is followed by looper time so the next dialog exists before it is looked up:
        // the warning, then the FragmentAdDialog choice.
        detail.requireView().findViewById(R.id.download_btn).performClick();
        run(300);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        run(300);
        androidx.fragment.app.DialogFragment choice = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FragmentAdDialog");
        choice.requireDialog().findViewById(R.id.btn_watch_ad).performClick();
        run(1000);
        // serve hands the download start the app asked for to the service, between runs that let
        // the ad and the service's work proceed.
        serve();
        run(1000);
    }

    /**
     * Kept across calls so later starts reach the same running service, as on a device; null once
     * it has stopped.
     */
    private static org.robolectric.android.controller.ServiceController<? extends android.app.Service> service;
    /**
     * Keeps increasing across all calls and tests, so no start id is reused.
     */
    private static int startId;

    /**
     * Hands the service starts the app asked for to the service, as Android does: created on the
     * first start, destroyed once it stops itself or is stopped. Returns the running service or null.
     */
    public static android.app.Service serve() {
        for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null; intent = shadowOf(app()).getNextStartedService()) {
            // A controller whose service belongs to an earlier test's application is replaced with
            // a new one for this intent.
            if (service == null || service.get().getApplication() != app()) {
                try {
                    service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            service.withIntent(intent).startCommand(0, ++startId);
            // The service stopped itself or was stopped; a stopped-service entry is consumed by
            // this check.
            if (shadowOf(service.get()).isStoppedBySelf() || shadowOf(app()).getNextStoppedService() != null) {
                service.destroy();
                service = null;
            }
        }
        return service == null ? null : service.get();
    }

    /**
     * The media store as Robolectric fakes it, except that a delete matching no row removes
     * nothing, as on a device, where the fake throws SecurityException, and that rows get a title key.
     */
    public static void deviceMediaStore() {
        // The provider Robolectric registered for the media authority; the wrapper below forwards
        // every call to it.
        android.content.ContentProvider fake = app().getContentResolver().acquireContentProviderClient(android.provider.MediaStore.AUTHORITY).getLocalContentProvider();
        android.content.ContentProvider device = new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                return fake.query(uri, projection, selection, args, order);
            }

            @Override
            public String getType(android.net.Uri uri) {
                return fake.getType(uri);
            }

            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                // A device derives the sort key that RingtoneManager's list sorts by from the title.
                values.put(android.provider.MediaStore.Audio.AudioColumns.TITLE_KEY, android.provider.MediaStore.Audio.keyFor(values.getAsString(android.provider.MediaStore.MediaColumns.TITLE)));
                return fake.insert(uri, values);
            }

            @Override
            public int delete(android.net.Uri uri, String selection, String[] args) {
                try {
                    return fake.delete(uri, selection, args);
                } catch (SecurityException none) {
                    // A delete that matches no row reports 0 rows removed instead of failing.
                    return 0;
                }
            }

            @Override
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
                return fake.update(uri, values, selection, args);
            }

            @Override
            public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
                return fake.openFile(uri, mode);
            }
        };
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = android.provider.MediaStore.AUTHORITY;
        // The wrapper gets the application as context and the media authority before it is
        // registered, so later resolver calls to that authority reach it.
        device.attachInfo(app(), info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, device);
    }
}
