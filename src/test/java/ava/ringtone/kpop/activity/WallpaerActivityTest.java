/*
 * Checks WallpaerActivity, the wallpaper home, against a local ApiServer. It covers the four
 * bottom tabs with their fragments and titles, where the back button leads, the menu's search and
 * settings items, and the tab to the ringtones. tab() clicks a child of bottom_nav by index and
 * waits 1.5 s; from the asserts, index 0 is the popular list, 1 latest, 2 favourites and 3
 * categories. shown() reads whichever fragment frame_container holds, and items() counts that
 * fragment's list.
 */
package ava.ringtone.kpop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import app.fragments.CategoryFragment;
import app.fragments.FavoritesFragment2;
import app.fragments.WallpaperFragment;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;

/** The wallpaper home, reached from the start when the config opens wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class WallpaerActivityTest {

    private ApiServer server;
    private WallpaerActivity home;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        home = Main.startWallpapers(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void tab(int index) {
        ((ViewGroup) home.findViewById(R.id.bottom_nav)).getChildAt(index).performClick();
        Main.run(1500);
    }

    private int items() {
        // Throws if the shown fragment has no view yet, so callers wait before counting.
        return ((RecyclerView) shown().requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private String lastRequest() {
        // The newest decoded request, which tells what the last tab switch fetched.
        return server.requests().get(server.requests().size() - 1);
    }

    @Test
    public void bottomNavSwitchesScreensAndBackComesHomeThenAsksToExit() {
        assertTrue(shown() instanceof WallpaperFragment);
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());
        assertTrue(lastRequest(), lastRequest().contains("get_wallpaper_most_viewed"));
        // 20 items are two pages of PAGE_SIZE 10. The count must still be 20 after every return to
        // a tab, so switching must neither lose nor add pages.
        assertEquals(20, items());

        // Each list keeps its own paging when the user comes back to it.
        for (int i = 0; i < 2; i++) {
            tab(1);
            assertEquals(home.getString(R.string.latest), home.getSupportActionBar().getTitle());
            assertTrue(lastRequest(), lastRequest().contains("get_wallpaper_latest"));
            assertEquals(20, items());
            tab(0);
            assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());
            assertEquals(20, items());
        }
        // Back on the latest tab returns to the popular one.
        tab(1);
        // Back on the latest tab goes to the popular tab rather than leaving the screen.
        home.getOnBackPressedDispatcher().onBackPressed();
        Main.run(1500);
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());

        tab(2);
        assertTrue(shown() instanceof FavoritesFragment2);
        assertEquals(home.getString(R.string.favourite), home.getSupportActionBar().getTitle());
        tab(3);
        assertTrue(shown() instanceof CategoryFragment);
        assertEquals(home.getString(R.string.categories), home.getSupportActionBar().getTitle());

        // From categories, back goes to the popular tab rather than to the tab shown before it.
        home.getOnBackPressedDispatcher().onBackPressed();
        Main.run(1500);
        assertTrue(shown() instanceof WallpaperFragment);
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle());

        // Back on the popular tab doesn't close the screen; it shows the dialog fragment tagged
        // dlg_native_ad.
        home.getOnBackPressedDispatcher().onBackPressed();
        Main.run(500);
        assertNotNull("exit dialog", home.getSupportFragmentManager().findFragmentByTag("dlg_native_ad"));
    }

    @Test
    public void menuOpensSearchAndSettingsAndTheTabOpensRingtones() {
        Menu menu = home.getToolbar().getMenu();
        // Search opens SearchFragment inside the same frame, and back returns to the popular list.
        home.onOptionsItemSelected(menu.findItem(R.id.item_search));
        Main.run(500);
        assertTrue(shown() instanceof fragments.SearchFragment);
        assertEquals(home.getString(R.string.search), home.getSupportActionBar().getTitle());
        home.getOnBackPressedDispatcher().onBackPressed();
        Main.run(1500);
        assertTrue(shown() instanceof WallpaperFragment);

        home.onOptionsItemSelected(menu.findItem(R.id.item_option));
        assertTrue(Main.next(home) instanceof SettingActivity);

        // Wallpapers only: no tab to the ringtones. With both parts, the tab opens them.
        assertFalse(home.findViewById(R.id.ringtone_button).isShown());
        // use_solution 0 enables both parts, so MainActivity's wallpaper button and the wallpaper
        // home's ringtone tab each lead to the other.
        server.setAppDetail("use_solution", "0");
        Activity main = Main.startApp();
        main.findViewById(R.id.wallpaper_button).performClick();
        Activity wallpapers = Main.next(main);
        Main.run(1500);
        wallpapers.findViewById(R.id.ringtone_button).performClick();
        assertTrue(Main.next(wallpapers) instanceof MainActivity);
    }
}
