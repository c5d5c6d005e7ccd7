/*
 * Runs the app's splash screen. It sets the locale and TLS provider, hides the system bars, and
 * then branches on network state and on whether this is the first launch. Offline runs go straight
 * to IntActivity. A first launch asks for storage or media permissions first, while later launches
 * count the launch and start work at once; either way, wallpaper colors and the server config are
 * then fetched. The config result either shows an update dialog or, unless this is the first
 * launch, picks an interstitial or banner from the first ad config entry. The ad callbacks and
 * no-ad branches end in proceedToNextScreen, and the firstLaunch flag set in onCreate is read
 * later in the config callback.
 */
package ava.ringtone.kpop.activity;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import app.database.DatabaseHelper;
import app.dialog.DialogManager;
import app.fetch.AppDetailsTask;
import app.fetch.ColorListTask;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import config.AppConfig;
import androidx.appcompat.app.AlertDialog;

import logging.Logger;

import model.AdConfig;
import model.ColorItem;

import app.listener.ColorListener;
import app.listener.ConfigListener;

import settings.AppSettings;

import com.google.android.gms.security.ProviderInstaller;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import locale.LocaleHelper;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import javax.net.ssl.SSLContext;

public class SplashActivity extends AppCompatActivity {
    /**
     * Used as the log tag by the static initNetworkSecurity, which has no instance to read from.
     */
    private static final String TAG = SplashActivity.class.getCanonicalName();

    /**
     * Supplies the first-launch flag that onCreate reads and then clears on the first run.
     */
    AppSettings prefStore;

    RingtoneHelper appHelper;
    /**
     * Holds the stored wallpaper colors, which loadWallpaperColors clears and refills, and
     * receives saveAboutConfig after a good config fetch.
     */
    DatabaseHelper wallpaperDb;
    
    /**
     * Root view from rl_loading; hideSystemBars reads it, so onCreate must assign it before
     * calling that method.
     */
    RelativeLayout loadingLayout;
    /**
     * True only in the run where prefStore reported a first launch; it makes fetchAdConfig skip
     * the interstitial and go straight to the next screen.
     */
    private boolean firstLaunch = false;
    /**
     * The AdMob ad held between load and dismissal; null means showInterstitialAd may start a new
     * AdMob load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Two banner dialogs, both created in onCreate with false; each is guarded by isShowing so a
     * repeat call does not show it twice.
     */
    private DialogManager etcBanner, coupangBanner;

