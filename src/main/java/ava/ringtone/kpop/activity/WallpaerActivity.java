/*
 * Hosts the wallpaper side of the app: a toolbar, a bottom navigation bar whose slots swap
 * fragments into frame_container, a ringtone/wallpaper switch that starts MainActivity, and banner
 * and popup ads. onCreate builds the navigation items and picks the first screen. That is search
 * when a search_item extra arrives, otherwise the Popular wallpaper list. Bottom-nav taps arrive
 * in onMenuSelected, while showFragment and showSearchFragment change screens directly; each
 * records the current screen in the static selectedFragment string. handleBackPress is reached
 * from the system back callback and from every toolbar navigation listener, and it reads that
 * string and the fragment back stack to choose between popping, returning to Popular, or the
 * review/ad path. Ad work is paused, resumed and destroyed along with the activity lifecycle.
 */
package ava.ringtone.kpop.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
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
import config.AppConfig;
import counter.UsageCounter;
import app.database.DatabaseHelper;
import app.fragments.CategoryFragment;
import app.fragments.FavoritesFragment2;
import fragments.SearchFragment;
import app.fragments.WallpaperFragment;
import locale.LocaleHelper;
import logging.Logger;
import navigation.BottomNavCallback;
import ads.AdManager;
import app.util.ThemeColors;

import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements BottomNavCallback so onMenuSelected receives slot taps; requestInAppReview and
 * showAdForSelectedProvider are not defined here and come from BaseActivity or its ancestors.
 */
public class WallpaerActivity extends BaseActivity implements BottomNavCallback {
    public static final String[] PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_SETTINGS"};
    /**
     * Static, so it is shared by every instance of this activity. handleBackPress branches on its
     * value: FragmentWallpaper, FragmentWallpaperLatest, FragmentWallpaperOther,
     * FragmentWallpaperFavorite, FragmentWallpaperCategory or FragmentWallpaperSearch.
     */
    public static String selectedFragment = "";
    /**
     * Runtime class name, so a subclass logs under its own name; used as the tag when caught
     * exceptions are logged.
     */
    private final String logTag = getClass().getName();
    RingtoneHelper appHelper;

    DatabaseHelper dataHelper;
    FragmentTransaction fragmentTransaction = null;
    FragmentManager fragmentManager;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    RelativeLayout tabLayout;
    RelativeLayout ringtoneButton;
    RelativeLayout wallpaperButton;
    RelativeLayout wallpaperDivider;
    RelativeLayout ringtoneDivider;
    RelativeLayout adPopupLayout;
    RelativeLayout bottomDivider;
    ImageView adPopup;
    ImageView adPopupClose;
    TextView wallpaperLabel;
    TextView ringtoneLabel;
    ImageView wallpaperIcon;
    ImageView ringtoneIcon;
    String fromSource = "";
    String searchItem = "";
    /**
     * Reused fragment instances indexed by bottom-nav slot: 0 and 1 are separate WallpaperFragment
     * objects told apart by their pos argument, 2 is favorites and 3 is categories. onMenuSelected
     * reads fragments.get(newIndex), so this order must match the menu list built in onCreate.
     */
    private ArrayList<Fragment> fragments;
    public LottieBottomNav bottomNav;


    /**
     * Called before leaving for Latest, Favorites, slot 3, search or settings, so audio started
     * from the ringtone adapter stops when the screen changes; the Popular tab does not call it.
     */
    private void stopPlayback() {
        RingtoneAdapter3.stopPlayback();
    }

