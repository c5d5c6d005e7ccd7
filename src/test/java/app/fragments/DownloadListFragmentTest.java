/*
 * Tests the downloads list reached from a ringtone's detail screen. setUp copies two tones from
 * the server into the music folder as mp3 files, and fakes durations through the Robolectric media
 * shadows. The tests then play, share and delete a file, or hide the folder to see the empty view
 * and its retry.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;

/** The downloads list, opened from a ringtone's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListFragmentTest {

    private ApiServer server;
    private MainActivity main;
    /**
     * The list reads this folder; both tests create, rename or delete files in it directly.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Kpop Ringtones");

    @Before
    public void setUp() throws IOException {
        server = Main.startServer();
        Main.setOnline(true);
        Main.deviceMediaStore();
        // The player reports 30000 ms for any source, but the list's durations come from the
        // retriever's 1000 ms entries.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Two ringtones downloaded before; the platform reads a 1-second tone's duration.
        folder.mkdirs();
        for (String tone : new String[]{"12", "7"}) {
            File file = new File(folder, "Tone " + tone + ".mp3");
            // Single-digit tones are zero-padded: "7" downloads tone_07.wav, while "12" downloads
            // tone_12.wav.
            try (InputStream in = new URL(server.baseUrl() + "/media/tones/tone_" + (tone.length() == 1 ? "0" : "") + tone + ".wav").openStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            // Registered by absolute path, so only these two files have a duration.
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }
        main = Main.home();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_songlist_name)).getText().toString();
    }

    @Test
    public void downloadsPlayShareAndDelete() {
        // The user listens to the first popular ringtone before opening one.
        RecyclerView popular = main.findViewById(R.id.recyclerView);
        Main.await(() -> popular.getAdapter().getItemCount() > 0);
        // Starts playback on home first, so the downloads screen opens while another tone is
        // playing.
        Main.row(popular, 0).findViewById(R.id.ringtone_play).performClick();
        Main.run(500);
        // more_label on the detail screen opens the downloads fragment, titled and tagged with the
        // download string.
        Main.openDetail(main, 0).requireView().findViewById(R.id.more_label).performClick();
        Main.run(500);
        assertEquals(main.getString(R.string.download), main.getSupportActionBar().getTitle());
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.download)).requireView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Compared as a set because the list's order is not fixed here.
        assertEquals(Set.of("Tone 12.mp3", "Tone 7.mp3"), Set.of(name(list, 0), name(list, 1)));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // 1000 ms shown as minutes and seconds is "00:01".
        assertEquals("00:01", ((TextView) row.findViewById(R.id.tv_songlist_cat)).getText().toString());

        Main.playAndSeek(row);

        row.findViewById(R.id.icon_share).performClick();
        // Share opens a chooser; the ACTION_SEND intent is its EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        File shared = new File(stream.getPath());
        // The stream is a file URI for the row's own file in the folder.
        assertEquals(new File(folder, name(list, 0)), shared);

        row.findViewById(R.id.icon_delete).performClick();
        Main.run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Main.run(500);
        assertFalse(shared.exists());
        // The list drops from two rows to one without reopening the screen.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryListsTheFilesFoundMeanwhileOneWithoutADurationToo() throws IOException {
        File away = new File(folder.getParentFile(), "away");
        // Moving the folder away leaves nothing to list, so the empty view shows.
        assertTrue(folder.renameTo(away));
        Main.openDetail(main, 0).requireView().findViewById(R.id.more_label).performClick();
        Main.run(500);
        View screen = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.download)).requireView();
        assertTrue(screen.findViewById(R.id.load_empty).isShown());

        assertTrue(away.renameTo(folder));
        // A one-byte file with no retriever entry still appears after retry, giving three rows.
        Files.write(new File(folder, "Tone 1.mp3").toPath(), new byte[]{0});
        screen.findViewById(R.id.btn_empty_try).performClick();
        Main.run(500);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(list.isShown());
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
