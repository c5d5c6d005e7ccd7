/*
 * Tests setting a wallpaper. setUp opens the first wallpaper's details from the wallpaper home.
 * setAs opens the set screen through Set as and waits until its crop view has an image, and choose
 * picks an option from the bottom sheet and waits for the screen to finish with its toast.
 * ShadowWallpaperSetter keeps what each choice set, so the test compares bitmaps by size and by
 * identity.
 */
package ava.ringtone.kpop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.ShadowWallpaperSetter;

/** Set wallpaper, reached from "Set as" on the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class SetWallpaperActivityTest {

    private ApiServer server;
    private WallPaperDetailsActivity details;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        WallpaerActivity home = Main.startWallpapers(server);
        ((RecyclerView) home.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        details = (WallPaperDetailsActivity) Main.next(home);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SetWallpaperActivity setAs() {
        details.findViewById(R.id.wallpaper_setas).performClick();
        // Runs until the set screen has been started, then takes it.
        Main.runUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        SetWallpaperActivity screen = (SetWallpaperActivity) Main.next(details);
        CropImageView crop = screen.findViewById(R.id.iv_crop);
        // The set steps need an image in the crop view, so the test waits until it yields a
        // cropped bitmap.
        Main.runUntil(() -> crop.getCroppedImage() != null);
        return screen;
    }

    private void choose(SetWallpaperActivity screen, int option) {
        screen.findViewById(R.id.button_setwallpaper).performClick();
        // The latest dialog is the bottom sheet the button has just opened.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(option).performClick();
        // The screen finishes once the wallpaper is set, so the toast is checked afterwards.
        Main.runUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropsThenSetsHomeLockOrBoth() {
        SetWallpaperActivity screen = setAs();
        // The wallpaper is 360x640 and the crop window starts 10 % in from each edge: cropped
        // once it is 288x512, cropped again 230x410.
        screen.findViewById(R.id.ig_crop).performClick();
        choose(screen, R.id.homeScreenButton);
        Bitmap home = ShadowWallpaperSetter.bitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(230, home.getWidth());
        assertEquals(410, home.getHeight());

        // No extra crop this time, so the lock screen gets the first crop's width of 288, and the
        // home entry still holds the earlier bitmap object.
        choose(setAs(), R.id.lockScreenButton);
        assertEquals(288, ShadowWallpaperSetter.bitmap(WallpaperManager.FLAG_LOCK).getWidth());
        assertTrue(ShadowWallpaperSetter.bitmap(WallpaperManager.FLAG_SYSTEM) == home);

        choose(setAs(), R.id.homeAndLockScreenButton);
        // Setting both replaces the home bitmap and stores one object under both flags.
        assertTrue(ShadowWallpaperSetter.bitmap(WallpaperManager.FLAG_SYSTEM) != home);
        assertTrue(ShadowWallpaperSetter.bitmap(WallpaperManager.FLAG_SYSTEM) == ShadowWallpaperSetter.bitmap(WallpaperManager.FLAG_LOCK));
    }
}