    /**
     * On API 30+ the bars are hidden through the insets controllers of both the window and
     * loadingLayout; older versions use the legacy system UI visibility flags on loadingLayout.
     */
    private void hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();

            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // With this behavior, a swipe shows the bars only for a moment before they hide
                // again.
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }

            WindowInsetsController windowInsetsController = loadingLayout.getWindowInsetsController();
            // requireNonNull makes a null controller throw NullPointerException here instead of
            // being skipped like the window's controller above.
            Objects.requireNonNull(windowInsetsController).hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        } else {
            // IMMERSIVE_STICKY with HIDE_NAVIGATION and FULLSCREEN keeps the bars hidden after a
            // swipe, and the LAYOUT flags keep the content laid out as if the bars were absent.
            loadingLayout.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Called only from the config callback, and only when ironSourceAppKey is non-empty. The
     * advertiser id becomes the IronSource user id, and init must run before
     * loadIronSourceInterstitial can load anything.
     */
    private void initIronSource() {
         // ironsource
            IntegrationHelper.validateIntegration(SplashActivity.this); // validates the IronSource integration
            String advertisingId = IronSource.getAdvertiserId(this);
            IronSource.setUserId(advertisingId);
            SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
            IronSource.init(this, AppConfig.ironSourceAppKey);
    }

    /**
     * Used when the device is offline or the config fetch fails. On API 33+ the enter and exit
     * animations go in ActivityOptions; earlier versions apply them with overridePendingTransition
     * after starting the activity.
     */
    private void openIntActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final ActivityOptions options = ActivityOptions.makeCustomAnimation(SplashActivity.this, R.anim.enter, R.anim.exit);
            final Intent intent = new Intent(SplashActivity.this, IntActivity.class);
            startActivity(intent, options.toBundle());
        } else {
            final Intent intent = new Intent(SplashActivity.this, IntActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        // Finishing at once removes the splash from the back stack, so Back from IntActivity does
        // not return here.
        finish();
    }

    private void setTransparentStatusBar() {
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Below API 33 on Marshmallow or later, only WRITE_EXTERNAL_STORAGE is checked; if it is
     * missing, four permissions are requested. Below Marshmallow the code proceeds directly. On
     * API 33+ READ_MEDIA_IMAGES is the one checked, and five permissions are requested. Both
     * requests use code 1000, which onRequestPermissionsResult matches.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only this one permission is checked, so when it is already granted the others in
                // the array are not checked again before proceeding.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission not granted, request the permissions
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_SETTINGS,
                                    android.Manifest.permission.ACCESS_NOTIFICATION_POLICY},
                            1000);
                } else {
                    // Permission already granted, proceed with your code
                    proceedAfterPermissions();
                }
            } else {
                // Below Marshmallow, no need for runtime permission
                proceedAfterPermissions();
            }
        } else {
            // ANDROID 13
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // The result arrives asynchronously in onRequestPermissionsResult, so the splash
                // does nothing further until that callback runs.
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO,
                                android.Manifest.permission.WRITE_SETTINGS,
                                android.Manifest.permission.POST_NOTIFICATIONS
                        },
                        1000);
            } else {
                // Permission already granted, proceed with your code
                proceedAfterPermissions();
            }
        }
    }

    /**
     * Runs the same two steps that later launches run straight from onCreate. The color fetch runs
     * alone, and fetchAdConfig is what drives navigation.
     */
    private void proceedAfterPermissions() {
        loadWallpaperColors();
        fetchAdConfig();
    } 

    /**
     * The listener is registered before loadInterstitial so no callback is missed. Showing happens
     * in onAdReady, and a load failure, a show failure or a close each moves on to the next
     * screen.
     */
    private void loadIronSourceInterstitial() {
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                //* Called after an ad has been successfully loaded. */
                Logger.tag("IRON").debug("onInterstitialAdReady");
                // Readiness is checked again before showing, so showInterstitial is only called
                // for a loaded ad.
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                //* Called if an ad fails to load.  */

                Logger.tag("IRON").debug("onInterstitialAdLoadFailed " + ironSourceError);
                // Moving on after a failed load keeps the splash from waiting for an ad that will
                // not come.
                proceedToNextScreen();

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                //* Called after the interstitial ad content has been displayed to the user. */
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
                //* Called after an ad has been successfully shown. */
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                //* Called if show ad failed. */
                Logger.tag("IRON").debug("onInterstitialAdShowFailed " + ironSourceError);
                proceedToNextScreen();
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                //* Called after an ad has been clicked by the user. */
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                // Closing the ad is the normal way out of the IronSource path.
                proceedToNextScreen();
            }
        });

        IronSource.loadInterstitial();    }

    /**
     * The SSLContext returned here is not kept; the call only tests that TLSv1.2 is available and
     * logs the exception if not. ProviderInstaller then updates the security provider through
     * Google Play services synchronously, and its failures are only logged, so startup goes on
     * either way.
     */
    public static void initNetworkSecurity(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            Logger.tag(TAG).error(Log.getStackTraceString(e));
        }

        try {
            ProviderInstaller.installIfNeeded(context.getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            Logger.tag(TAG).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Matches the View.OnClickListener shape so it can be passed as a method reference; the view
     * argument is unused, and the dialog is dismissed before navigating.
     */
    private void onCoupangClicked(final View each){
         coupangBanner.dismiss();
         proceedToNextScreen();
    }

    private void onEtcClicked(final View each){
        etcBanner.dismiss();
        proceedToNextScreen();
    }

    /**
     * Opens AppConfig.updateUrl, or the Play Store details page built from this package name when
     * that setting is empty. The splash then finishes without opening any in-app screen.
     */
    private void onUpdateClicked(DialogInterface dialog, int id){
        String packageName = SplashActivity.this.getPackageName();
        String url = AppConfig.updateUrl;
        if (url.isEmpty()) {
            url =  "https://play.google.com/store/apps/details?id=" + packageName;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        dialog.dismiss();
        finish();
    }

    /**
     * Acts only when skipAllowed is true. promptUpdate's only caller here passes true, so Cancel
     * continues to the next screen but skips the IronSource init and the interstitial.
     */
    private void onUpdateSkipClicked(boolean skipAllowed, DialogInterface dialog, int id){
        if (skipAllowed) {
            proceedToNextScreen();
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Ends the splash without opening any other screen.
     */
    private void onExitClicked(DialogInterface dialog, int id){
        dialog.dismiss();
        finish();
    }

    /**
     * updateDialogAllowed is passed through to the Cancel handler and decides whether Cancel
     * continues to the next screen.
     */
    private void showUpdateDialog(String updateMsg, boolean updateDialogAllowed) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);

        alertDialog.setTitle(getString(R.string.update));

        // set dialog message
        alertDialog.setMessage(updateMsg);
        // Not cancelable, so Back or a touch outside cannot close the dialog; the user must press
        // one of its buttons.
        alertDialog.setCancelable(false);
        // On pressing Update button
        alertDialog.setPositiveButton(getString(R.string.update), (dialog, id) -> SplashActivity.this.onUpdateClicked(dialog, id));

        // updateCancelable picks between a Cancel button that may continue to the next screen and
        // an Exit button that only closes the splash.
        if (AppConfig.updateCancelable) {
            alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, id) -> onUpdateSkipClicked(updateDialogAllowed, dialog, id));
        } else {
            alertDialog.setNegativeButton(getString(R.string.exit), (dialog, id) -> onExitClicked(dialog, id));
        }

        // Showing Alert Message
        alertDialog.show();

    }

    /**
     * Works only when the network is up. The stored colors are cleared before the request, so they
     * stay empty unless a successful reply refills them. A reply with success other than "1" is
     * ignored, and a verifyStatus of "-1" shows an unauthorized-access dialog with the server
     * message.
     */
    private void loadWallpaperColors(){
        if (appHelper.isNetworkAvailable()) {
            // Runs before the request completes, so a failed or rejected fetch leaves no stored
            // colors.
            wallpaperDb.clearColors();
            new ColorListTask(new ColorListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String verifyStatus, String message, ArrayList<ColorItem> arrayList) {
                    if (success.equals("1")) {
                        if (!verifyStatus.equals("-1")) {
                            // An empty result clears the in-memory list. A non-empty one
                            // replaces what colorList held, as it replaces the stored colors.
                            if (arrayList.isEmpty()){
                                AppConfig.colorList.clear();
                            } else {
                                // Each item is stored one by one, and then the in-memory list is
                                // replaced with the same items.
                                for (ColorItem colorItem : arrayList) {
                                    wallpaperDb.insertColor(colorItem);
                                }

                                AppConfig.colorList.clear();
                                AppConfig.colorList.addAll(arrayList);
                            }
                        }else
                        {
                            // Shown instead of storing colors, and the in-memory list is left
                            // unchanged.
                            appHelper.showAlertDialog(getString(R.string.error_unauth_access), message);
                        }
                    }
                }

            }, appHelper.buildWallpaperRequest("get_wallpaper_color", 0, "", "", "", "", "", AppConfig.wallpaperCategory)).execute();
        }
    }

    /**
     * useRingtones wins: if it is set, MainActivity opens. Otherwise WallpaerActivity opens if
     * useWallpapers is set. With both false, nothing opens and the splash is not finished.
     */
    private void proceedToNextScreen() {
        if (AppConfig.useRingtones){
            openMainActivity();
        } else if (!AppConfig.useRingtones){
            if (AppConfig.useWallpapers){
                openWallpaperActivity();
            }
        }
    }

    /**
     * Posts to the UI thread so the dialog is built on the main thread, whichever thread calls
     * this.
     */
    public void promptUpdate(String message, boolean enableSkipBtn){
        runOnUiThread(() -> {
            SplashActivity.this.showUpdateDialog(message, enableSkipBtn);
        });
    }

    /**
     * Uses the same animation split as openIntActivity, but finish is posted 5 ms later on the
     * main looper instead of being called inline.
     */
    public void openMainActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.anim.enter, R.anim.exit);
            final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent, options.toBundle());
        } else {
            final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 5);
    }

    /**
     * Same as openMainActivity, but the target is WallpaerActivity.
     */
    public void openWallpaperActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.anim.enter, R.anim.exit);
            final Intent intent = new Intent(SplashActivity.this, WallpaerActivity.class);
            startActivity(intent, options.toBundle());
        } else {
            final Intent intent = new Intent(SplashActivity.this, WallpaerActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 5);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before any resources are resolved, so every getString in
        // this activity uses LocaleHelper's locale.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, otherwise Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        super.onCreate(savedInstanceState);

        // Runs before any network task starts, so the fetches below use the updated provider when
        // installation succeeds.
        initNetworkSecurity(this);

        setContentView(R.layout.activity_splash);

        loadingLayout = findViewById(R.id.rl_loading);

        appHelper = new RingtoneHelper(this);
        prefStore = new AppSettings(this);
        wallpaperDb = new DatabaseHelper(this);

        etcBanner = new DialogManager(this, false);
        coupangBanner = new DialogManager(this, false);

        // Must follow the assignment of loadingLayout above, because hideSystemBars reads it.
        hideSystemBars();
        setTransparentStatusBar();

        if (appHelper.isNetworkAvailable()) {

            // On a returning launch the count goes up by one, for example from 3 to 4, and work
            // starts at once. On a first launch the flag is cleared and the count is reset to 0
            // before the permission prompt, so even a denial leaves the next launch treated as
            // returning.
            if (!prefStore.isFirstLaunch()) {
                AppSettings.setLaunchCount(AppSettings.getLaunchCount() + 1);
                loadWallpaperColors();
                fetchAdConfig();
            } else {
                prefStore.setFirstLaunch(false);
                AppSettings.setLaunchCount(0);
                firstLaunch = true;
                requestStoragePermissions();
            }
        } else {
            // Offline launches skip permissions, colors, config and ads entirely.
            openIntActivity();
        }

    }

    @Override
    protected void onDestroy() {
        // Nothing is released here; the banners and ad objects are left as they are.
        super.onDestroy();
    }

    /**
     * Only request code 1000 is handled, and only the first grant result decides. For example,
     * granting images but denying video still proceeds, while an empty result array counts as
     * denial and shows a toast before finishing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permissions granted, proceed with your code
                proceedAfterPermissions();
            } else {
                // Permissions denied
                RingtoneHelper.showLongToast(SplashActivity.this,getString(R.string.err_cannot_use_features));
                finish();
            }
        }
    }

    /**
     * Works only when the network is up. A success of "1" saves the config and compares version
     * codes. It then either prompts for an update, or initializes IronSource and goes to the next
     * screen (first launch) or to showInterstitialAd. Any other success value, or being offline,
     * sends the user to IntActivity.
     */
    public void fetchAdConfig() {
        if (appHelper.isNetworkAvailable()) {
            new AppDetailsTask(SplashActivity.this, new ConfigListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String success, String message, String result_code) {
                    if (success.equals("1")) {
                        wallpaperDb.saveAboutConfig();
                        String versionCode = "";

                        try {
                            PackageInfo packageInfo;
                            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                // getLongVersionCode also folds versionCodeMajor into the high 32
                                // bits, so a nonzero major makes this text larger than the plain
                                // versionCode.
                                versionCode = String.valueOf(packageInfo.getLongVersionCode());
                            } else {
                                versionCode = String.valueOf(packageInfo.versionCode);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.tag(TAG).error(Log.getStackTraceString(e));
                        }

                        // versionCode holds the installed code as text, and any mismatch prompts,
                        // whether the server value is higher or lower. For example, installed 42
                        // against latest "43" prompts, while "42" continues. If the package lookup
                        // fails, versionCode stays "", so any non-empty latest code prompts.
                        if (AppConfig.updateEnabled && !AppConfig.latestVersionCode.equals(versionCode)){
                            promptUpdate(AppConfig.updateMessage, true);
                        } else {
                            // IronSource is initialized whatever network the ad config names,
                            // whenever a key is configured.
                            if (!AppConfig.ironSourceAppKey.isEmpty()){
                                // init iron source
                                initIronSource();
                                Logger.tag("IRON").debug("startIronSourceInitTask");
                            }

                            // First-launch users never see an interstitial, since they have just
                            // gone through the permission prompt.
                            if (firstLaunch) {
                                proceedToNextScreen();
                            } else {
                                showInterstitialAd();
                            }
                        }

                    } else {
                        openIntActivity();
                    }
                }


            }).execute();
        }else {
            openIntActivity();
        }
    }

    /**
     * Loads with a default AdRequest for admobInterstitialId and shows the ad as soon as it loads.
     * A dismissal, a failure to show or a failure to load each clears the field and moves on to
     * the next screen.
     */
    public void loadAdmobInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, AppConfig.admobInterstitialId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = ad;
                         // The ad is shown right in the load callback, so the user sees it as soon
                         // as it arrives.
                         ad.show(SplashActivity.this);

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitialAd = null;
                                        Logger.tag("TAG").debug("The ad was dismissed.");
                                        proceedToNextScreen();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitialAd = null;
                                        Logger.tag("TAG").debug("The ad failed to show.");
                                        proceedToNextScreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Logger.tag("TAG").debug("The ad was shown.");
                                    }
                                });


                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Logger.tag("admob").warn(loadAdError.getMessage());
                        // Handle the error
                        interstitialAd = null;
                        Logger.tag("TAG").debug("onAdFailedToLoad() with error: ");
                        // Moving on after a load failure keeps the splash from hanging when no ad
                        // is available.
                        proceedToNextScreen();
                    }
                });
    }

    /**
     * A random number from 0 to 99 is drawn and compared to the entry's percent. Under "admob",
     * adIndex 2 selects a Facebook interstitial and any other value selects AdMob. "iron" and
     * "coupang" pick their own paths, and any other network shows the ETC banner when etcAds has
     * entries.
     */
    public void showInterstitialAd() {

        // Only the first entry of adConfigs drives the decision, so the list must hold at least
        // one entry or get(0) throws IndexOutOfBoundsException.
        AdConfig adConfig = AppConfig.adConfigs.get(0);
        if (adConfig.enabled) {
            // With percent 30, draws from 0 to 29 pass, giving 30 chances in 100. A percent of 0
            // never shows an ad, and 100 or more always does.
            int percentage = AppConfig.adConfigs.get(0).percent;
            Random ran = new Random();
            int randomPercentage = ran.nextInt(100);
            if (randomPercentage < percentage) {
                // Show ad
                if (AppConfig.adConfigs.get(0).network.equals("admob")) {

                    Logger.tag("Constant.ad_idx").debug(String.valueOf(AppConfig.adIndex));
                    // The value is logged first so the choice between Facebook and AdMob can be
                    // traced.
                    if (AppConfig.adIndex == 2) {

                        // This local variable hides the AdMob field of the same name, so the field
                        // stays untouched on this path.
                        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, AppConfig.facebookInterstitialId);
                        // Create listeners for the Interstitial Ad
                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial displayed callback
                                Logger.tag("Splash").error("Interstitial ad disPlaying.");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                Logger.tag("Splash").error("Interstitial ad dismissed.");
                                // Dismissal is the normal exit from the Facebook ad, and an error
                                // below exits the same way.
                                proceedToNextScreen();

                            }

                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                // Ad error callback
                                Logger.tag("Splash").error("Interstitial ad failed to load: %s", adError.getErrorMessage());
                                proceedToNextScreen();

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                // Show the ad
                                interstitialAd.show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        };

                        // The listener is attached through the load config, and loadAd starts the
                        // request that ends in onAdLoaded or onError.
                        final com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .build();
                        //load the ad
                        interstitialAd.loadAd(loadAdConfig);
                    } else {
                        // A new AdMob load starts only when the field holds no earlier ad.
                        if (interstitialAd == null) {
                            loadAdmobInterstitial();
                        }
                    }

                } else if (AppConfig.adConfigs.get(0).network.equals("iron")) {
                    // Depends on fetchAdConfig having run initIronSource, which happens only when
                    // ironSourceAppKey is non-empty.
                    loadIronSourceInterstitial();
                } else if (AppConfig.adConfigs.get(0).network.equals("coupang")) {
                  // Requires at least one Coupang item whose scripts array has at least one entry,
                  // because both index 0 reads would throw otherwise.
                  String [] coupangDetails = AppConfig.coupangItems.get(0).getScripts();
                    Logger.tag("getCoupangScript").debug(coupangDetails[0]);
                    Logger.tag("Constant.AD_COUPANG").debug("COUPANG");
                    // The literal text "null" in the first script entry means no Coupang script,
                    // and then no banner is shown and the splash moves on straight away.
                    if (!coupangDetails[0].equals("null")){
                        // The isShowing guard stops a repeat call from opening the banner a second
                        // time.
                        if (!coupangBanner.isShowing()){
                            coupangBanner.showStartDialog("COUPANG");
                            coupangBanner.showDialog();
                            // The cancel button is wired after the banner is shown; pressing it
                            // dismisses the banner and moves on.
                            coupangBanner.cancelButton.setOnClickListener(this::onCoupangClicked);
                        }
                    } else {
                        proceedToNextScreen();
                    }
                } else {
                   // Any network value not matched above lands here; an empty etcAds list skips
                   // the banner and moves on.
                   if (!AppConfig.etcAds.isEmpty()){

                       if (!etcBanner.isShowing()){
                           etcBanner.showStartDialog("ETC");
                           etcBanner.showDialog();
                           etcBanner.cancelButton.setOnClickListener(this::onEtcClicked);
                       }
                   } else {
                       proceedToNextScreen();
                   }
                }
            } else {
                // The random draw did not reach the percent, so no ad is shown this launch.
                proceedToNextScreen();

            }
        } else {
            // The first ad entry is disabled, so the splash moves on without an ad.
            proceedToNextScreen();
        }
    }

}
