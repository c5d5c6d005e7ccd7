/*
 * Shows the shared AppConfig.wallpapers list as a swipeable, zoomable full-screen pager that
 * starts at the intent's "pos". On any page the user can download, share, share straight to one
 * messenger app, or set the visible wallpaper. Each button goes through checkStoragePermission,
 * which either calls performButtonAction at once or shows PermissionDialogFragment, whose answer
 * comes back through onPermissionResult. WallpaperActionTask downloads the image to a file under
 * Pictures/<app name> and then acts on it on the main thread. Downloads may first need a rewarded
 * ad from IronSource or AdMob, picked by AdManager, and the reward triggers the save. Page changes
 * refresh tags and stats through WallpaperInfoTask, and reaching the last page appends the next
 * server page to the shared list.
 */
package ava.ringtone.kpop.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import adapters.TagAdapter;

import util.AdHelper;

import app.listener.WallpaperListener;

import config.AppConfig;

import app.database.DatabaseHelper;

import app.fetch.WallpaperListTask;

import app.fragments.AdDialogFragment;
import app.fragments.PermissionDialogFragment;

import listeners.ItemClickListener;

import locale.LocaleHelper;

import logging.Logger;

import model.Wallpaper;

import okhttp3.RequestBody;

import app.task.BackgroundTask;

import dialogs.LoadingDialog;

