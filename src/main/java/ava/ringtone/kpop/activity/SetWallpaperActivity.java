/*
 * Loads the image at AppConfig.wallpaperUri into a crop view, lets the user crop it in place, and
 * applies the crop as home, lock or combined wallpaper, chosen from a bottom sheet. onCreate wires
 * the views, tints the status bar and background from the "isColor" extra, and preloads an
 * interstitial unless the ad type is empty or "NOTHING". Each choice starts a WallpaperSetTask.
 * The task takes the cropped bitmap before its background work, hands it to WallpaperManager and
 * reports through onWallpaperResult. After each attempt, a delayed step bumps the shared
 * AppConfig.adActionCount and may show the interstitial.
 */
package ava.ringtone.kpop.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import ads.AdManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImageView;

import config.AppConfig;
import dialogs.LoadingDialog;
import locale.LocaleHelper;
import logging.Logger;
import app.task.BackgroundTask;

public class SetWallpaperActivity extends AppCompatActivity {
    CropImageView cropImageView;

    FloatingActionButton saveButton;
    /**
     * Written in WallpaperSetTask.onPreExecute and read by setWallpaper, so the bitmap crosses
     * from the setup step to the background step through this field.
     */
    Bitmap croppedBitmap;
    BottomSheetDialog optionsSheet;
    LoadingDialog loadingDialog;
    private final String tag = getClass().getName();
    /**
     * Empty or "NOTHING" means no interstitial is loaded in onCreate or shown in
     * maybeShowInterstitial.
     */
    private String adState = "";

    private String colorHex;
    /**
     * Stays 0, which is fully transparent, when colorHex is empty and applyStatusBarColor is
     * skipped.
     */
    private int statusBarColor;
    RelativeLayout mainLayout;
    RingtoneHelper helper;



