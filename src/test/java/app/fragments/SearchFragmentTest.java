/*
 * Drives the ringtone search screen against the test server. setUp opens the home screen, selects
 * the search menu item and keeps the results list. Each test then types a query through search,
 * reads the shown row titles through titles, and checks the list order, the empty and no-results
 * views, and the detail screen a row opens. search and titles both pump the main looper, so they
 * only work after setUp has found the list.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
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

/** The ringtone search, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private ApiServer server;
    private MainActivity main;
    private RecyclerView results;

    @Before
    public void setUp() {
        // The server is started first because the app's first requests go to the URL that
        // startServer sets.
        server = Main.startServer();
        Main.setOnline(true);
        main = Main.home();
        // The menu item is selected directly; the 200 ms run lets the main looper show the search
        // screen before its list is looked up.
        main.onOptionsItemSelected(main.getToolbar().getMenu().findItem(R.id.item_search));
        Main.run(200);
        results = main.findViewById(R.id.recycler);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void search(String text) {
        ((EditText) main.findViewById(R.id.search_view)).setText(text);
        main.findViewById(R.id.search).performClick();
        // Waits for either rows or the no-results view, so the helper serves queries with and
        // without matches; the extra 500 ms lets the rest of the response lay out.
        Main.await(() -> results.getAdapter().getItemCount() > 0 || main.findViewById(R.id.no_results_found).getVisibility() == View.VISIBLE);
        Main.run(500);
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and laid out before its holder is read, because the
            // recycler only holds holders for rows on screen.
            results.scrollToPosition(i);
            Main.run(50);
            TextView title = results.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_songlist_name);
            // Rows whose layout has no title view are skipped, so only song rows are listed.
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void searchListsMatchesAndOpensOne() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_state_image).getVisibility());
        search("calm");
        // The order is the list's own order, so a change in how results are sorted breaks this.
        assertEquals(List.of("Tone 9", "Tone 5", "Tone 1"), titles());

        // Position 1 holds Tone 5, so finding a detail fragment under that tag proves the tapped
        // row's own detail opened.
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.listItemMoreButton).performClick();
        Main.run(500);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Tone 5") instanceof RingtoneDetailFragment);
    }

    @Test
    public void aNewSearchReplacesTheResultsAndPagesAgain() {
        search("calm");
        search("tone");
        // Scrolling to the last row makes the list ask for the next page; titles must then read
        // exactly 12 with Tone 12 first, so the new query replaced the calm rows and its second
        // page was appended.
        results.scrollToPosition(results.getAdapter().getItemCount() - 1);
        Main.await(() -> results.getAdapter().getItemCount() > 11);
        List<String> titles = titles();
        assertEquals(12, titles.size());
        assertEquals("Tone 12", titles.get(0));

        search("no such tone");
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_results_found).getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // search may return at once here because the no-results view is still visible from the
        // query before, hence the extra wait for rows.
        search("calm");
        Main.await(() -> results.getAdapter().getItemCount() > 0);
        Main.run(200);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_results_found).getVisibility());
    }
}
