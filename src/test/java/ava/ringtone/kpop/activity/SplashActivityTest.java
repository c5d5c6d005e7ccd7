/*
 * Launches SplashActivity against a local ApiServer and checks which screen it opens next for each
 * set of server answers. The cases are first launch with its permission request, the start ad by
 * ad network, the update dialog, use_solution, an unreachable server and denied permissions. setUp
 * starts the server, turns the network on, clears the first-launch flag and empties
 * AppConfig.adConfigs, so no ad config is left from an earlier test; tearDown stops the server and
 * restores AppConfig.useRingtones. nextScreen waits for the intent the splash starts when it is
 * done, and screen reduces that intent to its class name.
 */
package ava.ringtone.kpop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.database.DatabaseHelper;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import config.AppConfig;
import settings.AppSettings;

/** SplashActivity launched from the manifest against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        new AppSettings(Main.app()).setFirstLaunch(false);
        AppConfig.adConfigs.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.useRingtones = true;
    }

    /** Runs the splash until it asks for another screen and returns that intent. */
    private static Intent nextScreen(Activity splash) {
        // peekNextStartedActivity leaves the intent queued while getNextStartedActivity removes
        // it, so a later call sees only the intent started after this one.
        Main.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String screen(Activity splash) {
        return nextScreen(splash).getComponent().getClassName();
    }

    @Test
    public void firstLaunchAsksPermissionsThenStoresColoursAndConfigAndOpensMain() {
        new AppSettings(Main.app()).setFirstLaunch(true);
        AppConfig.colorList.clear();
        Activity splash = Main.launch();
        Main.run(500);
        // Until the permission dialog is answered the splash must not send anything, and
        // requests() (every decoded request, in arrival order) proves that by being empty.
        assertTrue("nothing is fetched before the answer", server.requests().isEmpty());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_MEDIA_IMAGES));

        // The test expects the helper to answer the pending request and return true; only after
        // that does the splash open MainActivity and clear the first-launch flag.
        assertTrue(Main.grantRequestedPermissions(splash));
        assertEquals(MainActivity.class.getName(), screen(splash));
        assertFalse(new AppSettings(Main.app()).isFirstLaunch());
        // The colours arrive after the screen change, so the test waits for AppConfig.colorList to
        // fill before it compares its size with the stored rows.
        Main.await(() -> !AppConfig.colorList.isEmpty());
        DatabaseHelper db = new DatabaseHelper(Main.app());
        assertEquals(AppConfig.colorList.size(), db.getColors().size());
        // The about table must hold the app's package name, the same value sent as package_name in
        // every request.
        try (Cursor about = db.getReadableDatabase().rawQuery("SELECT package_name FROM about", null)) {
            assertTrue(about.moveToFirst());
            assertEquals("ava.ringtone.kpop", about.getString(0));
        }
    }

    /**
     * Builds ten ad slots, "0" to "9", all enabled at 100 percent. Only slot 0 uses the given
     * network and the rest use "admob", so between runs only slot 0 differs. setAppDetail stores
     * the list under ad_type as a JSON array.
     */
    private void startAdOn(String network) {
        List<Map<String, Object>> slots = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Map<String, Object> slot = new HashMap<>();
            slot.put("slot", String.valueOf(i));
            slot.put("enabled", true);
            slot.put("percent", 100);
            slot.put("network", i == 0 ? network : "admob");
            slots.add(slot);
        }
        server.setAppDetail("ad_type", slots);
    }

    @Test
    public void laterLaunchShowsTheStartAdThenOpensMain() {
        // A launch count of 3 marks a later launch, and the launch must raise it to 4.
        AppSettings.setLaunchCount(3);
        // AdMob's interstitial: the stand-in shows it and closes it at once.
        assertEquals(MainActivity.class.getName(), screen(Main.launch()));
        assertEquals(4, AppSettings.getLaunchCount());

        // Coupang's start dialog: its close button works once the 6-second countdown is over.
        AppConfig.adConfigs.clear();
        // The adConfigs.clear() just above drops the config read on the previous launch, so this
        // launch reads the coupang slot.
        startAdOn("coupang");
        Activity splash = Main.launch();
        // getLatestDialog is null until some dialog has been made, so both checks are needed
        // before the dialog is used.
        Main.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog start = ShadowDialog.getLatestDialog();
        TextView close = start.findViewById(R.id.dialogCancelButton);
        // The close button starts disabled. After 6.5 s, past the 6-second countdown, its text
        // reads R.string.close, and no screen has been started until it is clicked.
        assertFalse(close.isEnabled());
        Main.run(6500);
        assertEquals(splash.getString(R.string.close), close.getText().toString());
        assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
        close.performClick();
        assertFalse(start.isShowing());
        assertEquals(MainActivity.class.getName(), screen(splash));

        // No Coupang script (its entries read "null"): no dialog, and the splash goes on.
        Main.clearConfig();
        // Ten "null" entries joined by "|", one for each of the ten ad slots set up above.
        server.setAppDetail("coupang_link", String.join("|", java.util.Collections.nCopies(10, "null")));
        assertEquals(MainActivity.class.getName(), screen(Main.launch()));
    }

    /**
     * Checks the dialog's class, so a dialog of another type that happens to be the latest one
     * does not pass.
     */
    private static AlertDialog updateDialog() {
        Main.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionInAppDetailsShowsTheUpdateDialog() {
        // Update enabled, latest version code 2 and not cancelable. The installed version counts
        // as 1 (the last block shows no dialog at 1), so the dialog must show, with R.string.exit
        // on its negative button.
        server.setAppDetail("update_enabled", "1");
        server.setAppDetail("latest_version_code", "2");
        server.setAppDetail("update_cancelable", "0");
        server.setAppDetail("update_url", "https://example.org/update");
        Activity splash = Main.launch();
        AlertDialog dialog = updateDialog();
        assertEquals("A new version is out.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(splash.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button must open update_url with ACTION_VIEW and finish the splash.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextScreen(splash);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://example.org/update", store.getDataString());
        assertTrue(splash.isFinishing());

        // A skippable update: Cancel goes on to the screen the config opens (here the wallpapers).
        server.setAppDetail("update_cancelable", "1");
        // With use_solution 2 the splash goes on to WallpaerActivity instead of MainActivity;
        // configAndFailuresPickTheNextScreen checks this alone as well.
        server.setAppDetail("use_solution", "2");
        splash = Main.launch();
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(WallpaerActivity.class.getName(), screen(splash));

        // The installed version: no dialog.
        server.setAppDetail("use_solution", "1");
        server.setAppDetail("latest_version_code", "1");
        // Resets the recorded dialogs, so the null check below sees only what this launch made.
        ShadowDialog.reset();
        assertEquals(MainActivity.class.getName(), screen(Main.launch()));
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void configAndFailuresPickTheNextScreen() {
        server.setAppDetail("use_solution", "2");
        assertEquals(WallpaerActivity.class.getName(), screen(Main.launch()));

        // With the server stopped the config request fails, and the splash must open IntActivity
        // instead.
        server.stop();
        assertEquals(IntActivity.class.getName(), screen(Main.launch()));

        new AppSettings(Main.app()).setFirstLaunch(true);
        Activity splash = Main.launch();
        // Answers the permission request as denied for every permission asked, by calling the
        // result callback directly. The splash must then finish and show the
        // err_cannot_use_features toast.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(1000, asked, denied);
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
    }
}
