/*
 * Drives the settings screen, opened through MainActivity's options menu, against a local
 * ApiServer. It flips three switches and checks each one's stored AppSettings value right away. It
 * then checks the same values again after the screen is closed and opened once more. tearDown
 * stops the server and puts the three static settings back to push on, log on and verbose off,
 * which are the starting values the first toggles assume.
 */
package ava.ringtone.kpop.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import settings.AppSettings;

/** SettingActivity opened from MainActivity's menu: each switch stores what the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own server and
     * tearDown stops that one.
     */
    private final ApiServer server = Main.startServer();

    @After
    public void tearDown() {
        server.stop();
        AppSettings.setPushEnabled(true);
        AppSettings.setLogEnabled(true);
        AppSettings.setVerboseLog(false);
    }

    /**
     * Clicks the switch and hands it back, so the caller can read its new checked state straight
     * after the click.
     */
    private static CompoundButton toggle(Activity settings, int id) {
        CompoundButton button = settings.findViewById(id);
        button.performClick();
        return button;
    }

    @Test
    public void switchesChangeTheStoredSettings() {
        Main.setOnline(true);
        // Clears the first-launch flag, which otherwise sends the splash into the permission
        // request first (see SplashActivityTest).
        new AppSettings(Main.app()).setFirstLaunch(false);
        MainActivity main = (MainActivity) Main.startApp();
        Main.run(300);
        main.onOptionsItemSelected(main.getToolbar().getMenu().findItem(R.id.item_option));
        Activity settings = Main.next(main);
        assertTrue(settings instanceof SettingActivity);

        // Each switch starts from the value tearDown restores, so one click turns push and images
        // off and the image-indicator switch on. The getter after each click shows the change was
        // written through: the images switch is read back via isLogEnabled and the indicator
        // switch via isVerboseLog.
        assertFalse(toggle(settings, R.id.switch_push).isChecked());
        assertFalse(AppSettings.isPushEnabled());
        assertFalse(toggle(settings, R.id.switch_images).isChecked());
        assertFalse(AppSettings.isLogEnabled());
        assertTrue(toggle(settings, R.id.switch_image_indicators).isChecked());
        assertTrue(AppSettings.isVerboseLog());

        // The toolbar's navigation button is an ImageButton child, so clicking every ImageButton
        // closes the screen without knowing its id.
        ViewGroup toolbar = settings.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
        // Reopens settings; the switches must now show the stored values rather than what the
        // layout starts with.
        main.onOptionsItemSelected(main.getToolbar().getMenu().findItem(R.id.item_option));
        Activity again = Main.next(main);
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_push)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.switch_images)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_image_indicators)).isChecked());
    }
}
