/*
 * Serves as the main screen. It hosts a fragment container that a bottom navigation bar switches
 * between home, favourites, categories and an external "more" link, and it also handles a toolbar
 * menu for search and settings, a two-button tab strip, and banner and popup ads. The static
 * selectedFragment string records which kind of page is showing. switchFragment and onMenuSelected
 * write it, and handleBackNavigation reads it to choose between going home, showing a review or ad
 * prompt, or popping the fragment back stack. In onCreate the back callback is registered and the
 * theme is set before super.onCreate, and the toolbar is assigned before the first switchFragment
 * call, which depends on it.
 */
package ava.ringtone.kpop.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.lottiebottomnav.BottomNavItem;
import ava.ringtone.kpop.lottiebottomnav.BottomNavItemFactory;
import ava.ringtone.kpop.lottiebottomnav.BottomNavLabel;
import ava.ringtone.kpop.lottiebottomnav.BottomNavLabelBuilder;
import ava.ringtone.kpop.lottiebottomnav.LottieBottomNav;
import ava.ringtone.kpop.methods.RingtoneHelper;
import ava.ringtone.kpop.utils.AppBarLayoutBehavior;

import adapters.RingtoneAdapter3;
import adapters.RingtoneListAdapter;

import navigation.BottomNavCallback;

import config.AppConfig;

import counter.UsageCounter;

import app.database.DatabaseHelper;

import app.fragments.CategoryFragment2;
import app.fragments.FavoritesFragment;
import app.fragments.HomeFragment2;
import app.fragments.SearchFragment;

import logging.Logger;

import ads.AdManager;
import app.util.ThemeColors;

import locale.LocaleHelper;