    private void applyStatusBarColor() {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        int color = Color.parseColor(colorHex);
        int alpha = Color.alpha(color);
        // Each RGB channel is scaled to 60% and rounded while alpha is kept, so #FF8040 gives red
        // 153, green 77 (76.8) and blue 38 (38.4), which is #FF994D26.
        int red = Math.round(Color.red(color) * 0.6f);
        int green = Math.round(Color.green(color) * 0.6f);
        int blue = Math.round(Color.blue(color) * 0.6f);
        statusBarColor = Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws its own system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    // Click handlers for layout-based UI
    private void onCropClick(View view) {
        // Replaces the shown image with its cropped result, so a later crop or wallpaper set
        // starts from the already cropped image.
        cropAndPreview();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSetClick(View view) {
        showSetOptionsSheet();
    }

    private void showInterstitialAd() {
        AdManager.showInterstitial(this, 7);
    }

    private void maybeShowInterstitial() {
        // The counter lives in AppConfig, so it keeps counting across every caller of this method,
        // not just this screen.
        int actionCount = AppConfig.adActionCount + 1;
        AppConfig.adActionCount = actionCount;
        // The ad shows only on multiples of adInterval: with an interval of 3, counts 3 and 6
        // qualify. adInterval must be nonzero, because the modulo throws ArithmeticException on
        // zero.
        if (actionCount > 0 && actionCount % AppConfig.adInterval == 0 &&
                !adState.equals("NOTHING") && !adState.isEmpty()) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The ad shows one second after the check passes.
            handler.postDelayed(() -> showInterstitialAd(), 1000);
        }
    }

    private void onHomeOptionClick(View view) {
        RingtoneHelper.showShortToast(this, getString(R.string.setting_Home));
        // These target strings must match the cases in setWallpaper.
        new WallpaperSetTask().execute("home");
        optionsSheet.dismiss();
    }

    private void onLockOptionClick(View view) {
        RingtoneHelper.showShortToast(this, getString(R.string.setting_Lock));
        new WallpaperSetTask().execute("lock");
        optionsSheet.dismiss();
    }

    private void onBothOptionClick(View view) {
        RingtoneHelper.showShortToast(this, getString(R.string.setting_Wallpaper));
        new WallpaperSetTask().execute("all");
        optionsSheet.dismiss();
    }

    /**
     * Dropping the reference is safe because showSetOptionsSheet builds a fresh sheet each time.
     */
    private void onOptionsSheetDismissed(DialogInterface dialogInterface) {
        optionsSheet = null;
        dialogInterface.dismiss();
    }

    private void showSetOptionsSheet() {
        View sheetView = getLayoutInflater().inflate(R.layout.layout_set_wall, null);
        optionsSheet = new BottomSheetDialog(this);
        optionsSheet.setContentView(sheetView);
        // Clears the sheet container's background so the inflated layout's own background shows.
        optionsSheet.getWindow().findViewById(R.id.design_bottom_sheet).
                setBackgroundResource(android.R.color.transparent);
        optionsSheet.getWindow().getAttributes().windowAnimations =
                R.style.AnimationPopupStyle;

        TextView homeScreenButton = optionsSheet.
                findViewById(R.id.homeScreenButton);
        TextView lockScreenButton = optionsSheet.
                findViewById(R.id.lockScreenButton);
        TextView homeAndLockScreenButton = optionsSheet.
                findViewById(R.id.homeAndLockScreenButton);

        homeScreenButton.setOnClickListener(this::onHomeOptionClick);
        lockScreenButton.setOnClickListener(this::onLockOptionClick);
        homeAndLockScreenButton.setOnClickListener(this::onBothOptionClick);

        optionsSheet.show();
        // The listener is set after show(), so it fires on any later dismissal, including the one
        // after an option is tapped.
        optionsSheet.setOnDismissListener(this::onOptionsSheetDismissed);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is what later getString calls read from.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public void finishActivity() {
        finish();
    }

    public void cropAndPreview() {
        Bitmap croppedImage = cropImageView.getCroppedImage();
        Logger.tag("cropped").debug(String.valueOf(croppedImage));
        cropImageView.setImageBitmap(croppedImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Back presses go through this enabled callback and simply finish the screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishActivity();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.AppTheme10);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);

        helper = new RingtoneHelper(this);
        helper.makeStatusBarTransparent(getWindow());
        helper.configureWindow(getWindow());
        colorHex = getIntent().getStringExtra("isColor");

        // The caller must pass an "isColor" extra: getStringExtra returns null when it is missing,
        // and isEmpty() would then throw.
        if (!colorHex.isEmpty()) {
            applyStatusBarColor();
        }
        mainLayout = findViewById(R.id.rl_main);
        // With no color applied, this sets a fully transparent background.
        mainLayout.setBackgroundColor(statusBarColor);

        // The same argument, 7, is passed to AdManager.showInterstitial later.
        adState = AdManager.chooseAdType(7);
        Logger.tag("InterialAdShow").debug(adState);
        if (!adState.equals("NOTHING") && !adState.isEmpty()) {
            AdManager.loadInterstitialByType(this, 7);
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        // The dialog cannot be cancelled, so it stays up until onWallpaperResult dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        ImageView cropBtn = findViewById(R.id.ig_crop);
        cropBtn.setOnClickListener(this::onCropClick);
        ImageView backBtn = findViewById(R.id.iv_back_crop);
        backBtn.setOnClickListener(this::onBackClick);

        cropImageView = findViewById(R.id.iv_crop);
        saveButton = findViewById(R.id.button_setwallpaper);

        // The image loads asynchronously, so it may not be ready if the crop button is tapped
        // right away.
        cropImageView.setImageUriAsync(AppConfig.wallpaperUri);

        saveButton.setOnClickListener(this::onSetClick);
    }

    @Override
    public void onDestroy() {
        try {
            // Ad failures in the lifecycle callbacks are only logged, so they never block the
            // framework call that follows.
            AdManager.destroyAll();
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handles the toolbar's up arrow the same way as a back press.
        if (menuItem.getItemId() == android.R.id.home) {
            finishActivity();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onPause() {
        try {
            AdManager.pause();
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            AdManager.resume();
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
        super.onResume();
    }

    /**
     * Takes a target string and returns "1" for success or "0" when setting the wallpaper threw.
     */
    private class WallpaperSetTask extends BackgroundTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            // The bitmap is captured before the background step, so that step never reads the crop
            // view.
            croppedBitmap = cropImageView.getCroppedImage();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String target) {
            return setWallpaper(target);
        }

        /**
         * Nothing is reported here, so any exception that reaches this hook leaves the loading
         * dialog up. setWallpaper catches its own exceptions and returns "0".
         */
        @Override
        protected void onError(Exception exception) {
        }

        @Override
        protected void onPostExecute(String result) {
            onWallpaperResult(result);

        }

        protected String setWallpaper(String target) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                // Zero offset steps ask the launcher not to scroll the wallpaper across home
                // pages.
                wallpaperManager.setWallpaperOffsetSteps(0.0f, 0.0f);
                // Below API 24 the flagged setBitmap overload does not exist, so the target is
                // ignored and the plain call is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Only "all", "home" and "lock" pick a target, and any other string sets no
                    // wallpaper.
                    switch (target) {
                        case "all":
                            wallpaperManager.setBitmap(croppedBitmap);
                            break;
                        case "home":
                            wallpaperManager.setBitmap(croppedBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                            break;
                        case "lock":
                            wallpaperManager.setBitmap(croppedBitmap, null, true, WallpaperManager.FLAG_LOCK);
                            break;
                    }
                } else {
                    wallpaperManager.setBitmap(croppedBitmap);
                }
                // "1" is also returned when the target matched no case and nothing was set.
                return "1";
            } catch (Exception e) {
                Logger.tag(tag).error(Log.getStackTraceString(e));
                return "0";
            }
        }

        /**
         * On success the screen finishes, while a failure leaves it open with a long toast. Both
         * paths still schedule the interstitial and dismiss the loading dialog.
         */
        protected void onWallpaperResult(String result) {
            if (result.equals("1")) {
                RingtoneHelper.showShortToast(SetWallpaperActivity.this,getString(R.string.wallpaper_set));
                finish();
            } else {
                RingtoneHelper.showLongToast(SetWallpaperActivity.this,getString(R.string.err_set_wall));
            }
            scheduleInterstitial();
            loadingDialog.dismiss();

            super.onPostExecute(result);
        }
    }

    /**
     * With the one-second delay in maybeShowInterstitial, any ad appears about 3.5 seconds after
     * the wallpaper result.
     */
    public void scheduleInterstitial() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> maybeShowInterstitial(), 2500);
    }
}
