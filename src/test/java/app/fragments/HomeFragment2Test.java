/*
 * Drives the popular tab of the home screen against the server started for each test. The first
 * test checks the order by views, the ad row after every five ringtones, and paging to 13 items.
 * It then covers play, seek and pause, favouriting, and opening a ringtone's detail. The second
 * test makes the server refuse requests or the device go offline, reopens the tab to read the
 * error message, and then has retry load and page the list. Every test begins from the server,
 * online state, media duration provider and home screen that setUp builds.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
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
import model.Ringtone;

/** The popular ringtones of the ringtone home, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        main = Main.home();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) Main.row(list, position).findViewById(R.id.tv_songlist_name)).getText().toString();
    }

    @Test
    public void popularListPagesPlaysSeeksPausesFavouritesAndOpensTheDetail() {
        // Players act as a device's do: a call in a wrong state fails instead of playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Main.await(() -> list.getAdapter().getItemCount() > 0);
        // Most viewed first, and an ad row after every five ringtones ("list_per_ad").
        assertEquals("Tone 12", title(list, 0));
        assertEquals("Tone 7", title(list, 1));
        // Position 5 is the sixth row: ringtones fill positions 0 to 4 and then an ad row follows,
        // which has an ad view but no title.
        View ad = Main.row(list, 5);
        assertTrue(ad.findViewById(R.id.adView) != null && ad.findViewById(R.id.tv_songlist_name) == null);
        // Scrolling to the last row makes the list fetch its next page; the wait below ends only
        // once the adapter holds exactly 13 items.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Main.await(() -> list.getAdapter().getItemCount() == 13);

        View row = Main.row(list, 0);
        SeekBar bar = Main.playAndSeek(row);
        row.findViewById(R.id.ringtone_play).performClick();
        Main.run(500);
        // Progress is read right after the second tap; one more second must leave it unchanged if
        // the player really paused.
        int paused = bar.getProgress();
        Main.run(1000);
        assertEquals("a second tap pauses it", paused, bar.getProgress());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_to_favs_btn).performClick();
        // The favourite is read back without any wait, so the heart tap must write to the database
        // at once; the first stored song is the row-1 tone.
        assertEquals("Tone 7", ((Ringtone) new DatabaseHelper(main).getSongs().get(0)).getTitle());

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.listItemMoreButton).performClick();
        Main.run(500);
        // The detail fragment is found by the ringtone's title used as its tag, and the action bar
        // shows that same title.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Tone 2") instanceof RingtoneDetailFragment);
        assertEquals("Tone 2", main.getSupportActionBar().getTitle());

        // Opening a detail stopped the paused preview: back on the list, its row plays afresh.
        main.getOnBackPressedDispatcher().onBackPressed();
        Main.run(500);
        Main.playAndSeek(Main.row(list, 0));
    }

    /** Opens the popular tab afresh (from the favourites tab) and returns its error view's message. */
    private String reopenPopular() {
        main.bottomNav.getChildAt(1).findViewById(R.id.menu_container).performClick();
        main.bottomNav.getChildAt(0).findViewById(R.id.menu_container).performClick();
        Main.run(200);
        // The wait ends once the error view has a child, meaning its message layout is in place;
        // the list itself must then be hidden.
        Main.await(() -> ((ViewGroup) main.findViewById(R.id.load_empty)).getChildCount() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
        return ((TextView) main.findViewById(R.id.load_empty).findViewById(R.id.tv_empty_msg)).getText().toString();
    }

    /** Retry loads the list, which then pages on. */
    private void retryLoadsTheList() {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        main.findViewById(R.id.load_empty).findViewById(R.id.btn_empty_try).performClick();
        Main.await(() -> list.getAdapter().getItemCount() > 0);
        Main.run(500);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.load_empty).getVisibility());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Main.await(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void serverErrorAndNoNetworkShowTheirViewWithARetryThatLoadsTheList() {
        // A refused request must show the server error text rather than the no-network text; the
        // server is set back before retry so that the retry can succeed.
        server.setUnauthorised(true);
        assertEquals(main.getString(R.string.err_server), reopenPopular());
        server.setUnauthorised(false);
        retryLoadsTheList();

        // Offline, the same reopen path shows the no-internet message instead, and going back
        // online before retry lets the list load again.
        Main.setOnline(false);
        assertEquals(main.getString(R.string.err_internet_not_conn), reopenPopular());
        Main.setOnline(true);
        retryLoadsTheList();
    }
}
