/*
 * Runs each fetch task against a local ApiServer and checks what reaches its listener. Every
 * listener writes its onEnd arguments into the shared end array, and awaitItems blocks until that
 * happens. Requests come from RingtoneHelper's builders, and AppConfig.apiUrl points the tasks at
 * the server.
 */
package app.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.listener.CategoryCallback;
import app.listener.ColorListener;
import app.listener.ConfigListener;
import app.listener.LoadListener;
import app.listener.SongLoadCallback;
import app.listener.WallpaperListener;
import app.model.CategoryItem;
import app.util.HttpUtils;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.methods.RingtoneHelper;
import config.AppConfig;
import model.CategoryItem2;
import model.ColorItem;
import model.Ringtone;
import model.Wallpaper;

/** Each fetch task against the running API stand-in: the parsed items reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class FetchTasksTest {

    /**
     * Started fresh in every setUp, and stopped in tearDown or earlier by a test that needs the
     * server down.
     */
    private ApiServer server;
    private RingtoneHelper helper;
    /** What the last onEnd received: result, success code, message, items (and page count). */
    private Object[] end;

    @Before
    public void setUp() {
        // Started directly and wired into AppConfig.apiUrl, so tasks reach it without the app's
        // start-up path.
        server = ApiServer.start();
        AppConfig.apiUrl = server.url();
        Context context = RuntimeEnvironment.getApplication();
        helper = new RingtoneHelper(context);
        // Cleared so awaitItems waits for this test's callback, not an earlier one.
        end = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every onEnd overwrites end, so a test running a second task must null end first.
     */
    private SongLoadCallback songs() {
        return new SongLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String successCode, String message, ArrayList<Ringtone> list) {
                end = new Object[]{result, successCode, message, list};
            }
        };
    }

    /**
     * Waits until any listener has filled end, then returns its fourth slot, the item list.
     */
    private List<?> awaitItems() {
        Main.await(() -> end != null);
        return (List<?>) end[3];
    }

    private RingtoneListTask ringtoneTask(String method, int page) {
        return new RingtoneListTask(songs(), helper.buildSongRequest(method, page, "", "", "", "", "1", "", "", "", "", "", "", "", "", "", "", null, ""));
    }

    @Test
    public void ringtoneListPagesTheMostViewedSongs() {
        // Page 1 must be full and page 2 partial, so the server holds between PAGE_SIZE + 1 and 2
        // × PAGE_SIZE − 1 songs.
        ringtoneTask("most_viewed_new", 1).execute();
        List<?> first = awaitItems();
        assertEquals("1", end[0]);
        assertEquals(ApiServer.PAGE_SIZE, first.size());
        // Starts at MAX_VALUE so the first song always passes the descending check.
        int previous = Integer.MAX_VALUE;
        for (Object item : first) {
            Ringtone song = (Ringtone) item;
            int views = Integer.parseInt(song.getTotalViews());
            assertTrue("sorted by views", views <= previous);
            previous = views;
            // Media URLs are built on the server's base URL, so they point back at the same
            // server.
            assertTrue(song.getUrl().startsWith(server.baseUrl() + "/media/"));
        }

        // Reset before the second task; otherwise awaitItems would return the page 1 list at once.
        end = null;
        ringtoneTask("most_viewed_new", 2).execute();
        List<?> second = awaitItems();
        assertFalse(second.isEmpty());
        assertTrue(second.size() < ApiServer.PAGE_SIZE);
    }

    @Test
    public void eachRequestOptionGetsItsOwnClient() {
        // Clients that differ only in the two strings, or only in the booleans, must be distinct
        // instances.
        assertNotSame(HttpUtils.getClient(1000, 1000, true, "a", "b", false), HttpUtils.getClient(1000, 1000, true, "c", "d", false));
        assertNotSame(HttpUtils.getClient(1000, 1000, true, "", "", false), HttpUtils.getClient(1000, 1000, false, "", "", true));
    }

    @Test
    public void ringtoneListReportsUnauthorisedAndServerDown() {
        // An unauthorised reply still reports result "1" (a response arrived) with success code
        // "-1" and an empty list.
        server.setUnauthorised(true);
        ringtoneTask("all_songs_new", 1).execute();
        assertTrue(awaitItems().isEmpty());
        assertEquals("1", end[0]);
        assertEquals("-1", end[1]);

        // With the server down, no response arrives and result is "0"; the list is still empty,
        // not null.
        server.stop();
        end = null;
        ringtoneTask("all_songs_new", 1).execute();
        assertTrue(awaitItems().isEmpty());
        assertEquals("0", end[0]);
    }

    @Test
    public void categoryListParsesRingtoneCategories() {
        new CategoryListTask(new LoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String successCode, String message, ArrayList list) {
                end = new Object[]{result, successCode, message, list};
            }
        }, helper.buildSongRequest("cat_list", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, "")).execute();
        List<?> categories = awaitItems();
        assertEquals("1", end[0]);
        assertFalse(categories.isEmpty());
        CategoryItem first = (CategoryItem) categories.get(0);
        assertFalse(first.getId().isEmpty());
        assertFalse(first.getName().isEmpty());
    }

    @Test
    public void bellCategoryParsesWallpaperCategoriesWithCounts() {
        new BellCategoryTask(RuntimeEnvironment.getApplication(), new CategoryCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String successCode, String message, ArrayList list) {
                end = new Object[]{result, successCode, message, list};
            }
        }, helper.buildWallpaperRequest("get_wallpaper_cat", 0, "", "", "", "", "", "")).execute();
        List<?> categories = awaitItems();
        assertEquals("1", end[0]);
        int total = 0;
        for (Object item : categories) {
            total += Integer.parseInt(((CategoryItem2) item).getTotalWallpapers());
        }
        // Each category's count is parsed from a string; the counts add up to 20 in total.
        assertEquals(20, total);
    }

    @Test
    public void wallpaperListFiltersByColourAndCountsPages() {
        // A one-element array, so the anonymous listener can hand the first colour back to the
        // test.
        ColorItem[] colour = new ColorItem[1];
        new ColorListTask(new ColorListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String successCode, String message, ArrayList<ColorItem> list) {
                colour[0] = list.get(0);
                end = new Object[]{result, successCode, message, list};
            }
        }, helper.buildWallpaperRequest("get_wallpaper_color", 0, "", "", "", "", "", "")).execute();
        awaitItems();
        assertTrue(colour[0].getHex().startsWith("#"));

        end = null;
        new WallpaperListTask(new WallpaperListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String successCode, String message, ArrayList list, int pages) {
                end = new Object[]{result, successCode, message, list, pages};
            }
        }, helper.buildWallpaperRequest("get_wallpaper_latest", 1, colour[0].getCid(), "", "", "", "", "")).execute();
        List<?> wallpapers = awaitItems();
        assertEquals("1", end[0]);
        assertFalse(wallpapers.isEmpty());
        for (Object item : wallpapers) {
            // Commas are added on both sides so a cid matches whole entries only. With colors
            // "11,4", ",11,4," does not contain ",1,", but it does contain ",4,".
            assertTrue(("," + ((Wallpaper) item).getColors() + ",").contains("," + colour[0].getCid() + ","));
        }
        // The page count is the fifth argument of WallpaperListener.onEnd, stored in end[4].
        assertTrue((int) end[4] >= 1);
    }

    @Test
    public void appDetailsFillsTheConfig() {
        server.setAppDetail("use_solution", "2");
        // Cleared so the asserted values can only come from this task's reply, where use_solution
        // "2" means wallpapers without ringtones.
        Main.clearConfig();
        new AppDetailsTask(RuntimeEnvironment.getApplication(), new ConfigListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String successCode, String message) {
                end = new Object[]{result, successCode, message, new ArrayList<>()};
            }
        }).execute();
        awaitItems();
        assertEquals("1", end[0]);
        try {
            assertFalse("wallpapers only", AppConfig.useRingtones);
            assertTrue(AppConfig.useWallpapers);
            assertFalse(AppConfig.adConfigs.isEmpty());
            assertEquals(10, AppConfig.coupangItems.size());
        } finally {
            // AppConfig is static and outlives the test, so useRingtones is restored even when an
            // assert fails.
            AppConfig.useRingtones = true;
        }
    }
}
