/*
 * Checks wallpaper search in SearchFragment, reached two ways. One is the home menu, typing text
 * and pressing search; the other is a tag tapped on the detail screen, which starts a new
 * WallpaerActivity with that tag already searched. view() reads a child of the fragment in
 * frame_container and fails at once if that fragment is not SearchFragment. The server's
 * get_wallpaper_search finds search_text, ignoring case, in a wallpaper's tags or its category
 * name, and lists matches by id, largest first.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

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

/** Wallpaper search, from the home menu and from a tag on the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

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

    private static View view(WallpaerActivity activity, int id) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof SearchFragment);
        return shown.requireView().findViewById(id);
    }

    private void search(String text) {
        ((EditText) view(home, R.id.search_view)).setText(text);
        view(home, R.id.search).performClick();
        Main.run(1000);
    }

    @Test
    public void theSearchBoxFindsWallpapersAndOpensOne() {
        home.onOptionsItemSelected(home.getToolbar().getMenu().findItem(R.id.item_search));
        Main.run(500);
        // Before any search only the empty-state image is shown.
        assertTrue(view(home, R.id.empty_state_image).isShown());

        // No tag or category name holds this text, so the no-results view is shown.
        search("nothing like it");
        assertTrue(view(home, R.id.no_results_found).isShown());

        search("river");
        RecyclerView results = (RecyclerView) view(home, R.id.recycler);
        assertTrue(results.isShown());
        assertEquals("wallpapers 1 and 9 are tagged river", 2, results.getAdapter().getItemCount());
        // Results come largest id first, so 9 then 1, and position 1 is wallpaper 1. The check
        // below expects AppConfig.wallpapers to hold the search results once one of them is
        // opened.
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        assertTrue(Main.next(home) instanceof WallPaperDetailsActivity);
        assertEquals("1", AppConfig.wallpapers.get(1).getPid());
    }

    @Test
    public void aTagOnTheDetailScreenSearchesIt() {
        ((RecyclerView) home.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        WallPaperDetailsActivity details = (WallPaperDetailsActivity) Main.next(home);
        RecyclerView tags = details.findViewById(R.id.rv_tags);
        // Waits until both tags of wallpaper 15 are on screen.
        Main.runUntil(() -> tags.getChildCount() == 2);
        // Wallpaper 15 is tagged "dots,shapes".
        Main.tap(tags.getChildAt(0));
        Main.runUntil(() -> shadowOf(details).peekNextStartedActivity() != null);

        WallpaerActivity found = (WallpaerActivity) Main.next(details);
        Main.run(1000);
        assertEquals("dots", ((EditText) view(found, R.id.search_view)).getText().toString());
        // Ids 15 and 7, and the test expects no bottom tab selected, read as -1.
        assertEquals("wallpapers 7 and 15 are tagged dots", 2, ((RecyclerView) view(found, R.id.recycler)).getAdapter().getItemCount());
        assertEquals(-1, found.bottomNav.getSelectedIndex());
    }
}
