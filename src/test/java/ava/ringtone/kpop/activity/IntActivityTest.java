/*
 * With the network off, the app's start lands on IntActivity, whose try button finishes it and
 * opens SettingActivity, the activity Main.next returns.
 */
package ava.ringtone.kpop.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;

/** The offline start: the app's offline screen and its button. */
@RunWith(RobolectricTestRunner.class)
public class IntActivityTest {

    @Test
    public void offlineStartShowsIntActivityWhoseButtonOpensSettings() {
        Main.setOnline(false);
        Activity screen = Main.startApp();
        assertTrue(screen instanceof IntActivity);
        // One click both finishes this screen and starts the settings screen.
        screen.findViewById(R.id.btn_empty_try).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(Main.next(screen) instanceof SettingActivity);
    }
}
