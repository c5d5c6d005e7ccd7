/*
 * Drives the wallpaper home screen's categories tab against a local ApiServer. It checks a
 * category row's name and count, the wallpaper list it opens with its request, going back, and
 * offline behaviour before and after a successful load. shown reads whatever fragment currently
 * fills frame_container.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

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
import ava.ringtone.kpop.activity.WallpaerActivity;

/** Wallpaper categories, kept for offline use, and the wallpapers of one category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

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

    /**
     * Bottom navigation index 3 is the categories tab and 0 the first tab; 1500 ms lets the
     * fragment swap and any fetch finish.
     */
    private void tab(int index) {
        ((ViewGroup) home.findViewById(R.id.bottom_nav)).getChildAt(index).performClick();
        Main.run(1500);
    }

    private RecyclerView categories() {
        return shown().requireView().findViewById(R.id.category);
    }

    @Test
    public void aCategoryOpensItsWallpapers() {
        tab(3);
        assertEquals(4, categories().getAdapter().getItemCount());
        RecyclerView.ViewHolder first = categories().findViewHolderForAdapterPosition(0);
        assertEquals("Nature", ((TextView) first.itemView.findViewById(R.id.category_name)).getText().toString());
        // The count label "Items (5)" matches the five wallpapers the category opens below.
        assertEquals("Items (5)", ((TextView) first.itemView.findViewById(R.id.category_num_of_wallpapers)).getText().toString());

        first.itemView.findViewById(R.id.main_view_wrapper).performClick();
        Main.run(1500);
        assertTrue(shown() instanceof WallpaperListFragment);
        assertEquals("Nature", home.getSupportActionBar().getTitle());
        // The last request the server recorded is checked as JSON text for the method and category
        // id 1 ("Nature").
        String request = server.requests().get(server.requests().size() - 1);
        assertTrue(request, request.contains("\"method_name\":\"get_wallpaper\"") && request.contains("\"cat_id\":\"1\""));
        assertEquals(5, ((RecyclerView) shown().requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Back pops the category list and returns to WallpaperFragment.
        home.getOnBackPressedDispatcher().onBackPressed();
        Main.run(1500);
        assertTrue(shown() instanceof WallpaperFragment);
    }

    @Test
    public void offlineShowsTheStoredCategoriesOrTheNoConnectionView() {
        // Offline before any load, nothing is stored, so the empty view shows the no-connection
        // message.
        Main.setOnline(false);
        tab(3);
        ViewGroup empty = shown().requireView().findViewById(R.id.load_empty);
        assertTrue(empty.isShown());
        assertEquals(home.getString(R.string.err_internet_not_conn), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        Main.setOnline(true);
        // The try button refetches once online and fills all four categories.
        empty.findViewById(R.id.btn_empty_try).performClick();
        Main.run(1500);
        assertEquals(4, categories().getAdapter().getItemCount());

        // Offline again after one successful load, leaving and reopening the tab still shows the
        // four stored categories.
        Main.setOnline(false);
        tab(0);
        tab(3);
        assertTrue(categories().isShown());
        assertEquals(4, categories().getAdapter().getItemCount());
        assertEquals("Nature", ((TextView) categories().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.category_name)).getText().toString());
    }
}
