/*
 * Checks the wallpaper home's lists against the test server. setUp starts the app as a new user
 * configured for wallpapers and returns once the popular list holds both pages. The helpers read
 * views from whichever fragment sits in the frame container at the time, its list's item count,
 * and the last request body the server recorded. One test pages to the end, filters by colour and
 * opens the detail pager; the other covers the server-error view with retry and the offline list.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.WallpaerActivity;

/** The wallpaper lists of the wallpaper home, with paging, colour filter and error views. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperFragmentTest {

    private ApiServer server;
    private WallpaerActivity home;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        // startWallpapers returns only once the popular list holds 20 items, so each test starts
        // with both pages loaded.
        home = Main.startWallpapers(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View view(int id) {
        // Resolved on every call, so after a tab switch it finds the new tab's views; requireView
        // throws if that fragment has no view yet.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container).requireView().findViewById(id);
    }

    private int items() {
        return ((RecyclerView) view(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private String lastRequest() {
        // Requests are recorded in order, so the last is the most recent; an empty record throws
        // IndexOutOfBoundsException.
        return server.requests().get(server.requests().size() - 1);
    }

    @Test
    public void popularPagesToTheEndAndTheColourBarFilters() {
        // Page 2 was already asked for during setUp, so the request log must hold this exact JSON
        // text in this key order.
        assertTrue(server.requests().toString().contains("\"method_name\":\"get_wallpaper_most_viewed\",\"package_name\":\"ava.ringtone.kpop\",\"page\":\"2\""));
        Main.await(() -> items() == 20);
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        // Scrolling to the last of 20 rows asks for page 3; it brings no more rows, so the count
        // stays 20 and the empty view stays hidden.
        list.scrollToPosition(19);
        Main.run(1000);
        assertTrue(lastRequest(), lastRequest().contains("\"page\":\"3\""));
        assertEquals(20, items());
        assertEquals(View.GONE, view(R.id.load_empty).getVisibility());

        RecyclerView colours = (RecyclerView) view(R.id.rv_wall_colors);
        assertTrue(colours.isShown());
        assertEquals(5, colours.getAdapter().getItemCount());
        // A real touch goes through the window rather than performClick, and the first colour's
        // check mark must then show.
        Main.tap(colours.getChildAt(0));
        assertTrue(colours.getChildAt(0).findViewById(R.id.iv_color_selected).isShown());
        view(R.id.button_colors_go).performClick();
        Main.run(1500);
        // Tapping the first colour and Go must send a fresh page 1 request with color_id 1, and
        // the list then holds the 7 wallpapers of that colour.
        assertTrue(server.requests().toString().contains("\"page\":\"1\",\"type\":\"\",\"color_id\":\"1\""));
        assertEquals("wallpapers with colour 1", 7, items());

        // The detail screen opened from the filtered list pages through those alone.
        Main.row((RecyclerView) view(R.id.recyclerView), 0).findViewById(R.id.imageView).performClick();
        ViewPager pager = Main.next(home).findViewById(R.id.vp_wall_details);
        // 7 pages, the filtered count, not the 20 of the popular list.
        assertEquals(7, pager.getAdapter().getCount());
    }

    @Test
    public void errorViewRetriesAndOfflineShowsTheCachedList() {
        // While the server refuses requests, switching to the second tab must show the error view
        // with the server-error message.
        server.setUnauthorised(true);
        ((ViewGroup) home.findViewById(R.id.bottom_nav)).getChildAt(1).performClick();
        Main.run(1500);
        ViewGroup empty = (ViewGroup) view(R.id.load_empty);
        assertTrue(empty.isShown());
        assertEquals(home.getString(R.string.err_server), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        server.setUnauthorised(false);
        // After the server accepts again, the retry button reloads the list to 20 items.
        empty.findViewById(R.id.btn_empty_try).performClick();
        Main.run(1500);
        assertTrue(view(R.id.recyclerView).isShown());
        assertEquals(20, items());

        // Offline, with no orientation chosen, the popular tab shows every wallpaper stored.
        Main.setOnline(false);
        ((ViewGroup) home.findViewById(R.id.bottom_nav)).getChildAt(0).performClick();
        // 1500 ms of looper time lets the stored list be read and shown before the checks.
        Main.run(1500);
        assertTrue(view(R.id.recyclerView).isShown());
        assertEquals(20, items());
    }
}