    /**
     * The draw-system-bar-backgrounds flag must be set for setStatusBarColor to take effect; the
     * color is the theme primary as resolved by ThemeColors.
     */
    private void applyStatusBarColor() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeColors.resolvePrimaryColor(this));
    }

    private static void onTaskComplete(Task<Void> task) {
        task.isSuccessful();
    }

    /**
     * These getters look the view up again on each call rather than returning the cached fields
     * set in onCreate.
     */
    public CoordinatorLayout getMainContent() {
        return findViewById(R.id.main_content);
    }

    public AppBarLayout getAppBarLayout() {
        return findViewById(R.id.app_bar);
    }

    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here, before super, means every resource and string this activity loads goes
        // through the context that LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedState) {

        // Enabled from the start, so the system back gesture always routes to handleBackPress
        // instead of the default finish; registering with this activity as owner ties the callback
        // to its lifecycle.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.tag("onBackPressed").error("callback");
                handleBackPress();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);

        // The theme must be applied before setContentView so the inflated layout and the
        // ThemeColors lookups use AppTheme10.
        super.setTheme(R.style.AppTheme10);
        super.onCreate(savedState);
        setContentView(R.layout.activity_main);
        applyStatusBarColor();

        // Extras are read only when a from key is present; a non-empty search_item then makes
        // onCreate open the search screen instead of Popular.
        if (getIntent().hasExtra("from")) {
            Bundle bundle = getIntent().getExtras();
            fromSource = bundle.getString("from");
            searchItem = bundle.getString("search_item");
        }

        // The topic name is the literal prefix topic plus the configured value, e.g. an fcmTopic
        // of 7 gives topic7.
        FirebaseMessaging.getInstance().subscribeToTopic("topic" + AppConfig.fcmTopic)
                .addOnCompleteListener(WallpaerActivity::onTaskComplete);
        appHelper = new RingtoneHelper(this);
        appHelper.configureWindow(getWindow());
        dataHelper = new DatabaseHelper(this);
        appBarLayout = findViewById(R.id.app_bar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull turns a missing action bar into an immediate exception rather than a
        // later null dereference; setSupportActionBar just above supplies it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Attach the custom behavior to the app bar
        ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(new AppBarLayoutBehavior());
        // Default toolbar Up handler. Each non-home screen replaces it with its own listener, and
        // all of them call handleBackPress.
        toolbar.setNavigationOnClickListener(this::onToolbarBack);
        tabLayout = findViewById(R.id.tab_layout);
        // Hides the ringtone/wallpaper switch row when the config turns it off; its buttons are
        // still wired further down.
        if (!AppConfig.showTabLayout) {
            tabLayout.setVisibility(View.GONE);
        }
        // Skips loading another interstitial while the helper's static flag says one is pending.
        if (!RingtoneHelper.interstitialPending) {
            appHelper.loadInterstitialAd(this, 2);
        }
        fragments = new ArrayList<>(4);
        fragments.add(new WallpaperFragment());
        fragments.add(new WallpaperFragment());
        fragments.add(new FavoritesFragment2());
        fragments.add(new CategoryFragment());

        bottomNav = findViewById(R.id.bottom_nav);
        // Base label uses the primary color and size 12 for both states, so the label style is the
        // same whether a slot is selected or not.
        BottomNavLabel baseLabel = BottomNavLabelBuilder.create(getResources().getString(R.string.popula))
                .selectedColor(ThemeColors.resolvePrimaryColor(this))
                .unselectedColor(ThemeColors.resolvePrimaryColor(this))
                .selectedTextSize(12)
                .unselectedTextSize(12)
                .build();

        // Template item: the other items are built with BottomNavItemFactory.copy from this one,
        // then set their own label and icon files.
        BottomNavItem navItemPopular = BottomNavItemFactory.create("menu_pop_icon.json", BottomNavItem.MenuIconSource.Raw, baseLabel, "popula")
                .lottieProgress(0.0f)
                .autoPlay(false)
                .build();

        // Each later label is built from the previous one and changes only its text.
        BottomNavLabel latestLabel = BottomNavLabelBuilder.from(baseLabel).label(getResources().getString(R.string.latest)).build();
        BottomNavItem navItemLatest = BottomNavItemFactory.copy(navItemPopular, latestLabel)
                .selectedIcon("menu_pop_icon.json")
                .unselectedIcon("menu_pop_icon.json")
                .autoPlay(false)
                .build();

        BottomNavLabel favouriteLabel = BottomNavLabelBuilder.from(latestLabel).label(getResources().getString(R.string.favourite)).build();
        BottomNavItem navItemFavorite = BottomNavItemFactory.copy(navItemPopular, favouriteLabel)
                .selectedIcon("menu_fav_icon.json")
                .unselectedIcon("menu_fav_icon.json")
                .autoPlay(false)
                .build();

        BottomNavLabel categoryLabel = BottomNavLabelBuilder.from(favouriteLabel).label(getResources().getString(R.string.categories)).build();
        BottomNavItem navItemCategory = BottomNavItemFactory.copy(navItemPopular, categoryLabel)
                .selectedIcon("menu_exp_icon.json")
                .unselectedIcon("menu_exp_icon.json")
                .autoPlay(false)
                .build();

        BottomNavItem navMore = BottomNavItemFactory.copy(navItemPopular, BottomNavLabelBuilder.from(categoryLabel).label(getResources().getString(R.string.more_label)).build())
                .selectedIcon("more_app_icon.json")
                .unselectedIcon("more_app_icon.json")
                .autoPlay(false)
                .build();

        // Slot 3 depends on the config. It holds More when categories are off and more-apps is on.
        // There is no slot 3 when both are off. Otherwise it holds Categories, whatever
        // useWallpaperMoreMenu says.
        if (!AppConfig.useWallpaperCategory && AppConfig.useWallpaperMoreMenu) {
            ArrayList<BottomNavItem> menuItems = new ArrayList<>(4);
            menuItems.add(navItemPopular);
            menuItems.add(navItemLatest);
            menuItems.add(navItemFavorite);
            menuItems.add(navMore);
            bottomNav.setMenuItemList(menuItems);
        } else if (!AppConfig.useWallpaperCategory && !AppConfig.useWallpaperMoreMenu) {
            // With both flags off the bar has three slots, so onMenuSelected never receives
            // newIndex 3.
            ArrayList<BottomNavItem> menuItems = new ArrayList<>(3);
            menuItems.add(navItemPopular);
            menuItems.add(navItemLatest);
            menuItems.add(navItemFavorite);
            bottomNav.setMenuItemList(menuItems);
        } else {
            ArrayList<BottomNavItem> menuItems = new ArrayList<>(4);
            menuItems.add(navItemPopular);
            menuItems.add(navItemLatest);
            menuItems.add(navItemFavorite);
            menuItems.add(navItemCategory);
            bottomNav.setMenuItemList(menuItems);
        }
        // The callback is set before the first setSelectedIndex call below.
        bottomNav.setCallback(this);

        // A search request selects -1, outside the slot range 0 to 3, and shows search. Otherwise
        // slot 0 is selected and Popular is shown through showFragment, whose title check takes
        // the home branch.
        if (!searchItem.isEmpty()) {
            bottomNav.setSelectedIndex(-1);
            showSearchFragment();
        } else {
            bottomNav.setSelectedIndex(0);
            showFragment(new WallpaperFragment(), getResources().getString(R.string.popula), fragmentManager);
        }
        ringtoneButton = findViewById(R.id.ringtone_button);
        ringtoneButton.setOnClickListener(this::openRingtones);
        wallpaperButton = findViewById(R.id.wallpaper_button);
        wallpaperButton.setOnClickListener(this::openWallpapers);
        wallpaperDivider = findViewById(R.id.divider_wallpaper);
        ringtoneDivider = findViewById(R.id.divider_ringtone);
        ringtoneIcon = findViewById(R.id.icon_ringtone);
        wallpaperIcon = findViewById(R.id.icon_wallpaper);
        ringtoneLabel = findViewById(R.id.label_ringtone);
        wallpaperLabel = findViewById(R.id.label_wallpaper);
        // Paints the wallpaper side white and the ringtone side in the surface color, marking this
        // activity as the wallpaper side of the switch.
        updateTabColors(1);

        LinearLayout adView = findViewById(R.id.adView);
        adPopupLayout = findViewById(R.id.rl_ad_popup);
        adPopup = findViewById(R.id.ad_popup);
        adPopupClose = findViewById(R.id.ad_popup_close);

        bottomDivider = findViewById(R.id.bdivider);

        // The banner is shown 200 ms after creation on the main looper. The popup waits 5000 ms
        // and is scheduled only when checkPopupCooldown returns 0.
        new Handler(Looper.getMainLooper()).postDelayed(() -> showAd(adView), 200);
        if (RingtoneHelper.checkPopupCooldown() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(this::showPopup, 5000);
        }
        Logger.tag("checkPopupViewd").debug(String.valueOf(RingtoneHelper.checkPopupCooldown()));
    }

    /**
     * Two modes, chosen by comparing title with the popula string. Popular clears the back stack
     * and replaces the container, so it becomes the root screen with no Up arrow. Any other title
     * hides an existing fragment and adds the new one on top, recording the title as the
     * back-stack entry name that handleBackPress later shows in the toolbar. Any exception is
     * caught and logged, not rethrown.
     */
    protected void showFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        try {
            // popBackStack only enqueues the pop, so the count stays the same while the loop runs
            // and one pop is requested for each entry present at the start.
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++)
                getSupportFragmentManager().popBackStack();
            if (title.equals(getString(R.string.popula))) {

                selectedFragment = "FragmentWallpaper";
                Bundle args = new Bundle();
                // pos 1 on the Popular screen; the Latest tab gives its WallpaperFragment pos 0.
                args.putInt("pos", 1);
                fragment.setArguments(args);
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.back_enter, R.anim.back_exit, 0, 0)
                        .replace(R.id.frame_container, fragment, title)
                        .commit();

                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.app_name));
            } else {

                selectedFragment = "FragmentWallpaperOther";
                // Chooses the fragment to hide by position. With an empty back stack this is index
                // 0 of the manager's fragment list; with one entry it is index 1.
                Fragment wallpaperFrag = getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount());
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                        .hide(wallpaperFrag)
                        .add(R.id.frame_container, fragment, title)
                        .addToBackStack(title)
                        .commit();
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbar.setTitle(title);
                getSupportActionBar().setTitle(title);

                // Swaps the toolbar listener so Up on this screen goes through handleBackPress.
                toolbar.setNavigationOnClickListener(this::onOtherBack);
            }
        } catch (Exception ex) {
            Logger.tag(logTag).error(Log.getStackTraceString(ex));
        }
    }

    /**
     * Uses replace with no addToBackStack, so search adds no back-stack entry of its own. With an
     * empty stack, back from search reaches the branch of handleBackPress that returns to Popular.
     */
    protected void showSearchFragment() {
        try {
            selectedFragment = "FragmentWallpaperSearch";
            Fragment searchFragment = new SearchFragment();
            Bundle args = new Bundle();
            // Passes the searchItem field, which holds the launch intent's value or the initial
            // empty string.
            args.putString("search_item", searchItem);
            searchFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                    .replace(R.id.frame_container, searchFragment, getString(R.string.search)).commit();
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(getResources().getString(R.string.search));
            Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.search));
        } catch (Exception ex) {
            Logger.tag(logTag).error(Log.getStackTraceString(ex));
        }
    }

    /**
     * From API 33 the animation travels in the ActivityOptions bundle. Older versions call
     * overridePendingTransition right after startActivity, where it must follow the start to
     * apply. This activity is not finished and stays on the stack.
     */
    private void openRingtones(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.anim.back_enter, R.anim.back_exit);
            startActivity(new Intent(WallpaerActivity.this, MainActivity.class), options.toBundle());
        } else {
            startActivity(new Intent(WallpaerActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        }

    }

    /**
     * Only moves the bottom-nav selection to slot 0, the Popular tab.
     */
    private void openWallpapers(View v) {
        bottomNav.setSelectedIndex(0);
    }

    /**
     * Visibility is checked right after showBanner returns, so the divider appears only if
     * showBanner has made the view visible by then.
     */
    private void showAd(LinearLayout adView) {
        AdManager.showBanner(adView, this, 3);
        if (adView.getVisibility() == View.VISIBLE) {
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }

    private void showPopup() {
        AdManager.setupPopupAdView(adPopupLayout, adPopup, adPopupClose);
    }

    /**
     * The per-screen Up listeners all delegate to handleBackPress; they differ only in name.
     */
    private void onOtherBack(View v) {
        handleBackPress();
    }

    private void onLatestBack(View v) {
        handleBackPress();
    }

    private void onFavouriteBack(View v) {
        handleBackPress();
    }

    private void onCategoriesBack(View v) {
        handleBackPress();
    }

    private void onToolbarBack(View v) {
        handleBackPress();
    }

    /**
     * Fixed coloring: the wallpaper label, icon and divider in white, and the ringtone label and
     * icon in the theme surface color. The ringtone divider is left as it is.
     */
    private void updateTabColors(int pos) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.indicator, typedValue, true);

        wallpaperLabel.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        wallpaperIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
        wallpaperDivider.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        ringtoneLabel.setTextColor(ThemeColors.resolveSurfaceColor(this));
        ringtoneIcon.setColorFilter(ThemeColors.resolveSurfaceColor(this));
    }

    // On the home tab, or with nothing to return to, back leaves via a review request or an ad;
    // otherwise it pops the back stack or returns to the home tab.
    private void handleBackPress() {
        Logger.tag("_selectedFrag").debug(String.valueOf(selectedFragment));

        // On the home screen the usage count picks the action. The count must be above 1 and a
        // multiple of 5: 5 or 10 gives a review request, while 0, 1 or 6 gives the ad.
        if (selectedFragment.equals("FragmentWallpaper")) {
            Handler handler = new Handler(Looper.getMainLooper());
            if (UsageCounter.getCount() > 1 && UsageCounter.getCount() % 5 == 0) {
                // The 10 ms post runs the call on the main looper after the current back event has
                // been handled.
                handler.postDelayed(this::requestInAppReview, 10);
            } else {
                handler.postDelayed(this::showAdForSelectedProvider, 10);
            }
        } else {
            // A non-empty back stack means showFragment added screens on top; each back press pops
            // one level.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                getSupportFragmentManager().popBackStack();

                // The toolbar title comes from the name of the entry at index count - 1, and
                // showFragment names entries with the screen title.
                int index = getSupportFragmentManager().getBackStackEntryCount() - 1;
                String title = getSupportFragmentManager().getBackStackEntryAt(index).getName();
                Objects.requireNonNull(getSupportActionBar()).setTitle(title);
                Logger.tag("_title").debug(title);
            } else {

                // A known non-home screen with nothing to pop returns to Popular. Any other value,
                // such as the initial empty string, takes the review/ad path.
                if (selectedFragment.equals("FragmentWallpaperOther") || selectedFragment.equals("FragmentWallpaperLatest") || selectedFragment.equals("FragmentWallpaperCategory") || selectedFragment.equals("FragmentWallpaperFavorite") || selectedFragment.equals("FragmentWallpaperSearch")) {
                    bottomNav.setSelectedIndex(0);
                    showFragment(new WallpaperFragment(), getResources().getString(R.string.popula), fragmentManager);
                } else {
                    Handler handler = new Handler(Looper.getMainLooper());
                    if (UsageCounter.getCount() > 1 && UsageCounter.getCount() % 5 == 0) {
                        handler.postDelayed(this::requestInAppReview, 10);
                    } else {
                        handler.postDelayed(this::showAdForSelectedProvider, 10);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1000 is checked. A denied first permission, or an empty result array
        // as when the request is cancelled, closes the activity.
        if (requestCode == 1000) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.menu_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        // Search consumes the event. The settings branch falls through to super after starting
        // SettingActivity.
        if (menuId == R.id.item_search) {
            stopPlayback();
            selectedFragment = "FragmentWallpaperSearch";
            showSearchFragment();
            return true;
        } else if (menuId == R.id.item_option) {
            stopPlayback();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.anim.enter, R.anim.exit);
                startActivity(new Intent(WallpaerActivity.this, SettingActivity.class), options.toBundle());
            } else {
                startActivity(new Intent(WallpaerActivity.this, SettingActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Ad calls are guarded so an ad failure cannot keep super.onPause from running, which the
        // framework requires.
        try {
            AdManager.pause();
        } catch (Exception ex) {
            Logger.tag(logTag).error(Log.getStackTraceString(ex));
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Resume and destroy use the same guard: ads resume before super.onResume and are
            // destroyed before super.onDestroy.
            AdManager.resume();
        } catch (Exception ex) {
            Logger.tag(logTag).error(Log.getStackTraceString(ex));
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            AdManager.destroyAll();
        } catch (Exception ex) {
            Logger.tag(logTag).error(Log.getStackTraceString(ex));
        }
        super.onDestroy();
    }

    @Override
    public void onMenuSelected(int oldIndex, int newIndex, BottomNavItem item) {
        getSupportFragmentManager();
        switch (newIndex) {
            case 0: {
                selectedFragment = "FragmentWallpaper";
                Bundle args = new Bundle();
                args.putInt("pos", 1);
                // Arguments go on the reused instance before the transaction that attaches it.
                fragments.get(newIndex).setArguments(args);

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.back_enter, R.anim.back_exit, 0, 0)
                        .replace(R.id.frame_container, fragments.get(newIndex), getString(R.string.popula))
                        .commit();
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.app_name));
                // Expands the app bar only when the toolbar sits directly in an AppBarLayout, so a
                // toolbar that was scrolled away shows again with the new screen.
                if (toolbar.getParent() instanceof AppBarLayout) {
                    ((AppBarLayout) toolbar.getParent()).setExpanded(true, true);
                }
                break;
            }
            case 1: {
                stopPlayback();
                selectedFragment = "FragmentWallpaperLatest";
                Bundle args = new Bundle();
                args.putInt("pos", 0);
                // pos 0 marks Latest; Popular uses the other WallpaperFragment instance with pos
                // 1.
                fragments.get(newIndex).setArguments(args);

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                        .replace(R.id.frame_container, fragments.get(newIndex), getString(R.string.latest))
                        .commit();
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbar.setTitle(getResources().getString(R.string.latest));
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.latest));
                toolbar.setNavigationOnClickListener(this::onLatestBack);
                if (toolbar.getParent() instanceof AppBarLayout) {
                    ((AppBarLayout) toolbar.getParent()).setExpanded(true, true);
                }
                break;
            }
            // Favorites gets no arguments, unlike slots 0 and 1.
            case 2: {
                stopPlayback();
                selectedFragment = "FragmentWallpaperFavorite";
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                        .replace(R.id.frame_container, fragments.get(newIndex), getString(R.string.favourite))
                        .commit();
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                toolbar.setTitle(getResources().getString(R.string.favourite));
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.favourite));
                toolbar.setNavigationOnClickListener(this::onFavouriteBack);
                if (toolbar.getParent() instanceof AppBarLayout) {
                    ((AppBarLayout) toolbar.getParent()).setExpanded(true, true);
                }
                break;
            }
            case 3: {
                stopPlayback();
                // More slot: opens the configured URL with ACTION_VIEW and leaves selectedFragment
                // and the current fragment unchanged.
                if (!AppConfig.useWallpaperCategory && AppConfig.useWallpaperMoreMenu){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.wallpaperMoreMenuUrl));
                    startActivity(browserIntent);
                } else {
                    selectedFragment = "FragmentWallpaperCategory";
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                            .replace(R.id.frame_container, fragments.get(newIndex), getString(R.string.categories))
                            .commit();
                    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                    toolbar.setTitle(getResources().getString(R.string.categories));
                    Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.categories));
                    toolbar.setNavigationOnClickListener(this::onCategoriesBack);
                    if (toolbar.getParent() instanceof AppBarLayout) {
                        ((AppBarLayout) toolbar.getParent()).setExpanded(true, true);
                    }
                }
                break;
            }
        }
    }

    /**
     * The three animation callbacks are part of BottomNavCallback and do no work here.
     */
    @Override
    public void onAnimationEnd(int i, BottomNavItem bottomNavItem) {

    }

    @Override
    public void onAnimationStart(int i, BottomNavItem bottomNavItem) {

    }

    @Override
    public void onAnimationCancel(int i, BottomNavItem bottomNavItem) {

    }
}
