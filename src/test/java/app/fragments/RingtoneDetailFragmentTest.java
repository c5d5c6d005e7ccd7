/*
 * Exercises the ringtone detail screen opened for row 0 of the home list. setUp installs a device
 * media store, gives every media source a 30000 ms duration, and opens the detail. It also reads
 * the bytes of tone_12.wav from the server, so later checks can compare any file or media entry
 * the app writes against them. The tests cover the preview, the licence dialog and the favourite
 * state, and download after a rewarded ad followed by deletion. They also cover a download with
 * another rewarded network, setting and resetting the ringtone, notification and alarm, and a
 * failing download. Setting a contact's ringtone goes through a small contacts provider defined
 * here.
 */
package app.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.database.DatabaseHelper;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;
import config.AppConfig;
import model.AdConfig;

/** The detail screen of the most popular ringtone (row 0), opened from the home list. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneDetailFragmentTest {

    private ApiServer server;
    private MainActivity main;
    private RingtoneDetailFragment detail;
    private byte[] tone;

    @Before
    public void setUp() throws IOException {
        server = Main.startServer();
        Main.setOnline(true);
        Main.deviceMediaStore();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        main = Main.home();
        detail = (RingtoneDetailFragment) Main.openDetail(main, 0);
        try (InputStream in = new URL(server.baseUrl() + "/media/tones/tone_12.wav").openStream()) {
            // These bytes are the reference: each later check compares the app's written file or
            // media entry against them, byte for byte.
            tone = in.readAllBytes();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View view(int id) {
        // Looks the id up in the current detail fragment; tests reassign detail after reopening,
        // so views always come from the latest screen.
        return detail.requireView().findViewById(id);
    }

    private byte[] bytes(Uri uri) throws IOException {
        // Reads through the content resolver, which opens both content and file URIs, so media
        // store entries and contact ringtone URIs are read the same way.
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void detailPlaysTheRingtoneShowsItsLicenceAndKeepsItsFavourite() {
        // Players act as a device's do: a call in a wrong state fails instead of playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        RecyclerView list = (RecyclerView) view(R.id.recycler);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tone 12", ((TextView) row.findViewById(R.id.tv_songlist_name)).getText().toString());
        Main.playAndSeek(row);
        // The downloads screen stops the preview: back here, the row plays afresh.
        view(R.id.more_label).performClick();
        Main.run(500);
        main.getOnBackPressedDispatcher().onBackPressed();
        Main.run(500);
        Main.playAndSeek(row);

        row.findViewById(R.id.copyright_button).performClick();
        Main.run(200);
        android.app.Dialog licence = ShadowDialog.getLatestDialog();
        // The licence dialog shows the licence and author fields of the row's ringtone.
        assertEquals("CC0 1.0", ((TextView) licence.findViewById(R.id.licence_txt)).getText().toString());
        assertEquals("Example Studio", ((TextView) licence.findViewById(R.id.author_txt)).getText().toString());
        licence.dismiss();

        // Made a favourite here, it shows as one when the screen is opened again.
        row.findViewById(R.id.add_to_favs_btn).performClick();
        assertEquals(1, new DatabaseHelper(main).getSongs().size());
        main.getOnBackPressedDispatcher().onBackPressed();
        Main.run(500);
        detail = (RingtoneDetailFragment) Main.openDetail(main, 0);
        View again = ((RecyclerView) view(R.id.recycler)).findViewHolderForAdapterPosition(0).itemView;
        // The favourite state is read again on reopening: the heart animation sits near its end,
        // with progress above 0.9, only when the tone shows as a favourite.
        assertTrue("a full heart", ((LottieAnimationView) again.findViewById(R.id.add_to_favs_btn)).getProgress() > 0.9f);
    }

    @Test
    public void downloadAfterTheRewardedAdLandsTheFileAndDeleteRemovesIt() {
        // The server's download count before the test; the wait below needs it to rise by exactly
        // one, together with a file as long as the reference.
        int downloads = server.ringtoneDownloads("12");
        // Granted ahead of time, so the download path does not stop at a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Main.download(main, detail);
        // The file is expected in a folder under the public Music directory, named by title with
        // an .mp3 ending even though the source is a wav.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Kpop Ringtones/Tone 12.mp3");
        Main.await(() -> server.ringtoneDownloads("12") == downloads + 1 && file.length() == tone.length);
        Main.run(1500);
        assertEquals("a download is no favourite", 0, new DatabaseHelper(main).getSongs().size());
        // Once the tone is downloaded, the download label reads the delete string; after deletion
        // it returns to the downloade string.
        assertEquals(main.getString(R.string.delete), ((TextView) view(R.id.down_title)).getText().toString());

        view(R.id.icon_delete).performClick();
        Main.run(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Main.run(500);
        assertFalse(file.exists());
        assertEquals(main.getString(R.string.downloade), ((TextView) view(R.id.down_title)).getText().toString());
    }

    @Test
    public void withIronSourceAsTheRewardedNetworkTheWatchedAdAlsoDownloads() {
        List<Map<String, Object>> slots = new ArrayList<>();
        for (int slot = 0; slot < 10; slot++) {
            // Ten slots, all at 100 percent; slot 8 is disabled, slot 9 uses the "iron" network
            // and the rest use admob.
            slots.add(Map.of("slot", String.valueOf(slot), "enabled", slot != 8, "percent", 100, "network", slot == 9 ? "iron" : "admob"));
        }
        server.setAppDetail("ad_type", slots);
        // AppConfig.adConfigs is static and outlives the test, so its contents are copied here and
        // restored in finally; otherwise later tests would see these slots.
        List<AdConfig> before = new ArrayList<>(AppConfig.adConfigs);
        try {
            // A new home screen is built so that the app fetches the changed app detail with its
            // ad slots.
            main = Main.home();
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            Main.download(main, Main.openDetail(main, 0));
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Kpop Ringtones/Tone 12.mp3");
            Main.await(() -> file.length() == tone.length);
        } finally {
            AppConfig.adConfigs.clear();
            AppConfig.adConfigs.addAll(before);
        }
    }

    @Test
    public void setsTheRingtoneNotificationSoundAndAlarm() throws IOException {
        // Parallel arrays: index i pairs a ringtone type with its button, check mark, MediaStore
        // flag and toast. Index 0 is the ringtone, 1 the notification (sms button), and 2 the
        // alarm.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        int[] buttons = {R.id.ringtone_ringtone_btn, R.id.sms_btn, R.id.alarm_btn};
        int[] marks = {R.id.ringtone_set_check_mark, R.id.sms_set_check_mark, R.id.alarm_set_check_mark};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        int[] toasts = {R.string.ringtone_set, R.string.noti_set, R.string.alarm_set};
        for (int i = 0; i < 3; i++) {
            view(buttons[i]).performClick();
            int type = types[i];
            Main.await(() -> RingtoneManager.getActualDefaultRingtoneUri(main, type) != null);
            Main.run(3000);
            Uri set = RingtoneManager.getActualDefaultRingtoneUri(main, type);
            // The default URI for the type must point at content equal to the reference tone.
            assertArrayEquals(tone, bytes(set));
            try (Cursor row = main.getContentResolver().query(set, new String[]{flags[i]}, null, null, null)) {
                row.moveToFirst();
                // The media entry must carry its type's flag column set to 1.
                assertEquals(1, row.getInt(0));
            }
            assertEquals(View.VISIBLE, view(marks[i]).getVisibility());
            assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }

        // Opened again, this ringtone's screen marks all three as set; another one's marks none.
        for (int row = 0; row < 2; row++) {
            main.getOnBackPressedDispatcher().onBackPressed();
            Main.run(500);
            detail = (RingtoneDetailFragment) Main.openDetail(main, row);
            for (int mark : marks) {
                assertEquals(row == 0 ? View.VISIBLE : View.GONE, view(mark).getVisibility());
            }
        }

        // Tapped again on this ringtone's screen, each one is reset: its own toast, its label back.
        main.getOnBackPressedDispatcher().onBackPressed();
        Main.run(500);
        detail = (RingtoneDetailFragment) Main.openDetail(main, 0);
        int[] labels = {R.id.tv_ringtone, R.id.tv_sms, R.id.tv_alarm};
        for (int i = 0; i < 3; i++) {
            // Tapping a tone that is already set resets it: the check mark hides and the text
            // label shows again, while the toast is the same string as when it was set.
            view(buttons[i]).performClick();
            Main.run(1500);
            assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, view(marks[i]).getVisibility());
            assertEquals(View.VISIBLE, view(labels[i]).getVisibility());
        }
    }

    @Test
    public void aToneThatFailsToDownloadClosesThePleaseWaitDialog() {
        // AppConfig.ringtoneUrl is static; pointing it at this path makes the tone download fail.
        AppConfig.ringtoneUrl = server.baseUrl() + "/media/tones/gone.wav";
        view(R.id.ringtone_ringtone_btn).performClick();
        Main.run(300);
        // The latest dialog right after the tap is the please-wait dialog; after 3000 ms it must
        // be closed even though the download failed.
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        Main.run(3000);
        assertFalse(wait.isShowing());
    }

    /** The contacts app and its provider: one person whose mobile number is 010-1234-5678. */
    private static final class Contacts extends ContentProvider {
        /**
         * The only contact row: query answers any projection from this map, and a column the map
         * does not hold comes out null.
         */
        static final Map<String, Object> PERSON = Map.of("_id", 7L, "lookup", "kim", "data1", "010-1234-5678");
        ContentValues updated;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Each requested column is looked up in PERSON, so the cursor always has one row in
            // the projection's order, whatever the URI, selection or sort.
            cursor.addRow(Arrays.stream(projection).map(PERSON::get).toArray());
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Keeps the last values passed to update, so tests can see whether the app wrote and
            // what it wrote; null means no update came.
            updated = values;
            return 1;
        }
    }

    /** Taps the contact ringtone button and picks the one person of the contacts app. */
    private Contacts pickContact() {
        Contacts contacts = new Contacts();
        // Registered under the contacts authority, so the app's contact queries and updates reach
        // this provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        view(R.id.contact_ringtone_btn).performClick();
        Main.run(200);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the picker with contact id 7, which matches PERSON's _id.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        return contacts;
    }

    @Test
    public void aContactKeepsItsToneWhenTheDownloadFails() {
        AppConfig.ringtoneUrl = server.baseUrl() + "/media/tones/gone.wav";
        Contacts contacts = pickContact();
        Main.run(3000);
        // With the download failing, no update reaches the provider, so the contact keeps its
        // tone.
        assertNull(contacts.updated);
    }

    @Test
    public void setsAContactsRingtone() throws IOException {
        Contacts contacts = pickContact();
        Main.await(() -> contacts.updated != null);
        Main.run(1500);
        // CUSTOM_RINGTONE holds a URI whose content must equal the reference tone.
        assertArrayEquals(tone, bytes(Uri.parse(contacts.updated.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE))));
        assertEquals(main.getString(R.string.contact_ringtone_set), ShadowToast.getTextOfLatestToast());
    }
}
