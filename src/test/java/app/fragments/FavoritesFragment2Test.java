/*
 * Checks the wallpaper favourites tab against a local ApiServer: empty at first, filled after
 * hearting a wallpaper on the popular tab, opening details on tap, and empty again after
 * unhearting. view asserts the favourites fragment is showing before it returns one of its views.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.WallPaperDetailsActivity;
import ava.ringtone.kpop.activity.WallpaerActivity;
import config.AppConfig;

/** Favourite wallpapers, marked on a list and shown on the favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragment2Test {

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

    /**
     * Asserting the fragment type first makes a tab switch that did not happen fail here, not as a
     * null view later.
     */
    private View view(int id) {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof FavoritesFragment2);
        return shown.requireView().findViewById(id);
    }

    /**
     * Bottom navigation index 2 is favourites, and 0 is the popular tab.
     */
    private void favouritesTab() {
        ((ViewGroup) home.findViewById(R.id.bottom_nav)).getChildAt(2).performClick();
        Main.run(1500);
    }

    @Test
    public void heartedWallpapersAreListedOpenAndLeave() {
        favouritesTab();
        assertTrue(view(R.id.no_favs_view).isShown());

        ((ViewGroup) home.findViewById(R.id.bottom_nav)).getChildAt(0).performClick();
        Main.run(1500);
        RecyclerView popular = home.findViewById(R.id.recyclerView);
        // Row 1 is the second most viewed wallpaper, pid "11".
        Main.row(popular, 1).findViewById(R.id.add_to_favs).performClick();
        favouritesTab();
        RecyclerView favourites = (RecyclerView) view(R.id.recycler);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertTrue(!view(R.id.no_favs_view).isShown());

        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        assertTrue(Main.next(home) instanceof WallPaperDetailsActivity);
        // Opening the favourite fills AppConfig.wallpapers from the favourites list, so its first
        // entry is that wallpaper.
        assertEquals("the second most viewed", "11", AppConfig.wallpapers.get(0).getPid());

        // Unhearting inside the favourites list removes the row at once.
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_to_favs).performClick();
        Main.run(500);
        assertEquals(0, favourites.getAdapter().getItemCount());
        ((ViewGroup) home.findViewById(R.id.bottom_nav)).getChildAt(0).performClick();
        Main.run(1500);
        favouritesTab();
        assertTrue(view(R.id.no_favs_view).isShown());
    }
}
