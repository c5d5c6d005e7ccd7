/*
 * Checks the permission dialog that the wallpaper detail screen opens when media read access is
 * denied. setUp opens the wallpaper list and denies the three READ_MEDIA permissions. It also sets
 * the write-settings app-op to errored and taps the first wallpaper to reach the details activity.
 * One test grants access through the dialog and expects the set-wallpaper screen with the shown
 * image saved. The other closes the dialog without access and expects a refusal toast and no
 * dialog left.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.SetWallpaperActivity;
import ava.ringtone.kpop.activity.WallPaperDetailsActivity;
import ava.ringtone.kpop.activity.WallpaerActivity;
import config.AppConfig;

/** The permission dialog of the wallpaper detail screen, when media access was taken back. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogFragmentTest {

    private ApiServer server;
    private WallPaperDetailsActivity details;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        WallpaerActivity home = Main.startWallpapers(server);
        // The user took media access back in the system settings, and never gave write-settings
        // access, which only its own system screen gives.
        shadowOf(home.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        shadowOf(home.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ERRORED);
        ((RecyclerView) home.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        details = (WallPaperDetailsActivity) Main.next(home);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View dialog() {
        // A DialogFragment is shown through a fragment transaction that commits later, so time is
        // run before the lookup by tag; requireView throws if the dialog has no view yet.
        Main.run(300);
        DialogFragment shown = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("custom_persmissions_screen");
        return shown.requireView();
    }

    @Test
    public void allowingMediaAccessGoesOnWithTheShownWallpaper() {
        // The second most viewed wallpaper, 640x360.
        ((ViewPager) details.findViewById(R.id.vp_wall_details)).setCurrentItem(1);
        details.findViewById(R.id.wallpaper_setas).performClick();
        View dialog = dialog();
        // The allow button must show at first, because the media permissions were denied in setUp.
        assertTrue(dialog.findViewById(R.id.ex_storage_permission_allow_btn_rl).isShown());
        dialog.findViewById(R.id.ex_storage_permission_allow_btn_rl).performClick();
        assertTrue(Main.grantRequestedPermissions(details));
        // After the grant, the allow button gives way to the allowed section.
        assertTrue(dialog.findViewById(R.id.ex_storage_permission_allowed_rl).isShown());
        dialog.findViewById(R.id.close_btn).performClick();
        // Runs until an activity start is recorded rather than for a fixed time, since the next
        // screen starts only after closing the dialog and saving the wallpaper.
        Main.runUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), next.getComponent().getClassName());
        // A width of 640 matches the pager's item 1, so the saved file holds the wallpaper that
        // was showing, not item 0.
        assertEquals(640, BitmapFactory.decodeFile(AppConfig.wallpaperFile.getPath()).getWidth());
    }

    @Test
    public void closingWithoutAccessRefusesTheAction() {
        details.findViewById(R.id.wallpaper_download).performClick();
        dialog().findViewById(R.id.close_btn).performClick();
        Main.run(500);
        // Closing without access ends in the unable-to-set toast filled with the wallpaper_saved
        // string, and the dialog must be gone.
        assertEquals(details.getString(R.string.unable_to_set_toast_message, details.getString(R.string.wallpaper_saved)),
                ShadowToast.getTextOfLatestToast());
        assertNull(details.getSupportFragmentManager().findFragmentByTag("custom_persmissions_screen"));
    }
}
