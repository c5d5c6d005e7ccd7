/*
 * Checks the favourites tab end to end. Two rows of the popular list are favourited, and the
 * second tab then lists both with "Tone 7" first. Its first row plays, and a second tap on play
 * freezes the seek bar. Each un-favourite tap removes a row from both the list and the database
 * until the empty view shows. setUp builds a fresh server and home screen for each test, and
 * tearDown stops that server so the next test gets its own.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import apiserver.ApiServer;
import app.database.DatabaseHelper;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;

/** The favourites tab shows the stored favourites, plays them; un-favouriting removes the row. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        // Every media source reports a 30000 ms duration, so the seek bar has a span to move along
        // and a paused player shows as a progress value that stays put.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        main = Main.home();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this helper is only called for rows 0 and 1, which are on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void favouritesShowTheStoredRingtonesAndUnfavouritingRemovesThem() {
        RecyclerView popular = main.findViewById(R.id.recyclerView);
        Main.await(() -> popular.getAdapter().getItemCount() > 0);
        row(popular, 0).findViewById(R.id.add_to_favs_btn).performClick();
        row(popular, 1).findViewById(R.id.add_to_favs_btn).performClick();

        main.bottomNav.getChildAt(1).findViewById(R.id.menu_container).performClick();
        Main.run(500);
        RecyclerView favourites = main.findViewById(R.id.recycler);
        assertEquals(2, favourites.getAdapter().getItemCount());
        assertEquals("Tone 7", ((TextView) row(favourites, 0).findViewById(R.id.tv_songlist_name)).getText().toString());

        SeekBar bar = Main.playAndSeek(row(favourites, 0));
        row(favourites, 0).findViewById(R.id.ringtone_play).performClick();
        Main.run(500);
        // Progress is read right after the second tap; if playback had gone on, the further second
        // below would have moved it.
        int paused = bar.getProgress();
        Main.run(1000);
        assertEquals("a second tap pauses it", paused, bar.getProgress());

        row(favourites, 0).findViewById(R.id.add_to_favs_btn).performClick();
        Main.run(500);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Tone 12", ((TextView) row(favourites, 0).findViewById(R.id.tv_songlist_name)).getText().toString());
        // Un-favouriting also deletes from the database: the two stored favourites drop to one
        // here, and to zero after the next tap.
        assertEquals(1, new DatabaseHelper(main).getSongs().size());

        row(favourites, 0).findViewById(R.id.add_to_favs_btn).performClick();
        Main.run(500);
        assertEquals(0, new DatabaseHelper(main).getSongs().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_favs_view).getVisibility());
    }
}
