/*
 * Robolectric tests that drive the home and ringtone detail screens against a local ApiServer.
 * Each test configures ad slots through Main.adSlots (slot number to network key, plus a value)
 * and app_details fields through setAppDetail, then opens home and checks which ad view appears.
 * setUp and tearDown give every test a fresh install, a running server and an online state.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import apiserver.ApiServer;
import app.fragments.RingtoneDetailFragment;
import app.util.FullscreenWebView;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.DownloadService;
import ava.ringtone.kpop.activity.MainActivity;
import ava.ringtone.kpop.methods.RingtoneHelper;

/** The ad slots app_details configures, on the screens that show them, with the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * One server per test, stopped in tearDown so the next test's startServer begins fresh.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        // Runs in this order for every test: install state first, then the server, then online.
        // The home screen each test opens therefore fetches from this test's server.
        Main.newInstall();
        server = Main.startServer();
        Main.setOnline(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen's own banner container (list rows hold containers with the same id). */
    private static ViewGroup bottomBanner(MainActivity home) {
        // The divider's parent is the screen layout itself; searching by the banner container's id
        // could instead hit a list row.
        ViewGroup screen = (ViewGroup) home.findViewById(R.id.bdivider).getParent();
        // The banner is the sibling right after the divider. If the divider were the last child,
        // getChildAt would return null.
        return (ViewGroup) screen.getChildAt(screen.indexOfChild(home.findViewById(R.id.bdivider)) + 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bottomBannerOfTheConfiguredNetwork() {
        // Each case is a network key for slot 3, an ad_idx value, and the view class expected.
        // Both "admob" cases share a key, so ad_idx alone picks between the two AdView classes.
        Object[][] cases = {{"admob", "1", com.google.android.gms.ads.AdView.class}, {"admob", "2", com.facebook.ads.AdView.class},
                {"iron", "1", IronSourceBannerLayout.class}, {"coupang", "1", FullscreenWebView.class}, {"etc", "1", ImageView.class}};
        for (Object[] c : cases) {
            // Slots and ad_idx are set before home is relaunched, because the banner is chosen
            // when home is created.
            Main.adSlots(server, Map.of(3, (String) c[0]), 100);
            server.setAppDetail("ad_idx", c[1]);
            MainActivity home = (MainActivity) Main.home();
            ViewGroup banner = bottomBanner(home);
            View ad = Main.find(banner, (Class<? extends View>) c[2]);
            assertTrue(c[0] + " " + c[2], ad != null && ad.isShown());
            assertTrue(home.findViewById(R.id.bdivider).isShown());
            // Only the "etc" case yields a plain ImageView. Clicking it starts a chooser whose
            // wrapped intent is ACTION_SEND.
            if (ad instanceof ImageView) {
                ad.performClick();
                Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
            }
        }
        // With 0 as the third argument, the whole banner container is GONE rather than showing an
        // empty slot.
        Main.adSlots(server, Map.of(3, "admob"), 0);
        MainActivity home = (MainActivity) Main.home();
        assertEquals(View.GONE, bottomBanner(home).getVisibility());
    }

    @Test
    public void popupImageAdShowsAndClosesForAnHour() {
        Main.adSlots(server, Map.of(8, "admob"), 100);
        MainActivity home = (MainActivity) Main.home();
        View popup = home.findViewById(R.id.rl_ad_popup);
        ImageView image = home.findViewById(R.id.ad_popup);
        // Polls in 500 ms steps up to 80 times, at most 40 s of looper time, because the popup
        // image loads asynchronously.
        for (int i = 0; i < 80 && !popup.isShown(); i++) {
            Main.run(500);
        }
        assertTrue(popup.isShown());
        assertNotNull(image.getDrawable());
        home.findViewById(R.id.ad_popup_close).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        // After the close button, the cooldown check reports 1.
        assertEquals(1, RingtoneHelper.checkPopupCooldown());
    }

    /** On a ringtone's detail screen (opened from home), slots 9 and 7. */
    @Test
    public void rewardedAdBeforeDownloadAndInterstitialAfterSettingATone() {
        // "1" makes the interstitial show on every qualifying action instead of only some.
        server.setAppDetail("interstital_ad_click", "1");
        MainActivity home = (MainActivity) Main.home();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        Main.row(list, 0).findViewById(R.id.listItemMoreButton).performClick();
        // Gives the interstitial and rewarded ads time to load; both static fields must be set
        // before the download flow.
        Main.run(1000);
        assertNotNull(AdManager.interstitialAd);
        Object rewarded = RingtoneDetailFragment.rewardedInterstitialAd;
        assertNotNull(rewarded);

        // Download: the warning, the choice to watch, the rewarded ad, then the download with the next ad loaded.
        home.findViewById(R.id.download_btn).performClick();
        Main.run(300);
        // Confirms the download warning; the choice dialog that follows is a DialogFragment found
        // by its tag.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Main.run(300);
        DialogFragment choice = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("FragmentAdDialog");
        choice.getDialog().findViewById(R.id.btn_watch_ad).performClick();
        Main.run(300);
        Intent download = shadowOf(Main.app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The rewarded ad shown was consumed and a different one loaded in its place, so the
        // static field is non-null but not the same object.
        assertNotSame(rewarded, RingtoneDetailFragment.rewardedInterstitialAd);
        assertNotNull(RingtoneDetailFragment.rewardedInterstitialAd);

        // Set as notification tone (every action, as interstital_ad_click says): the interstitial is shown.
        // The user allows "modify system settings" for the app.
        shadowOf((AppOpsManager) Main.app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Main.app().getApplicationInfo().uid, Main.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        home.findViewById(R.id.sms_btn).performClick();
        Main.await(() -> home.findViewById(R.id.sms_set_check_mark).isShown());
        // Gives the interstitial time to show after the check mark appears; once shown, AdManager
        // clears its field.
        Main.run(4000);
        assertNull(AdManager.interstitialAd);
    }
}