import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class MainActivity extends BaseActivity implements BottomNavCallback {
    public static final String[] PERMISSIONS =
            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_SETTINGS"};
    /**
     * Static, so it outlives a single activity instance. It holds "FragmentHome",
     * "FragmentFavourite", "FragmentCategory", "FragmentSearch" or "FragmentOther", and stays
     * empty until a page is first chosen; handleBackNavigation branches on these exact strings.
     */
    public static String selectedFragment = "";
    public LottieBottomNav bottomNav;
    RingtoneHelper windowHelper;
    DatabaseHelper databaseHelper;
    Toolbar toolbar;
    FragmentManager fragmentManager;
    FragmentTransaction transaction = null;
    RelativeLayout tabLayout, ringtoneDivider, wallpaperDivider, ringtoneButton, wallpaperButton, adPopupLayout, bottomDivider;
    TextView ringtoneLabel, wallpaperLabel;
    ImageView ringtoneIcon, wallpaperIcon, adPopup, adPopupClose;
    /**
     * Filled from the launch intent's "from" and "type" extras, and only when "from" is present;
     * otherwise both stay empty. If "from" is present but "type" is not, contentType becomes null.
     */
    String fromSource = "", contentType = "";
    /**
     * Full class name, used as the logger tag for exceptions caught in the lifecycle methods.
     */
    private final String logTag = getClass().getName();

    private void stopPlayback() {
        RingtoneAdapter3.stopPlayback();
    }

    // Fills the shared array with 100 random values in [0, 32)
    private void fillRandomIndices() {
        AppConfig.colorIndexes = new int[100];
        for (int i = 0; i < 100; i++) {
            // A new Random is built on every pass; each value is still drawn from 0 to 31
            // inclusive.
            int n = new Random().nextInt(32);
            AppConfig.colorIndexes[i] = n;
        }
    }

    /**
     * Set by switchFragment as the toolbar's up-arrow listener on non-home pages, so the arrow
     * runs the same logic as the system back button.
     */
    private void onNavigationClick(View v) {
        handleBackNavigation();
    }

    /**
     * Completion listener for the topic subscription made in onCreate; it takes no action on
     * either outcome.
     */
    private static void checkTaskSuccess(Task task) {
        task.isSuccessful();
    }

    /**
     * The tab strip's ringtone button selects the first bottom-nav item, the same index onCreate
     * selects at start.
     */
    private void onRingtoneClick(View v) {
        bottomNav.setSelectedIndex(0);
    }

    /**
     * From API 33 the enter and exit animations are passed as an ActivityOptions bundle; on older
     * versions they are applied with overridePendingTransition after startActivity. Both paths use
     * the same animation resources.
     */
    private void onWallpaperClick(View v) {
        Intent intent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.anim.enter, R.anim.exit);
            intent = new Intent(MainActivity.this, WallpaerActivity.class);
            startActivity(intent, options.toBundle());
        } else {
            intent = new Intent(MainActivity.this, WallpaerActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Runs 200 ms after onCreate. The divider is shown only if the banner view is already visible
     * when AdManager.showBanner returns; a view that turns visible later leaves the divider
     * hidden.
     */
    private void showAdLayout(LinearLayout adView) {
        AdManager.showBanner(adView, this, 3);
        if (adView.getVisibility() == View.VISIBLE) {
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scheduled by onCreate 5 s after start, and only when the popup cooldown check returns 0.
     */
    private void showAdPopup() {
        AdManager.setupPopupAdView(adPopupLayout, adPopup, adPopupClose);
    }

    /**
     * Resolves the theme attribute indicator to a resource id that is used as a background. Index
     * 0 paints the ringtone label and icon white and gives its divider the indicator background;
     * any other index recolors only the wallpaper side, and neither branch resets the other tab's
     * colors.
     */
    private void updateTabIndicator(int tabIndex) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.indicator, typedValue, true);

        if (tabIndex == 0) {
            ringtoneLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
            ringtoneIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
            ringtoneDivider.setBackgroundResource(typedValue.resourceId);
        } else {
            wallpaperLabel.setTextColor(ThemeColors.resolveSurfaceColor(MainActivity.this));
            wallpaperIcon.setColorFilter(ThemeColors.resolveSurfaceColor(MainActivity.this));
            wallpaperDivider.setBackgroundColor(ThemeColors.resolvePrimaryColor(MainActivity.this));
        }
    }

    /**
     * Resumes ads and stops both players first, then branches on selectedFragment. Any of the four
     * non-home kinds returns to the home page. On home, a task is posted 10 ms later: a review
     * request when the usage count is above 1 and divisible by 5 (count 10 gives a review, 7 gives
     * an ad, 0 gives an ad), otherwise an ad.
     */
    public void handleBackNavigation() {
        AdManager.resume();
        RingtoneAdapter3.stopPlayback();
        RingtoneListAdapter.stopMediaPlayer();

        Logger.tag("_selectedFrag").debug(String.valueOf(selectedFragment));
        if (selectedFragment.equals("FragmentCategory") || selectedFragment.equals("FragmentFavourite") || selectedFragment.equals("FragmentSearch") || selectedFragment.equals("FragmentOther")) {
            bottomNav.setSelectedIndex(0);
            switchFragment(new HomeFragment2(), getResources().getString(R.string.popula));
        } else if (selectedFragment.equals("FragmentHome")) {
            Handler handler = new Handler(Looper.getMainLooper());
            if (UsageCounter.getCount() > 1 && (UsageCounter.getCount() % 5 == 0)) {
                handler.postDelayed(this::requestInAppReview, 10);
            } else {
                handler.postDelayed(this::showAdForSelectedProvider, 10);
            }
        } else {
            // Reached when selectedFragment is empty or holds an unlisted value. popBackStack only
            // enqueues the pop, so the count read just after it still includes the entry being
            // removed, and n - 1 is a valid index here.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                int n = getSupportFragmentManager().getBackStackEntryCount();
                String title = getSupportFragmentManager().getBackStackEntryAt(n - 1).getName();
                Logger.tag("_title").debug(title);
                // For a favourites, categories or search entry, the title is set, the state is
                // marked "FragmentOther", and the method recurses; the recursive call takes the
                // first branch and switches to home.
                if (title.equals(getString(R.string.favourite)) || title.equals(getString(R.string.categories)) || title.equals(getString(R.string.search))) {
                    Objects.requireNonNull(getSupportActionBar()).setTitle(title);
                    selectedFragment = "FragmentOther";
                    handleBackNavigation();
                } else {
                    // A home entry restores the app-name title with the up arrow enabled; any
                    // other name becomes the toolbar title.
                    if (title.equals(getString(R.string.popula))) {
                        selectedFragment = "FragmentHome";
                        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.app_name));
                    } else {
                        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
                    }
                }
            }
        }
    }

    /**
     * Looks the view up on every call instead of returning the toolbar field.
     */
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * The loop re-reads the count on each pass, but because the pops are asynchronous the count
     * does not drop, so one pop is queued per existing entry. The new fragment replaces the
     * container without addToBackStack and uses the title as its tag. The branch is chosen by
     * title, so any fragment passed with the popula title is treated as home.
     */
    public void switchFragment(Fragment fragment, String title) {
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getSupportFragmentManager().popBackStack();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Non-home pages slide in from the right, show the up arrow, and set both the toolbar
        // title and the up-arrow listener. The toolbar field must already be assigned, which
        // onCreate does before its first call.
        if (!title.equals(getString(R.string.popula))) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
            transaction.replace(R.id.frame_container, fragment, title);
            // commitAllowingStateLoss commits even after the state has been saved, and the change
            // can be lost if the activity is later restored from that state.
            transaction.commitAllowingStateLoss();
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(title);
            getSupportActionBar().setTitle(title);
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        } else {
            // Home records its own state, plays the back animations, hides the up arrow and shows
            // the app name in place of the popula title.
            selectedFragment = "FragmentHome";
            transaction.setCustomAnimations(R.anim.back_enter, R.anim.back_exit, 0, 0);
            transaction.replace(R.id.frame_container, fragment, title);
            transaction.commitAllowingStateLoss();
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.app_name));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Passes the base context through LocaleHelper.wrap before the activity attaches it, so
        // every resource lookup goes through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * The three animation callbacks are required by BottomNavCallback and are left empty.
     */
    @Override
    public void onAnimationStart(int index, BottomNavItem item) {

    }

    @Override
    public void onAnimationCancel(int index, BottomNavItem item) {

    }

    @Override
    public void onAnimationEnd(int index, BottomNavItem item) {

    }

    /**
     * index is a position in the list built in onCreate, not a fixed item. With category off and
     * the more menu on, the list is popula, favourite, more, so index 2 fails the category test
     * and opens the URL; with category on, index 2 opens categories. Case 3 exists only in the
     * four-item list. Index 0 does not stop playback.
     */
    @Override
    public void onMenuSelected(int id, int index, BottomNavItem item) {
        switch (index) {
            case 0:
                selectedFragment = "FragmentHome";
                switchFragment(new HomeFragment2(), getResources().getString(R.string.popula));
                break;
            case 1:
                stopPlayback();
                selectedFragment = "FragmentFavourite";
                switchFragment(new FavoritesFragment(), getResources().getString(R.string.favourite));
                break;
            case 2:
                stopPlayback();
                if (AppConfig.useRingtoneCategory || (!AppConfig.useBellMoreMenu)) {
                    selectedFragment = "FragmentCategory";
                    switchFragment(new CategoryFragment2(), getResources().getString(R.string.categories));
                } else {
                    // Opens the configured URL with ACTION_VIEW; if no app can handle it,
                    // startActivity throws ActivityNotFoundException.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.bellMoreMenuUrl)));
                }
                break;
            case 3:
                stopPlayback();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.bellMoreMenuUrl)));
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // Created enabled and tied to this activity's lifecycle, so every back press goes to
        // handleBackNavigation and the activity is never finished by the default back handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackNavigation();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(R.style.AppTheme);
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        if (getIntent().hasExtra("from")) {
            fromSource = getIntent().getExtras().getString("from");
            contentType = getIntent().getExtras().getString("type");
        }
        // Topic name is "topic" followed by the configured id, for example id 5 gives "topic5".
        FirebaseMessaging.getInstance().subscribeToTopic("topic" + AppConfig.topicId).addOnCompleteListener(MainActivity::checkTaskSuccess);
        windowHelper = new RingtoneHelper(this);
        windowHelper.configureWindow(getWindow());
        databaseHelper = new DatabaseHelper(this);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        // The cast requires the app bar's parent to be a CoordinatorLayout; the default scrolling
        // behavior is replaced with AppBarLayoutBehavior.
        CoordinatorLayout.LayoutParams androidToolbarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        androidToolbarParams.setBehavior(new AppBarLayoutBehavior());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        fragmentManager = getSupportFragmentManager();
        tabLayout = findViewById(R.id.tab_layout);
        if (!AppConfig.tabsEnabled)
            tabLayout.setVisibility(View.GONE);
        // The interstitial load is skipped while the static RingtoneHelper flag is set.
        if (!RingtoneHelper.interstitialPending) {
            windowHelper.loadInterstitialAd(this, 2);
        }
        bottomNav = findViewById(R.id.bottom_nav);
        // Runs on every onCreate and replaces the shared color index array.
        fillRandomIndices();
        ThemeColors.resolvePrimaryColor(this);

        // popLabel is the template: each later label is built from the previous one with only the
        // text changed, so all four share its colors and 12-size text. Each later item is copied
        // from pop with new icon assets.
        BottomNavLabel popLabel = BottomNavLabelBuilder.create(getResources().getString(R.string.popula)).unselectedColor(ThemeColors.resolvePrimaryColor(this)).selectedColor(ThemeColors.resolvePrimaryColor(this)).unselectedTextSize(12).selectedTextSize(12).build();
        BottomNavItem pop = BottomNavItemFactory.create("menu_pop_icon.json", BottomNavItem.MenuIconSource.Raw, popLabel, "popula").lottieProgress(0.f).autoPlay(false).build();

        BottomNavLabel favLabel = BottomNavLabelBuilder.from(popLabel).label(getResources().getString(R.string.favourite)).build();
        BottomNavItem favourite = BottomNavItemFactory.copy(pop, favLabel).unselectedIcon("menu_fav_icon.json").selectedIcon("menu_fav_icon.json").autoPlay(false).build();

        BottomNavLabel cateLabel = BottomNavLabelBuilder.from(favLabel).label(getResources().getString(R.string.categories)).build();
        BottomNavItem category = BottomNavItemFactory.copy(pop, cateLabel).unselectedIcon("menu_exp_icon.json").selectedIcon("menu_exp_icon.json").autoPlay(false).build();

        BottomNavLabel moreLabel = BottomNavLabelBuilder.from(cateLabel).label(getResources().getString(R.string.more_label)).build();
        BottomNavItem more = BottomNavItemFactory.copy(pop, moreLabel).unselectedIcon("more_app_icon.json").selectedIcon("more_app_icon.json").autoPlay(false).build();

        // Change Menu dynamically
        if (!AppConfig.useRingtoneCategory && AppConfig.useBellMoreMenu) {
            // Category off and more menu on gives three items: popula, favourite, more.
            ArrayList<BottomNavItem> list = new ArrayList<>(3);
            list.add(pop);
            list.add(favourite);
            list.add(more);
            bottomNav.setMenuItemList(list);
        } else if (!AppConfig.useRingtoneCategory && !AppConfig.useBellMoreMenu) {
            // Both flags off gives two items: popula and favourite.
            ArrayList<BottomNavItem> list = new ArrayList<>(2);
            list.add(pop);
            list.add(favourite);
            bottomNav.setMenuItemList(list);
        } else if (AppConfig.useRingtoneCategory && !AppConfig.useBellMoreMenu) {
            // Category on and more menu off gives three items: popula, favourite, category.
            ArrayList<BottomNavItem> list = new ArrayList<>(3);
            list.add(pop);
            list.add(favourite);
            list.add(category);
            bottomNav.setMenuItemList(list);
        } else {
            // Both flags on gives all four items, matching cases 0 to 3 in onMenuSelected.
            ArrayList<BottomNavItem> list = new ArrayList<>(4);
            list.add(pop);
            list.add(favourite);
            list.add(category);
            list.add(more);
            bottomNav.setMenuItemList(list);
        }
        // The callback is attached before index 0 is selected, and switchFragment then loads the
        // home page explicitly.
        bottomNav.setCallback(this);
        bottomNav.setSelectedIndex(0);
        // Home Fragment
        switchFragment(new HomeFragment2(), getResources().getString(R.string.popula));
        ringtoneButton = findViewById(R.id.ringtone_button);
        ringtoneButton.setOnClickListener(this::onRingtoneClick);
        wallpaperButton = findViewById(R.id.wallpaper_button);
        wallpaperButton.setOnClickListener(this::onWallpaperClick);
        wallpaperDivider = findViewById(R.id.divider_wallpaper);
        ringtoneDivider = findViewById(R.id.divider_ringtone);
        ringtoneIcon = findViewById(R.id.icon_ringtone);
        wallpaperIcon = findViewById(R.id.icon_wallpaper);
        ringtoneLabel = findViewById(R.id.label_ringtone);
        wallpaperLabel = findViewById(R.id.label_wallpaper);
        // Starts with the ringtone tab highlighted.
        updateTabIndicator(0);
        LinearLayout adView = findViewById(R.id.adView);
        adPopupLayout = findViewById(R.id.rl_ad_popup);
        adPopup = findViewById(R.id.ad_popup);
        adPopupClose = findViewById(R.id.ad_popup_close);
        bottomDivider = findViewById(R.id.bdivider);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> showAdLayout(adView), 200);
        // The popup is scheduled only when the cooldown check returns 0; the banner is scheduled
        // unconditionally 200 ms after start.
        if (RingtoneHelper.checkPopupCooldown() == 0) {
            handler.postDelayed(this::showAdPopup, 5000);
        }

        // Calls the cooldown check a second time just to log its value.
        Logger.tag("checkPopupViewd").debug(String.valueOf(RingtoneHelper.checkPopupCooldown()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds item_search and item_option, which onOptionsItemSelected
        // handles.
        getMenuInflater().inflate(R.menu.menu_option, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Errors from ad teardown or playback stop are logged, so super.onDestroy still runs.
        try {
            AdManager.destroyAll();
            RingtoneAdapter3.stopPlayback();
        } catch (Exception e) {
            Logger.tag(logTag).error(Log.getStackTraceString(e));
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search stops playback, marks the search state and swaps the page in, consuming the event
        // by returning true.
        if (item.getItemId() == R.id.item_search) {
            stopPlayback();
            selectedFragment = "FragmentSearch";
            switchFragment(new SearchFragment(), getResources().getString(R.string.search));
            return true;
        }
        if (item.getItemId() == R.id.item_option) {
            stopPlayback();
            Intent intent;
            // The settings item uses the same version split for its animation as the wallpaper
            // button, then falls through to the superclass call.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.anim.enter, R.anim.exit);
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent, options.toBundle());
            } else {
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            // Ads are paused before super.onPause, and any exception is logged so the superclass
            // call is not skipped.
            AdManager.pause();
        } catch (Exception e) {
            Logger.tag(logTag).error(Log.getStackTraceString(e));
        }
        super.onPause();
    }

    // Closes the screen when the first requested permission is not granted
    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permission, int[] results) {
        super.onRequestPermissionsResult(code, permission, results);
        if (code == 1000) {
            // An empty results array, as when the request is cancelled, also finishes the
            // activity.
            if (results.length <= 0 || results[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        try {
            // Ads are resumed before super.onResume, with failures logged the same way as in
            // onPause.
            AdManager.resume();
        } catch (Exception e) {
            Logger.tag(logTag).error(Log.getStackTraceString(e));
        }
        super.onResume();
    }

}
