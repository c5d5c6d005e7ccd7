/*
 * Robolectric shadow of WallpaperManager.setBitmap: each call stores its bitmap under every screen
 * flag set in which, tests read it back through bitmap, and Robolectric calls reset between tests
 * to empty the store.
 */
package ava.ringtone.kpop;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Host setting: Robolectric's own WallpaperManager shadow needs android.app.wallpaper classes
 * that SDK 35 lacks, so setting a wallpaper fails there with NoClassDefFoundError. This one keeps
 * the bitmap set for the home screen (FLAG_SYSTEM) and the lock screen (FLAG_LOCK), as the
 * system's wallpaper service would.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperSetter {

    /**
     * Static, so every shadow instance shares it; keys are single flags only, so looking up
     * FLAG_SYSTEM | FLAG_LOCK finds nothing.
     */
    private static final Map<Integer, Bitmap> wallpapers = new HashMap<>();

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        // A which of FLAG_SYSTEM | FLAG_LOCK stores the same bitmap under both keys; a which with
        // neither bit stores nothing and leaves earlier entries as they were.
        for (int flag : new int[]{WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK}) {
            if ((which & flag) != 0) {
                wallpapers.put(flag, fullImage);
            }
        }
        return 1;
    }

    /** The bitmap last set for FLAG_SYSTEM or FLAG_LOCK, or null. */
    public static Bitmap bitmap(int which) {
        return wallpapers.get(which);
    }

    @Resetter
    public static void reset() {
        wallpapers.clear();
    }
}
