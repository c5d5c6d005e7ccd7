package ava.ringtone.kpop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import app.fragments.CategoryFragment2;
import app.fragments.FavoritesFragment;
import app.fragments.HomeFragment2;
import app.fragments.SearchFragment;
import ava.ringtone.kpop.Main;
import ava.ringtone.kpop.R;
import config.AppConfig;
import settings.AppSettings;

/** MainActivity reached by the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = Main.startServer();
        Main.setOnline(true);
        new AppSettings(Main.app()).setFirstLaunch(false);
        // AppConfig.adConfigs is static, so ad settings from a previous test would otherwise carry
        // over.
        AppConfig.adConfigs.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity start(int launchCount) {
        // Stores one less than asked because the start counts itself: start(5) stores 4 and the
        // app runs as launch 5.
        AppSettings.setLaunchCount(launchCount - 1);
        main = (MainActivity) Main.startApp();
        Main.run(300);
        return main;
    }

    private Fragment shown() {
        // Lets pending fragment transactions commit before the container is read.
        Main.run(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void back() {
        main.getOnBackPressedDispatcher().onBackPressed();
    }

    @Test
    public void homeListsPopularRingtonesAndNavigationSwitchesScreens() {
        start(2);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The list fills only once the API reply arrives, so the test waits for items.
        Main.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(0);
        assertEquals("Tone 12", ((TextView) top.itemView.findViewById(R.id.tv_songlist_name)).getText().toString());

        main.bottomNav.getChildAt(1).performClick();
        assertTrue(shown() instanceof FavoritesFragment);
        // Back from a tab returns to the home tab and selects index 0 again.
        back();
        assertTrue(shown() instanceof HomeFragment2);
        assertEquals(0, main.bottomNav.getSelectedIndex());
        main.bottomNav.getChildAt(2).performClick();
        assertTrue(shown() instanceof CategoryFragment2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
        main.findViewById(R.id.ringtone_button).performClick();
        assertTrue(shown() instanceof HomeFragment2);

        main.onOptionsItemSelected(main.getToolbar().getMenu().findItem(R.id.item_search));
        assertTrue(shown() instanceof SearchFragment);
        back();
        assertTrue(shown() instanceof HomeFragment2);

        main.findViewById(R.id.wallpaper_button).performClick();
        // Only the start intent is checked; the wallpaper activity itself is not launched.
        assertEquals(WallpaerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnHomeShowsTheExitDialogOrEveryFifthCountAsksForAReview() {
        // Read first, so both checks compare against the starting value.
        int token = AppSettings.getInAppReviewToken();
        start(4);
        back();
        Main.run(100);
        // On launch 4 the exit dialog is shown as a fragment tagged dlg_native_ad, and the token
        // stays the same.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dlg_native_ad") != null);
        assertEquals(token, AppSettings.getInAppReviewToken());

        start(5);
        back();
        Main.run(100);
        // On launch 5 back asks for a review instead, which moves the token up by one.
        assertEquals(token + 1, AppSettings.getInAppReviewToken());
    }
}
