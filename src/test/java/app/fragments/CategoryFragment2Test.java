/*
 * Opens the ringtone categories tab on the home screen, waits for the list, then taps one category
 * and checks its title and songs. texts reads one TextView per attached row, and tap sends a real
 * down/up pair through the list's touch dispatch.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;

/** The ringtone categories tab and one category's ringtones. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragment2Test {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        main = Main.home();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Only rows that are currently attached are read, in on-screen order; rows without the id
        // are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /** A finger tap on a list row: down and up at its centre. */
    private static void tap(RecyclerView list, View row) {
        // The row's centre is computed in the list's coordinates, as its left and top are relative
        // to the list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same coordinates, 50 ms after the down event, so the pair reads as a tap rather than a
        // scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void categoriesOpenTheRingtonesOfTheTappedOne() {
        main.bottomNav.getChildAt(2).findViewById(R.id.menu_container).performClick();
        Main.run(200);
        RecyclerView categories = main.findViewById(R.id.category);
        // Waits for all four categories, since they arrive from the server asynchronously.
        Main.await(() -> categories.getChildCount() == 4);
        assertEquals(List.of("Calm", "Bright", "Alarm", "Classic"), texts(categories, R.id.tv_category_name));

        // Row 1 is "Bright", the second of the order asserted above.
        tap(categories, categories.getChildAt(1));
        Main.run(500);
        assertEquals("Bright", main.getSupportActionBar().getTitle());
        // The category's song list is added under the category name as its tag.
        RecyclerView songs = main.getSupportFragmentManager().findFragmentByTag("Bright").getView().findViewById(R.id.recyclerView);
        Main.await(() -> songs.getChildCount() == 3);
        // Only three of the server's songs are in "Bright", in this order.
        assertEquals(List.of("Tone 10", "Tone 6", "Tone 2"), texts(songs, R.id.tv_songlist_name));
    }
}
