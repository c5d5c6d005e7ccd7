/*
 * Covers the permission screen that the ringtone detail opens before it sets a tone. setUp
 * installs a device media store and opens the home screen and the detail of row 0. Helpers switch
 * the write-settings app-op, answer the last permission request as denied, and find a view inside
 * the dialog by its tag. The tests check which sections show for a plain ringtone and for a
 * contact ringtone. A denial must leave the allow button in place, a grant must swap it for the
 * allowed mark, and closing must go on to set the tone or pick a contact. The last test checks
 * that the screen survives the activity being recreated.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.MainActivity;

/** The permission screen the detail screen shows before it sets a ringtone. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {

    private ApiServer server;
    private MainActivity main;
    private View detail;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        Main.deviceMediaStore();
        main = Main.home();
        detail = Main.openDetail(main, 0).requireView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The system setting "Allow modifying system settings" for this app. */
    private void allowWriteSettings(boolean allow) {
        // MODE_ERRORED makes the platform report the write-settings access as not given, and
        // MODE_ALLOWED reports it as given.
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), allow ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Answers the last permission request the way the user taps "Don't allow". */
    private void deny() {
        // The request is read back from the shadow, so the answer covers exactly the permissions
        // that were asked for, in the same order.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The request was made through a started activity, so delivering that activity's result
        // with the names and all-denied codes is what hands the refusal back to the app.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
    }

    private View screen(int id) {
        // The cast lets null through and requireView then fails, so every call also asserts that
        // the dialog is still up.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("custom_persmissions_screen")).requireView().findViewById(id);
    }

    @Test
    public void settingARingtoneAsksToModifySystemSettingsFirst() {
        allowWriteSettings(false);
        detail.findViewById(R.id.ringtone_ringtone_btn).performClick();
        Main.run(300);
        assertEquals(View.VISIBLE, screen(R.id.settings_permission_allow_btn_rl).getVisibility());
        // A plain ringtone needs no contacts access, so the contacts section stays hidden while
        // the write-settings section shows.
        assertEquals(View.GONE, screen(R.id.permission_contacts_wrap).getVisibility());
        screen(R.id.ex_storage_permission_allow_btn_rl).performClick();
        deny();
        // After the denial the allow button is still shown, so the user can ask again.
        assertEquals(View.VISIBLE, screen(R.id.ex_storage_permission_allow_btn_rl).getVisibility());

        screen(R.id.settings_permission_allow_btn_rl).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The system settings screen is opened for this app only, through a package URI.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        allowWriteSettings(true);
        // The access is switched on before a cancelled result arrives, so the allowed mark checked
        // below can only come from the dialog reading the app-op again, not from the result code.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Main.run(300);
        Main.grantRequestedPermissions(main);
        assertEquals(View.VISIBLE, screen(R.id.settings_permission_allowed_rl).getVisibility());

        screen(R.id.close_btn).performClick();
        // With both accesses given, closing goes on to set the tone; the wait ends once a default
        // ringtone URI exists, and the further 3000 ms lets the toast appear.
        Main.await(() -> RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE) != null);
        Main.run(3000);
        assertEquals(main.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactsRingtoneAsksForTheContacts() {
        detail.findViewById(R.id.contact_ringtone_btn).performClick();
        Main.run(300);
        // A contact ringtone needs no write-settings access, so that section is hidden.
        assertEquals(View.GONE, screen(R.id.permission_settings_wrap).getVisibility());
        screen(R.id.close_btn).performClick();
        Main.run(300);
        // Closing without contacts access refuses the action with the unable-to-set toast naming
        // the contact ringtone.
        assertEquals(main.getString(R.string.unable_to_set_toast_message, main.getString(R.string.contact_ringtone)), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.contact_ringtone_btn).performClick();
        Main.run(300);
        screen(R.id.contact_permission_allow_btn_rl).performClick();
        deny();
        assertEquals(View.VISIBLE, screen(R.id.contact_permission_allow_btn_rl).getVisibility());
        screen(R.id.contact_permission_allow_btn_rl).performClick();
        Main.grantRequestedPermissions(main);
        assertEquals(View.VISIBLE, screen(R.id.contact_permission_allowed_rl).getVisibility());
        screen(R.id.close_btn).performClick();
        Main.run(300);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Once access is granted, closing the screen opens the contact picker.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
    }

    @Test
    public void theScreenOutlivesARotation() {
        detail.findViewById(R.id.contact_ringtone_btn).performClick();
        Main.run(300);
        Bundle saved = new Bundle();
        // Saves state and builds a new activity from it, as happens on a rotation; main is
        // reassigned so the screen helper reads the restored dialog in the new activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        Main.run(300);
        assertEquals(View.VISIBLE, screen(R.id.permission_contacts_wrap).getVisibility());
        assertEquals(View.GONE, screen(R.id.permission_settings_wrap).getVisibility());
    }
}
