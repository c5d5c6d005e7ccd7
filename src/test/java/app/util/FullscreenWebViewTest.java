/*
 * Checks the web ad shown by the start dialog and the exit dialog when the server's ad slots name
 * that network. The test sets slots 0 and 4 to it at 100 %, launches the app so the splash opens
 * the start dialog, then presses back on home for the exit dialog. webAd finds the
 * FullscreenWebView inside a dialog, assertShowsAd checks the HTML it was loaded with, and tap
 * builds the request a tapped link hands the web view's client, which must hand the link to
 * another app with ACTION_VIEW.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;
import settings.AppSettings;

/** The Coupang web ad of the start dialog (splash) and of the exit dialog (home), as the server defines it. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenWebViewTest {

    private ApiServer server;

    @Before
    public void setUp() {
        // Run before the server starts, so AppSettings reads this test's empty preferences.
        Main.newInstall();
        server = Main.startServer();
        Main.setOnline(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FullscreenWebView webAd(Dialog dialog) {
        // Searches the dialog's frame depth first, root included, so the ad view may sit at any
        // depth; null when the dialog has none.
        return Main.find(dialog.findViewById(R.id.dialogFrame), FullscreenWebView.class);
    }

    /** The page loaded: the server's script start, one of the slot's scripts, its script end. */
    private static void assertShowsAd(FullscreenWebView view, int ad) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        // The page must be loaded as data with this base URL, not navigated to.
        assertEquals("blarg://ignored", page.baseUrl);
        // Either of the slot's two parts may be chosen, so the pattern accepts part 1 or 2; the
        // test passes 1 for slot 0 and 5 for slot 4.
        assertTrue(page.data, page.data.matches("<html><body><div>Ad " + ad + " part [12]</div></body></html>"));
    }

    @Test
    public void startAndExitDialogsShowTheWebAdAndOpenItsLinks() {
        Main.adSlots(server, Map.of(0, "coupang", 4, "coupang"), 100);
        // First launch is marked done and the config emptied, so the splash runs as for a
        // returning user and reads ad_type afresh.
        new AppSettings(Main.app()).setFirstLaunch(false);
        Main.clearConfig();
        Activity splash = Main.launch();
        // Polls up to 40 times 250 ms, 10 s of looper time, because the dialog only opens after
        // the splash has heard from the server.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null; i++) {
            Main.run(250);
        }
        Dialog start = ShadowDialog.getLatestDialog();
        assertShowsAd(webAd(start), 1);
        View close = start.findViewById(R.id.dialogCancelButton);
        // The close button starts disabled; after 6.5 s of looper time a click closes the dialog
        // and the splash goes on to home.
        assertFalse(close.isEnabled());
        Main.run(6500);
        close.performClick();
        Main.run(500);
        assertFalse(start.isShowing());
        MainActivity home = (MainActivity) Main.next(splash);

        // Back on home opens the exit dialog, which must show slot 4's ad.
        home.getOnBackPressedDispatcher().onBackPressed();
        Main.run(200);
        FullscreenWebView exitAd = webAd(ShadowDialog.getLatestDialog());
        assertShowsAd(exitAd, 5);
        Uri link = Uri.parse("https://link.coupang.com/a/ad5");
        // The client returns true, so the link is not loaded in the web view, and it starts an
        // ACTION_VIEW intent for the same URI instead.
        assertTrue(shadowOf(exitAd).getWebViewClient().shouldOverrideUrlLoading(exitAd, tap(link)));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());
    }

    /** What the web view hands its client when the user taps a link. */
    private static WebResourceRequest tap(Uri url) {
        // A main-frame GET made by a gesture, with no redirect and no headers, as a tap on a link
        // would produce.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return url;
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