import ads.AdManager;
import app.util.HttpUtils;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import com.bosong.frescozoomablelib.zoomable.ZoomableDraweeView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallPaperDetailsActivity extends AppCompatActivity implements PermissionDialogFragment.PermissionCallback {


    /**
     * Runtime class name, used as the tag for every logged stack trace in this activity and its
     * inner tasks.
     */
    private final String logTag = this.getClass().getName();
    int startPosition;
    int screenHeight = 0;
    private String currentWallpaperUrl, wallpaperColor;
    /**
     * Picks the list endpoint loadMoreWallpapers pages through: 0 latest, 1 most viewed, 2 most
     * rated, 3 one category (categoryId); it is read from the "pos_type" extra in onCreate.
     */
    int positionType = 0;
    /**
     * Next server page to request. onCreate overwrites it from the "page" extra, and a value of 0
     * turns paging off because onPageSelected only loads more when it is non-zero.
     */
    int pageNumber = 2;
    private int darkColor;
    private int statusBarColor;
    String wallType = "", colorIds = "", categoryId = "1", adType, androidId;
    /**
     * Set once a page comes back empty; after that onPageSelected stops asking for more pages for
     * the life of this activity.
     */
    Boolean noMorePages = false;
    public static Boolean flagOne = false;
    public static Boolean flagTwo = false;
    public static Boolean flagThree = false;
    public static Boolean flagFour = false;
    /**
     * Static and shared with the IronSource listener: onAdRewarded records the placement and
     * onAdClosed saves only if one was recorded, then clears it.
     */
    public static Placement lastRewardPlacement;
    /**
     * Static, so a loaded AdMob ad outlives this activity instance and a later instance can show
     * it; null means no ad is ready. isRewardedAdLoading stops a second load from starting while
     * one is in flight.
     */
    public static RewardedInterstitialAd rewardedInterstitialAd;
    public static boolean isRewardedAdLoading;

    Toolbar toolbar;
    LinearLayout adContainer;
    LinearLayout photoByLayout;
    ViewPager viewPager;
    WallpaperPagerAdapter pagerAdapter;
    RecyclerView recyclerViewTags;
    ArrayList<String> tags;
    TagAdapter recyclerViewTagsAdapter;
    LinearLayoutManager tagLayoutManager;
    TextView categoryTextView, resolutionText, sizeText;
    LinearLayout downloadButton, shareButton, kakaoButton, setAsButton;
    FloatingActionButton setAs;
    LinearLayout optionToggle;
    DatabaseHelper wallpaperDao;
    RingtoneHelper helper;
    AdHelper adHelper;

    final int requestCode = 102;


    /**
     * position is the tapped index in tags, which holds the visible wallpaper's tags. The tag is
     * stored in AppConfig.searchItem and also sent as the "search_item" extra, with "from" naming
     * this screen.
     */
    private void openTagSearch(View v, int position) {
        AppConfig.searchItem = tags.get(position);
        Intent intent = new Intent(WallPaperDetailsActivity.this, WallpaerActivity.class);
        intent.putExtra("from", "WallPaperDetailsActivity");
        intent.putExtra("search_item", tags.get(position));
        startActivity(intent);
    }

    private void startFabAnimation(Animation animation) {
        setAs.startAnimation(animation);
    }

    private void startToggleAnimation(Animation animation) {
        optionToggle.startAnimation(animation);
    }

    /**
     * Cancel button of the warning dialog: closes it with no ad and no download.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Yes button of the warning dialog: opens the ad dialog first, then closes the warning, so the
     * ad offer replaces it on screen.
     */
    private void confirmAndDismiss(Dialog dialog, View v) {
        showAdDialog();
        dialog.dismiss();
    }

    /**
     * AdMob reward callback. It saves currentWallpaperUrl, which performButtonAction set when
     * download was pressed, so the saved image is the page visible at that moment even if the user
     * swiped since.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        Logger.forTag("시청완료").log("다운시작");
        new WallpaperActionTask("save").executeWith(currentWallpaperUrl);
    }

    /**
     * Fetches stats for the wallpaper at position by its pid. The empty action makes
     * WallpaperInfoTask also add one to the local counter. Nothing is sent while offline, and any
     * exception (for example an index outside the list) is only logged.
     */
    private void loadWallpaperInfo(int position) {
        try {
            if (helper.isNetworkAvailable()) {
                new WallpaperInfoTask("", position, helper.buildWallpaperRequest(
                        "get_wallpaper_single", 0, "", "",
                        "", "", AppConfig.wallpapers.get(position).getPid(),
                        AppConfig.wallpaperCategory)).execute();
            }
        } catch (Exception e) {
            Logger.forTag(logTag).logError(Log.getStackTraceString(e));
        }
    }

    private void applyAuthor(String value) {
    }

    /**
     * The sheet opens expanded with the FAB turned 180°. onSlide ties the turn to the sheet:
     * offset 1 (expanded) gives 180°, 0.5 gives 90°, 0 (collapsed) gives 0°.
     */
    private void setupBottomSheet() {
        LinearLayout hideshow = findViewById(R.id.ll_hideshow);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(hideshow);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        setAs.setRotation(180f);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            public void onSlide(View bottomSheet, float slideOffset) {
                setAs.setRotation(slideOffset * 180f);
            }

            public void onStateChanged(View v, int i) {
            }
        });
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Picks length characters uniformly, with replacement, from chars. chars must be non-empty, or
     * Random.nextInt throws IllegalArgumentException. length <= 0 gives "".
     */
    public static String randomString(String chars, int length) {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int index = 0; index < length; index++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    /**
     * Linear search of AppConfig.colorList for an entry whose id equals colorId; no match falls
     * back to index 0. Example: ids ["3","7"] give 1 for "7" and 0 for "9". The caller then reads
     * that index, so colorList must not be empty.
     */
    private int indexOfColorId(String colorId) {
        int index = 0;
        while (true) {
            if (index >= AppConfig.colorList.size()) {
                index = 0;
                break;
            }
            if (colorId.equals(AppConfig.colorList.get(index).getId())) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Requests page pageNumber of the list chosen by positionType. A "1" result with an empty list
     * marks the end. A non-empty list is stored in the database under "latest" whatever the list
     * type, then appended to the shared list, and the pager is told to redraw. Any other result
     * leaves pageNumber unchanged, so reaching the last page again retries the same page.
     */
    private void loadMoreWallpapers() {
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (helper.isNetworkAvailable()) {
            // For a positionType outside 0–3 no request is built, and null is handed to
            // WallpaperListTask.
            RequestBody request = null;
            if (positionType == 0) {
                request = helper.buildWallpaperRequest("get_wallpaper_latest", pageNumber, colorIds, wallType, "", "", "", AppConfig.wallpaperCategory);
            } else if (positionType == 1) {
                request = helper.buildWallpaperRequest("get_wallpaper_most_viewed", pageNumber, colorIds, wallType, "", "", "", AppConfig.wallpaperCategory);
            } else if (positionType == 2) {
                request = helper.buildWallpaperRequest("get_wallpaper_most_rated", pageNumber, colorIds, wallType, "", "", "", AppConfig.wallpaperCategory);
            } else if (positionType == 3) {
                request = helper.buildWallpaperRequest("get_wallpaper", pageNumber, colorIds, wallType, categoryId, "", "", AppConfig.wallpaperCategory);
            }

            new WallpaperListTask(new WallpaperListener() {
                public void onStart() {
                }

                public void onEnd(String result, String value, String value2, ArrayList list, int i) {
                    if (result.equals("1")) {
                        if (list.isEmpty()) {
                            noMorePages = true;
                            return;
                        }
                        for (Wallpaper wallpaper : (ArrayList<Wallpaper>) list) {
                            wallpaperDao.insertIfAbsent(wallpaper, "latest");
                        }
                        // Advanced only after a non-empty success, so each page is requested until
                        // it arrives.
                        pageNumber++;
                        AppConfig.wallpapers.addAll(list);
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            }, request).execute();
        }
    }

    /**
     * Captures the visible page's URL into currentWallpaperUrl, the field later read by the
     * reward-driven saves. Download goes straight to a save only when adType is "NOTHING";
     * otherwise the warning → ad dialog → ad chain runs first. An unknown buttonId does nothing
     * beyond logging.
     */
    private void performButtonAction(String buttonId) {
        currentWallpaperUrl = AppConfig.wallpapers.get(viewPager.getCurrentItem()).getUrl();
        Logger.forTag("checkWallpape-url").log(currentWallpaperUrl);
        Logger.forTag("buttonId-url").log(buttonId);
        switch (buttonId) {
            case "download":
                if (adType.equals("NOTHING")) {
                    new WallpaperActionTask("save").executeWith(currentWallpaperUrl);
                } else {
                    showWarningDialog();
                }
                break;

            case "share":
                new WallpaperActionTask("share").executeWith(currentWallpaperUrl);
                break;

            case "set":
                new WallpaperActionTask("set").executeWith(currentWallpaperUrl);
                break;

            case "kakaoShare":
                new WallpaperActionTask("kakaoShare").executeWith(currentWallpaperUrl);
                break;
        }
    }

    /**
     * Derives two shades from wallpaperColor with the alpha kept: RGB times 0.7 (darkColor, the
     * info panel) and times 0.6 (statusBarColor, the status bar and pager background). Example
     * #FF8040: 0.7 gives (179,90,45) from 178.5, 89.6 and 44.8 rounded, and 0.6 gives (153,77,38).
     * Color.parseColor throws on an unparseable string, so callers must pass a valid color;
     * onCreate calls this only when the string is non-empty.
     */
    private void applyStatusBarColor() {

        int opacity = Color.alpha(Color.parseColor(wallpaperColor));
        int red = Math.round(Color.red(Color.parseColor(wallpaperColor)) * 0.7f);
        int green = Math.round(Color.green(Color.parseColor(wallpaperColor)) * 0.7f);
        int blue = Math.round(Color.blue(Color.parseColor(wallpaperColor)) * 0.7f);

        darkColor = Color.argb(opacity, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));

        opacity = Color.alpha(Color.parseColor(wallpaperColor));
        red = Math.round(Color.red(Color.parseColor(wallpaperColor)) * 0.6f);
        green = Math.round(Color.green(Color.parseColor(wallpaperColor)) * 0.6f);
        blue = Math.round(Color.blue(Color.parseColor(wallpaperColor)) * 0.6f);

        statusBarColor = Color.argb(opacity, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));

        Window window = getWindow();
        // Window.setStatusBarColor takes effect only while the window draws the system bar
        // backgrounds, so this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * Pages straight over AppConfig.wallpapers; getCount reads the live size, so pages appended by
     * loadMoreWallpapers appear after notifyDataSetChanged.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {

        private final LayoutInflater inflater;

        WallpaperPagerAdapter() {
            inflater = getLayoutInflater();
        }

        public int getCount() {
            return AppConfig.wallpapers.size();
        }

        /**
         * Builds one page: a zoomable Fresco view that loads the wallpaper URL, double-tap zoom, a
         * spinner hidden once the image is set or fails to load, and a swipe-down-to-close
         * gesture.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.layout_vp_wall, container, false);

            final CircularProgressBar progressBar = view.findViewById(R.id.pb_wall_details);
            final ZoomableDraweeView draweeView = view.findViewById(R.id.my_image_view);
            draweeView.setTapListener(new com.bosong.frescozoomablelib.zoomable.DoubleTapGestureListener(draweeView));
            Uri uri = Uri.parse(AppConfig.wallpapers.get(position).getUrl());
            draweeView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setCallerContext("ZoomableApp-MyPagerAdapter")
                    .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String s, Object imageInfo, Animatable animatable) {
                            // onFinalImageSet hands off to onImageSet, which hides the spinner
                            // before calling the base class.
                            onImageSet(s, (com.facebook.imagepipeline.image.ImageInfo) imageInfo, animatable);
                        }

                        @Override
                        public void onFailure(String s, Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            super.onFailure(s, throwable);
                        }

                        public void onImageSet(String s, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                            progressBar.setVisibility(View.GONE);
                            super.onFinalImageSet(s, imageInfo, animatable);
                        }
                    }).build());

            draweeView.setSwipeDownListener(new com.bosong.frescozoomablelib.zoomable.ZoomableController.OnSwipeDownListener() {
                @Override
                public void onSwipeDown(float percent) {
                }

                @Override
                public void onSwipeRelease(float downY) {
                    // Release distance as a percentage of the usable screen height from onCreate.
                    // Example: screenHeight 2000 with downY 600 gives 30, which closes the screen;
                    // downY 400 gives 20 and the page stays.
                    int percentage = (int) (downY / screenHeight * 100);
                    if (percentage > 25)
                        closeActivity();
                }
            });

            // The page view itself is the key object returned here; destroyItem removes it and
            // isViewFromObject compares against it.
            container.addView(view, 0);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public boolean isViewFromObject(View view, @NonNull Object object) {
            return view.equals(object);
        }
    }  // WallpaperPagerAdapter

    private void onBackClicked(View v) {
        closeActivity();
    }

    /**
     * Each of these four handlers sends a fixed button id ("download", "share", "kakaoShare",
     * "set") through checkStoragePermission, which later picks the matching WallpaperActionTask
     * action.
     */
    private void onDownloadClicked(View v) {
        Logger.forTag("WallPaperD").log("download");
        checkStoragePermission("download");
    }

    private void onShareClicked(View v) {
        Logger.forTag("WallPaperD").log("share");
        checkStoragePermission("share");
    }

    private void onKakaoClicked(View v) {
        Logger.forTag("WallPaperD").log("kakaoShare");
        checkStoragePermission("kakaoShare");
    }

    private void onSetClicked(View v) {
        Logger.debug("set");
        checkStoragePermission("set");
    }

    public void registerRewardedVideoListener() {
        // Replaces the IronSource rewarded-video listener. Only two callbacks act: onAdRewarded
        // records the placement, and onAdClosed saves the wallpaper if a reward was recorded
        // before the close. Clearing the placement afterwards stops a later close without a reward
        // from saving again.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {

            }

            @Override
            public void onAdUnavailable() {

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {

            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {

            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {

            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                if (lastRewardPlacement != null) {
                    saveWallpaper();
                    lastRewardPlacement = null;
                }
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                lastRewardPlacement = placement;
            }


        });
    }

    /**
     * Does nothing while an ad is held. Otherwise it raises the loading flag and starts an AdMob
     * load, and both the success and the failure path lower the flag. A failure leaves the field
     * null, so showRewardedInterstitial asks the user to retry.
     */
    public void loadRewardedInterstitial() {
        if (rewardedInterstitialAd != null) {
            return; // 이미 로드됨
        }

        isRewardedAdLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(this, AppConfig.rewardedAdUnitId, adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                rewardedInterstitialAd = ad;
                isRewardedAdLoading = false;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                rewardedInterstitialAd = null;
                isRewardedAdLoading = false;
            }
        });
    }

    public void preloadAd(int posType) {
        // IRON only registers the listener while no video is available; ADMOB loads unless a load
        // is already running. Any other adType, such as "NOTHING", does nothing.
        switch (adType) {
            case "IRON":
                if (!IronSource.isRewardedVideoAvailable()) {
                    registerRewardedVideoListener();
                }
                break;
            case "ADMOB":
                if (!isRewardedAdLoading) {
                    loadRewardedInterstitial();
                }
                break;
        }
    }

    /**
     * Full-screen, bottom-aligned dialog on a transparent window, so only the layout's own drawing
     * shows, with the custom popup animation. Its two buttons either dismiss it or go on to the ad
     * dialog.
     */
    public void showWarningDialog() {
        Dialog dialog = new Dialog(WallPaperDetailsActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.windowAnimations = R.style.AnimationPopupStyle;

            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_warning_wallpaper);

        TextView btnCancel = dialog.findViewById(R.id.btn_no);
        TextView btnYes = dialog.findViewById(R.id.btn_yes);

        btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));
        btnYes.setOnClickListener(v -> confirmAndDismiss(dialog, v));

        dialog.show();
    }

    /**
     * Used by the IronSource close callback; like onRewardEarned it saves whatever
     * currentWallpaperUrl holds when it is called.
     */
    public void saveWallpaper() {
        new WallpaperActionTask("save").executeWith(currentWallpaperUrl);
    }

    /**
     * Starts an IronSource video if one is ready; the save itself happens later in the listener's
     * onAdClosed. With no video ready the user only gets a retry toast.
     */
    public void showRewardedVideo() {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            RingtoneHelper.showShortToast(this, getString(R.string.please_try_again));
        }
    }

    public void showRewardedInterstitial() {
        // No ad yet (still loading, or its load failed): the user is asked to try again, and an
        // ad is loaded unless one is on its way.
        if (rewardedInterstitialAd == null) {
            RingtoneHelper.showShortToast(this, getString(R.string.please_try_again));
            preloadAd(9);
            return;
        }

        // A shown rewarded ad cannot be shown again, so both the dismiss and the show-failure
        // callbacks drop it and load the next one for the following download.
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedInterstitialAd = null;
                loadRewardedInterstitial(); // 새 광고 미리 로딩
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                rewardedInterstitialAd = null;
                loadRewardedInterstitial();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        // The reward callback starts the save; reloading is left to the dismissal callback above.
        rewardedInterstitialAd.show(this, rewardItem -> {
            onRewardEarned(rewardItem);
        });
    }

    public void showAd(int posType) {
        // Routes to the SDK that preloadAd prepared for the same adType; any other value shows
        // nothing, so no save follows.
        switch (adType) {
            case "IRON":
                showRewardedVideo();
                break;
            case "ADMOB":
                showRewardedInterstitial();
                break;
        }
    }

    /**
     * Posts a stats request for one wallpaper. In the background it parses total_download,
     * resolution and size from the "onlinebell" array (with several entries, the last wins). On
     * the main thread it writes them to the wallpaper at position and to the database. If the
     * request or parse fails, the fields stay "" and those empty values are still written.
     */
    private class WallpaperInfoTask extends BackgroundTask<String, Void, String> {

        final int position;
        final RequestBody request;
        String action;
        String downloads = "";
        String resolution = "";
        String size = "";

        WallpaperInfoTask(String action, int position, RequestBody request) {
            this.action = action;
            this.position = position;
            this.request = request;
        }

        @Override
        protected String doInBackground(String param) {
            return fetchDetails(param);
        }

        @Override
        protected void onError(Exception e) {
        }

        @Override
        protected void onPostExecute(String result) {
            updateDetails(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchDetails(String params) {
            String url = AppConfig.apiUrl;
            String jsonString = HttpUtils.fetchText(url, request);

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.getJSONArray("onlinebell");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    downloads = object.getString("total_download");
                    resolution = object.getString("resolution");
                    size = object.getString("size");
                }
            } catch (Exception e) {
                Logger.forTag(logTag).logError(Log.getStackTraceString(e));
            }

            // The index captured at construction goes back as text so that updateDetails can parse
            // it; it is not the page visible when the task ends.
            return "" + position;
        }

        protected void updateDetails(String result) {
            super.onPostExecute(result);

            int pos = Integer.parseInt(result);

            AppConfig.wallpapers.get(pos).setTotalDownloads(downloads);
            // Only the "download" action, used after a save, skips this. Any other action,
            // including the page-view requests, adds one to the wallpaper's downloads string, so
            // "12" becomes "13". A non-numeric value makes Integer.parseInt throw.
            if (!action.equals("download")) {
                int currentDownloads = Integer.parseInt(AppConfig.wallpapers.get(pos).getDownloads());
                currentDownloads += 1;
                AppConfig.wallpapers.get(pos).setDownloads(String.valueOf(currentDownloads));
            }

            // The labels are touched only if that wallpaper is still on screen, because the user
            // may have swiped away while the request ran; the model is updated either way.
            if (position == viewPager.getCurrentItem()) {
                resolutionText.setText(resolution);
                sizeText.setText(size);
            }

            AppConfig.wallpapers.get(pos).setResolution(resolution);
            AppConfig.wallpapers.get(pos).setSize(size);

            // Persists the refreshed values against the wallpaper's pid so the database matches
            // the in-memory list.
            wallpaperDao.updateStats(AppConfig.wallpapers.get(pos).getPid(), AppConfig.wallpapers.get(pos).getDownloads(),
                    AppConfig.wallpapers.get(pos).getTotalDownload(), AppConfig.wallpapers.get(pos).getResolution(),
                    AppConfig.wallpapers.get(pos).getFileSize());
        }
    }

    /**
     * Runs one action ("save", "share", "set" or "kakaoShare") for one image URL. onPreExecute
     * shows a blocking progress dialog, downloadImage writes the file in the background, and
     * handleResult uses it and dismisses the dialog. Each instance is created fresh and run once
     * through executeWith.
     */
    public class WallpaperActionTask extends BackgroundTask<String, Void, String> {

        final String action;
        private LoadingDialog progressDialog;
        File file;
        URL url;

        WallpaperActionTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String url) {
            return downloadImage(url);
        }

        @Override
        protected void onError(Exception e) {
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new LoadingDialog(WallPaperDetailsActivity.this);
            if (action.equals("save")) {
                progressDialog.setMessage(WallPaperDetailsActivity.this.getResources().getString(R.string.downloading_wallpaper));
            } else {
                progressDialog.setMessage(WallPaperDetailsActivity.this.getResources().getString(R.string.please_wait));
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String downloadImage(String url) {

            try {
                this.url = new URL(url);
                // Ten characters drawn from 36 letters and digits, with a new name on each run, so
                // result "2" only occurs when the drawn name matches a file already in the folder.
                String imgNameString = randomString("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890", 10);
                Logger.forTag("WallPaper").log(imgNameString);
                String imageName = imgNameString + ".jpg";
                Logger.forTag("WallPaper fileName").log(imageName);

                // Files for every action go into the public Pictures directory under a folder
                // named after the app, which is created on first use.
                File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        WallPaperDetailsActivity.this.getString(R.string.app_name));
                Logger.forTag("DIRECTORY").log(String.valueOf(path));

                if (!path.exists()) {
                    path.mkdirs();
                }

                this.file = new File(path, imageName);

                if (!this.file.exists()) {

                    HttpURLConnection connection = (HttpURLConnection) this.url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream is = connection.getInputStream();

                    FileOutputStream outStream = new FileOutputStream(this.file);
                    byte[] buff = new byte[4096];
                    int len = -1;
                    // Copies in 4096-byte chunks and checks for cancellation before each write; a
                    // cancelled task closes the input and returns null instead of a code.
                    while ((len = is.read(buff)) != -1) {

                        if (isCancelled()) {
                            is.close();
                            return null;
                        }

                        outStream.write(buff, 0, len);
                    }
                    outStream.flush();
                    outStream.close();
                    is.close();
                    connection.disconnect();

                    // Only saves are passed to the media scanner so they show up in gallery apps;
                    // files downloaded for share or set are written to the same folder but not
                    // scanned.
                    if (action.equals("save")) {
                        MediaScannerConnection.scanFile(WallPaperDetailsActivity.this,
                                new String[]{this.file.getAbsolutePath()}, null,
                                (path1, uri) -> onMediaScanned(path1, uri));
                    }
                    // Result codes read by handleResult: "1" new file written, "2" name already
                    // present, "0" any exception during the URL, folder, network or file steps.
                    return "1"; // downloaded successfully

                } else {
                    return "2"; // file already exists
                }

            } catch (Exception e) {
                Logger.forTag(logTag).logError(Log.getStackTraceString(e));
                return "0";
            }
        }

        private static void onMediaScanned(String path, Uri uri) {
        }

        /**
         * "1" and "2" both count as success and run the action; anything else shows a retry toast.
         * The progress dialog is dismissed on every path that reaches the end.
         */
        protected void handleResult(String result) {

            if (result.equals("1") || result.equals("2")) {
                switch (action) {
                    case "save":
                        if (result.equals("2")) {
                            RingtoneHelper.showShortToast(WallPaperDetailsActivity.this, WallPaperDetailsActivity.this.getString(R.string.wallpaper_already_saved));
                        } else {
                            // A fresh save is reported to the server with action "download". That
                            // refreshes the stats and skips the local counter bump applied to page
                            // views. The request is skipped while offline, but the saved toast
                            // still shows.
                            if (helper.isNetworkAvailable()) {
                                new WallpaperInfoTask("download", viewPager.getCurrentItem(), helper.buildWallpaperRequest(
                                        "download_wallpaper", 0, "", "",
                                        "", "", AppConfig.wallpapers.get(viewPager.getCurrentItem()).getPid(),
                                        AppConfig.wallpaperCategory)).execute();
                            }
                            RingtoneHelper.showShortToast(WallPaperDetailsActivity.this, WallPaperDetailsActivity.this.getString(R.string.wallpaper_saved));
                        }
                        break;
                    case "set":
                        // SetWallpaperActivity gets the file through AppConfig statics rather than
                        // the intent; only the wallpaper color travels as the "isColor" extra.
                        AppConfig.wallpaperFile = file;
                        AppConfig.wallpaperUri = Uri.fromFile(AppConfig.wallpaperFile);
                        Logger.forTag("WallPaper").log(String.valueOf(AppConfig.wallpaperUri));
                        Intent intent = new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class);
                        intent.putExtra("isColor", wallpaperColor);
                        startActivity(intent);
                        break;
                    case "kakaoShare":
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + this.file.getAbsolutePath()));
                        share.putExtra(Intent.EXTRA_SUBJECT, WallPaperDetailsActivity.this.getString(R.string.share_app));
                        share.putExtra(Intent.EXTRA_TEXT, WallPaperDetailsActivity.this.getString(R.string.get_more_wall) + "\n" + WallPaperDetailsActivity.this.getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
                        if (!resInfo.isEmpty()) {
                            for (ResolveInfo info : resInfo) {
                                if (info.activityInfo.name.startsWith("com.kakao.talk")) {
                                    ActivityInfo activity = info.activityInfo;
                                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                    share.addCategory(Intent.CATEGORY_LAUNCHER);
                                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    share.setComponent(name);
                                    startActivity(share);
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        // Plain share: the same JPEG send intent, but through the system chooser
                        // so the user picks the target app.
                        Intent wallpaperShare = new Intent(Intent.ACTION_SEND);
                        wallpaperShare.setType("image/jpeg");
                        wallpaperShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + this.file.getAbsolutePath()));
                        wallpaperShare.putExtra(Intent.EXTRA_TEXT, WallPaperDetailsActivity.this.getString(R.string.get_more_wall) + "\n" + WallPaperDetailsActivity.this.getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(wallpaperShare, WallPaperDetailsActivity.this.getResources().getString(R.string.share_wallpaper)));
                        break;
                }
            } else {
                RingtoneHelper.showShortToast(WallPaperDetailsActivity.this, WallPaperDetailsActivity.this.getString(R.string.please_try_again));
            }

            progressDialog.dismiss();
        }
    }


    /**
     * Wraps the base context so resources load in the locale LocaleHelper chooses before any view
     * or string is created.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Callback from PermissionDialogFragment. When granted is true, only a toast is shown:
     * unable_to_set_toast_message filled with a label for the action, or null for an unknown id.
     * When granted is false, the action for buttonId runs on the visible page, with download going
     * through the same ad check as performButtonAction.
     */
    @Override
    public void onPermissionResult(Boolean granted, Boolean dontAsk, String buttonId) {
        if (granted) {
            String errorMsg;

            switch (buttonId) {
                case "set":
                    errorMsg = getString(R.string.wallpaper_set);
                    break;
                case "download":
                    errorMsg = getString(R.string.wallpaper_saved);
                    break;
                case "kakaoShare":
                case "share":
                    errorMsg = getString(R.string.share_wallpaper);
                    break;
                default:
                    errorMsg = null;
                    break;
            }

            RingtoneHelper.showShortToast(
                    this,
                    getString(R.string.unable_to_set_toast_message, errorMsg));
        } else {
            // The action applies to the visible page, as in performButtonAction.
            currentWallpaperUrl = AppConfig.wallpapers.get(viewPager.getCurrentItem()).getUrl();
            switch (buttonId) {
                case "kakaoShare":
                    new WallpaperActionTask("kakaoShare").executeWith(currentWallpaperUrl);
                    break;
                case "set":
                    new WallpaperActionTask("set").executeWith(currentWallpaperUrl);
                    break;
                case "share":
                    new WallpaperActionTask("share").executeWith(currentWallpaperUrl);
                    break;
                case "download":
                    if (adType.equals("NOTHING")) {
                        new WallpaperActionTask("save").executeWith(currentWallpaperUrl);
                    } else {
                        showWarningDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Below Android 6 nothing is checked and the action runs at once. From 6 up to 12L it needs
     * WRITE_EXTERNAL_STORAGE, and from 13 on READ_MEDIA_IMAGES. Without the permission the dialog
     * fragment is shown, carrying buttonId so its answer can be matched back in
     * onPermissionResult.
     */
    public void checkStoragePermission(String buttonId) {
        /*버전별 권한확인*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Logger.forTag("Permission").log("허용안됨");
                    FragmentManager fm = getSupportFragmentManager();
                    PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment(buttonId);
                    permissionDialogFragment.show(fm, "custom_persmissions_screen");
                } else {
                    Logger.forTag("Permission").log("허용됨");
                    performButtonAction(buttonId);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                        != PackageManager.PERMISSION_GRANTED) {
                    Logger.forTag("Permission").log("허용안됨");
                    FragmentManager fm = getSupportFragmentManager();
                    PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment(buttonId);
                    permissionDialogFragment.show(fm, "custom_persmissions_screen");
                } else {
                    Logger.forTag("Permission").log("허용됨");
                    performButtonAction(buttonId);
                }
            }
        } else {
            performButtonAction(buttonId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back goes through finish() like the toolbar and home paths, so every exit behaves the
        // same.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeActivity();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // The theme must be set before setContentView for the inflated views to use it.
        setTheme(R.style.AppTheme10);
        setContentView(R.layout.activity_wallpaper_details);

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        toolbar = findViewById(R.id.toolbar_wall_details);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));

        wallpaperDao = new DatabaseHelper(this);
        adHelper = new AdHelper(this);

        helper = new RingtoneHelper(this);

        helper.configureWindow(getWindow());
        helper.makeStatusBarTransparent(getWindow());

        // Extras say where the user came from: start index, list type, next page and filters. A
        // missing "page" gives 0, which turns paging off.
        startPosition = getIntent().getIntExtra("pos", 0);
        positionType = getIntent().getIntExtra("pos_type", 0);
        pageNumber = getIntent().getIntExtra("page", 0);
        wallType = getIntent().getStringExtra("wallType");
        colorIds = getIntent().getStringExtra("color_ids");
        // Only the category list (type 3) reads "cid"; other types keep the default "1", which
        // loadMoreWallpapers sends only for type 3.
        if (positionType == 3) {
            categoryId = getIntent().getStringExtra("cid");
        }

        screenHeight = helper.getAvailableHeight();

        // AppConfig.wallpapers must already hold startPosition. The first id of the wallpaper's
        // comma list picks the color, so "5,2" uses color id 5.
        String wallColorIds = AppConfig.wallpapers.get(startPosition).getColorIds();
        String[] splitValues = wallColorIds.split(",");
        Logger.forTag("wallcolor").logError(wallColorIds);

        int index = indexOfColorId(splitValues[0]);
        wallpaperColor = AppConfig.colorList.get(index).getColor();
        // With an empty color string the shades are not computed, and darkColor and statusBarColor
        // stay 0, which is fully transparent when they are applied as backgrounds below.
        if (!wallpaperColor.isEmpty())
            applyStatusBarColor();
        Logger.forTag("isColor").logError(wallpaperColor);

        /* AdManager Init */
        adType = AdManager.chooseAdType(9);
        preloadAd(9);

        /* Ad Show */
        adContainer = findViewById(R.id.adView);
        AdManager.showBanner(adContainer, this, 6);

        photoByLayout = findViewById(R.id.photo_by_li);
        // Relies on applyStatusBarColor having run above; the panel and pager take its darker
        // shades.
        photoByLayout.setBackgroundColor(darkColor);

        viewPager = findViewById(R.id.vp_wall_details);
        viewPager.setBackgroundColor(statusBarColor);

        downloadButton = findViewById(R.id.wallpaper_download);
        shareButton = findViewById(R.id.wallpaper_shareapp);
        kakaoButton = findViewById(R.id.wallpaper_kakaotalk);
        setAsButton = findViewById(R.id.wallpaper_setas);
        categoryTextView = findViewById(R.id.tv_details_cat);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);
        setAs = findViewById(R.id.wallpaper_set_as_wallpaper);
        optionToggle = findViewById(R.id.ll_option_toggle);

        // The page listener is attached only after setCurrentItem, so the first page never fires
        // onPageSelected and its stats are requested here instead.
        loadWallpaperInfo(startPosition);
        recyclerViewTags = findViewById(R.id.rv_tags);
        tagLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewTags.setLayoutManager(tagLayoutManager);
        recyclerViewTags.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps this list object, so onPageSelected refills it in place rather than
        // replacing it.
        tags = new ArrayList<>(Arrays.asList(AppConfig.wallpapers.get(startPosition).getTags().split(",")));
        recyclerViewTagsAdapter = new TagAdapter(tags, WallPaperDetailsActivity.this);
        recyclerViewTags.setAdapter(recyclerViewTagsAdapter);
        applyAuthor(AppConfig.wallpapers.get(startPosition).getDownloads());

        if (AppConfig.showCategoryText)
            categoryTextView.setText(RingtoneHelper.unescapeHtml(AppConfig.wallpapers.get(startPosition).getCategory()));

        pagerAdapter = new WallpaperPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);

        downloadButton.setOnClickListener(v -> onDownloadClicked(v));
        shareButton.setOnClickListener(v -> onShareClicked(v));
        kakaoButton.setOnClickListener(v -> onKakaoClicked(v));
        setAsButton.setOnClickListener(v -> onSetClicked(v));

        // Seeds the URL so it has a value before any button is pressed; performButtonAction
        // refreshes it on each press.
        currentWallpaperUrl = AppConfig.wallpapers.get(viewPager.getCurrentItem()).getUrl();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

            // Refreshes stats and tags for the new page. When paging is on and the last loaded
            // page is selected, it fetches more; with 20 wallpapers, selecting index 19 requests
            // page pageNumber.
            public void onPageSelected(int position) {
                int currentItem = viewPager.getCurrentItem();
                loadWallpaperInfo(currentItem);
                tags.clear();
                tags.addAll(Arrays.asList(AppConfig.wallpapers.get(currentItem).getTags().split(",")));
                recyclerViewTagsAdapter.notifyDataSetChanged();

                if (pageNumber != 0 && !noMorePages && currentItem == AppConfig.wallpapers.size() - 1) {
                    loadMoreWallpapers();
                }
            }
        });

        recyclerViewTags.addOnItemTouchListener(new ItemClickListener(this, (v, position) -> openTagSearch(v, position)));
        setupBottomSheet();

        // Fades in the FAB after 500 ms and the options toggle after 200 ms; fillAfter keeps each
        // view in the animation's end state.
        Animation animationFlip = AnimationUtils.loadAnimation(this, R.anim.fade);
        animationFlip.setFillAfter(true);
        new Handler(Looper.getMainLooper()).postDelayed(() -> startFabAnimation(animationFlip), 500);

        Animation animationFlip1 = AnimationUtils.loadAnimation(this, R.anim.fade);
        animationFlip1.setFillAfter(true);
        new Handler(Looper.getMainLooper()).postDelayed(() -> startToggleAnimation(animationFlip), 200);

    }

    @Override
    public void onDestroy() {
        try {
            AdManager.destroyAll();
        } catch (Exception e) {
            Logger.forTag(logTag).logError(Log.getStackTraceString(e));
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {
            AdManager.pause();
        } catch (Exception e) {
            Logger.forTag(logTag).logError(Log.getStackTraceString(e));
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            AdManager.resume();
        } catch (Exception e) {
            Logger.forTag(logTag).logError(Log.getStackTraceString(e));
        }
        super.onResume();
    }


    // 광고 다이얼로그 표시
    public void showAdDialog() {
        // Choosing to watch shows the ad for the current adType, and its reward starts the save.
        // Skipping does nothing, so no download happens.
        AdDialogFragment dialog = AdDialogFragment.newInstance();

        dialog.setListener(new AdDialogFragment.AdListener() {
            @Override
            public void onAdWatched() {
                showAd(9);
            }

            @Override
            public void onAdSkipped() {
            }
        });

        dialog.show(getSupportFragmentManager(), "AdDialogFragment");
    }
}
