package ava.ringtone.kpop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.methods.RingtoneHelper;
import model.Ringtone;

/** The download queue behind the detail screen's download button, with its notification. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private ApiServer server;
    private MainActivity main;
    /**
     * Downloads land here under the ringtone's title plus .mp3, for example Tone 12.mp3.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Kpop Ringtones");

    /**
     * Byte sizes of the whole tones, used to tell a finished file from a partial one.
     */
    private int full12, full7;

    @Before
    public void setUp() throws IOException {
        server = Main.startServer();
        // Measured before holding is turned on, while the server still sends whole files.
        full12 = length("12");
        full7 = length("07");
        Main.setOnline(true);
        main = Main.home();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        server.holdTones(true);
    }

    @After
    public void tearDown() {
        server.holdTones(false);
        server.stop();
    }

    private int length(String tone) throws IOException {
        try (InputStream in = new URL(server.baseUrl() + "/media/tones/tone_" + tone + ".wav").openStream()) {
            return in.readAllBytes().length;
        }
    }

    private String notificationText() {
        Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        // Title and text are joined with ": ", as in Tone 12: Downloading (50%); the result is
        // null when nothing is shown under id 1002.
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + shown.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void queuedDownloadsLandOneAfterAnother() {
        Main.download(main, Main.openDetail(main, 0));
        // The first tone is held at half, so it is still at the head of the queue when the second
        // is added.
        Main.await(() -> "Tone 12: Downloading (50%)".equals(notificationText()));
        main.getOnBackPressedDispatcher().onBackPressed();
        Main.run(500);
        Main.download(main, Main.openDetail(main, 1));
        // The 1/2 count and the missing second file show that the second download waits behind the
        // first.
        assertEquals("Tone 12: 1/2 Downloading", notificationText());
        File first = new File(folder, "Tone 12.mp3"), second = new File(folder, "Tone 7.mp3");
        assertFalse(second.exists());

        // Releasing the hold lets the first download finish and the second follow.
        server.holdTones(false);
        Main.await(() -> first.length() == full12 && second.length() == full7);
        Main.run(1000);
        // The title is whichever file the main thread last saw at the head of the queue.
        assertTrue(notificationText(), notificationText().endsWith(": 2/2 downloaded"));
    }

    /** The notification's Close action. */
    private void close() throws PendingIntent.CanceledException {
        // Sending the first action's PendingIntent does what a tap on Close does.
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002).actions[0].actionIntent.send();
    }

    @Test
    public void stopRemovesThePartialFileAndEmptiesTheQueue() throws PendingIntent.CanceledException {
        Main.download(main, Main.openDetail(main, 0));
        File partial = new File(folder, "Tone 12.mp3");
        Main.await(() -> "Tone 12: Downloading (50%)".equals(notificationText()));
        // Partial data is already on disk while the response is held.
        assertTrue(partial.exists() && partial.length() < full12);
        close();
        // The test takes a null from Main.serve to mean the service has stopped.
        assertNull("the service stopped", Main.serve());
        assertFalse(partial.exists());
        assertFalse(DownloadService.hasDownloads());
        assertNull(notificationText());
    }

    @Test
    public void aMissingToneOrARefusedRequestSavesNothingAndTheQueueMovesOn() throws PendingIntent.CanceledException {
        // Not held here, so each request ends at once, whether it fails or completes.
        server.holdTones(false);
        String tones = server.baseUrl() + "/media/tones/";
        // A tone the server no longer has (not found), one from a server that refuses the
        // connection, then one that is there.
        RingtoneHelper.downloadSong(main, new Ringtone("901", tones + "tone_99.wav", "Gone", ""), null);
        // Each request is handed to the service before the next one is queued.
        Main.serve();
        // Port 1 on the local host is expected to refuse the connection.
        RingtoneHelper.downloadSong(main, new Ringtone("902", "http://127.0.0.1:1/tone.wav", "Refused", ""), null);
        Main.serve();
        RingtoneHelper.downloadSong(main, new Ringtone("912", tones + "tone_12.wav", "Tone 12", ""), null);
        Main.serve();
        File landed = new File(folder, "Tone 12.mp3");
        // Waits until the third file is complete and the queue is empty, which shows that the two
        // failures did not stall it.
        Main.await(() -> landed.length() == full12 && !DownloadService.hasDownloads());
        assertFalse(new File(folder, "Gone.mp3").exists());
        close();
        assertNull("the service stopped", Main.serve());
    }
}
