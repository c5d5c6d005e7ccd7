/*
 * Holds process-wide ad state in static fields and decides, for each numbered slot in
 * AppConfig.adConfigs, which ad network fills a view or a full-screen moment. chooseAdType draws a
 * random number against the slot's percent and returns a network tag. showBanner, loadSmartBanner,
 * showInterstitial and loadInterstitialByType switch on that tag to load AdMob, Facebook Audience
 * Network or IronSource units, a scripted web view, or a random image from the AppConfig item
 * lists. Interstitials are loaded ahead of time into static fields and shown later only if they
 * are still present and ready; dismissal callbacks clear those fields so the next load call
 * refills them. pause, resume and destroyAll forward lifecycle events to whatever ad objects the
 * static fields still hold.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Random;

import app.util.FullscreenWebView;
import app.util.ImageLoader;
import config.AppConfig;
import logging.Logger;
import model.AdItem;
import settings.AppSettings;

/**
 * The class is abstract and has only static members, so it works as a namespace. Every method
 * reads and writes the shared fields below, which means calls from different screens overwrite one
 * another's ad objects.
 */
public abstract class AdManager {

    /**
     * Last Facebook interstitial requested. loadFacebookInterstitial sets it, and dismissal or
     * destroyAll nulls it. loadInterstitialByType uses its null state to decide whether to start a
     * new load.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Most recent AdMob banner from loadAdmobBanner. pause, resume and destroyAll act only on this
     * reference.
     */
    private static com.google.android.gms.ads.AdView admobBannerAd;
    private static com.facebook.ads.AdView facebookBannerAd;
    /**
     * IronSource banner currently attached. Both banner loaders overwrite it, and
     * destroyIronSourceBanner and destroyAll release it.
     */
    public static IronSourceBannerLayout ironSourceBanner;
    /**
     * Item list that chooseAdType or chooseAdTypeSimple picked for the ETC outcome. Only its
     * emptiness is read here, to choose between ETC and NOTHING.
     */
    private static ArrayList etcAdItems;
    /**
     * Activity read by pause, resume and showNativeAd. It is used for IronSource lifecycle calls,
     * for layout inflation and for the destroyed/finishing check.
     */
    private static Activity currentActivity;
    /**
     * Native ad currently displayed by showNativeAd. It is destroyed before being replaced, so
     * only one displayed native ad is held at a time.
     */
    private static NativeAd currentNativeAd;
    /**
     * Filled by onNativeAdLoaded from the preloading path in loadAdsByType. It is kept for later
     * display rather than attached to a view here.
     */
    public static NativeAd loadedNativeAd;
    /**
     * Set to true when a preloaded native ad arrives and to false when that preload fails.
     */
    public static boolean nativeAdLoaded;
    private static NativeAd cachedNativeAd;
    public static NativeAd unifiedNativeAd;
    /**
     * Loader kept from the ADMOB branch of loadAdsByType. loadAdmobNative builds a local loader
     * with the same name instead, so this field reflects only the preloading path.
     */
    public static AdLoader adLoader; // AdLoader 인스턴스 선언
    /**
     * AdMob interstitial ready to show. It is set on a successful load and nulled on load failure,
     * dismissal or failed show, so a non-null value means an ad not yet used.
     */
    public static InterstitialAd interstitialAd;
    /**
     * IronSource interstitial readiness, driven by the listener from
     * setIronSourceInterstitialListener. It is a boxed Boolean that starts at false and is only
     * ever assigned true or false, so unboxing it in loadInterstitialByType is sound.
     */
    public static  Boolean interstitialReady = false;
    /**
     * Set to true when a Facebook rectangle load begins and back to false only on an error from
     * that same ad.
     */
    public static boolean facebookBannerLoading;
   /**
    * Facebook rectangle ad built by loadAdsByType. AdView here is the imported
    * com.facebook.ads.AdView, not the AdMob class.
    */
   public static AdView facebookRectangleAd;

    /**
     * Destroyed and nulled together with facebookRectangleAd at the start of each new rectangle
     * load.
     */
    public static AdView previousFacebookRectangleAd;




    /**
     * Forwards the host's pause to the AdMob banner and to IronSource. The IronSource call takes
     * currentActivity, not a banner, so it runs even when no banner exists.
     */
    public static void pause() {
        if (admobBannerAd != null) {
            admobBannerAd.pause();
        }

        IronSource.onPause(currentActivity);
    }

    /**
     * Mirror of pause. It resumes the AdMob banner if one was created and notifies IronSource with
     * currentActivity.
     */
    public static void resume() {
        if (admobBannerAd != null) {
            admobBannerAd.resume();
        }

        IronSource.onResume(currentActivity);
    }





    /**
     * 공통 광고 뷰 설정 메서드
     *
     * @param imagePopupAd     팝업 광고 레이아웃
     * @param imagePopupAdView 팝업 광고 이미지 뷰
     * @param popupCloseButton 팝업 닫기 버튼
     */

    public static void setupPopupAdView(ViewGroup imagePopupAd, ImageView imagePopupAdView, ImageView popupCloseButton) {

        //팝업 및 이미지 배너 노출 설정
        if (AppConfig.adConfigs.get(8).enabled) {
            // Slot 8 is the popup slot, and its percent is a chance out of 100. For example, 40
            // lets the popup through when the draw below is 0 through 39.
            int popAdProb = AppConfig.adConfigs.get(8).percent;
            // 비율 체크
            Random random = new Random();
            int randomProb = random.nextInt(100);
            if (randomProb < popAdProb) {
                // 랜덤 광고 아이템 설정
                ArrayList<AdItem> items = AppConfig.popupAdItems;
                // An empty popup list skips the image, the click handler and the timer, but the
                // close button below is still wired.
                if (!items.isEmpty()) {
                    // A fresh Random picks a uniform index into the popup items; with three items
                    // the index is 0, 1 or 2.
                    AdItem adItem = items.get(new Random().nextInt(items.size()));
                    // 이미지 로딩 및 ImageView에 설정
                    ImageLoader.loadImage(adItem.imageUrl).into(imagePopupAdView);

                    // 팝업 이미지 광고 클릭 리스너 설정
                    imagePopupAdView.setOnClickListener(v -> AdManager.hideGroupOnClick(imagePopupAd, v));

                    // 핸들러를 사용하여 팝업 광고를 30초 후에 다시 표시
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Tapping the image hides the group. This main-thread timer fires once, 30000
                    // ms after setup, and makes the group visible again whether or not the image
                    // was tapped or the popup closed.
                    handler.postDelayed(() -> AdManager.showGroup(imagePopupAd), 30000); // 30초 후 다시 그룹을 표시
                }
            }
        }

        // 팝업 닫기 버튼 클릭 리스너 설정
        popupCloseButton.setOnClickListener(v -> AdManager.closePopup(imagePopupAd, v));
    }


    public static void loadAdmobBanner(ViewGroup adsFrameLayout, Context context) {
        // Each call creates a new AdView and replaces the static reference, so pause, resume and
        // destroyAll reach only the latest AdMob banner.
        admobBannerAd = new com.google.android.gms.ads.AdView(context); // `context`를 사용한 `AdView` 생성
        admobBannerAd.setAdUnitId(AppConfig.admobBannerId); // 광고 단위 ID 설정
        // The container is cleared first so that calling this again for the same frame does not
        // stack banners.
        adsFrameLayout.removeAllViews();
        adsFrameLayout.setVisibility(View.VISIBLE);
        adsFrameLayout.addView(admobBannerAd);
        // The size is computed right after the view is added, possibly before layout.
        // getAdaptiveAdSize then falls back to screen width while the container still reports a
        // width of 0.
        AdSize adSize = AdManager.getAdaptiveAdSize(adsFrameLayout, context);
        admobBannerAd.setAdSize(adSize); // AdSize 설정
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous and has no listener, so a failed request leaves the container
        // visible but empty.
        admobBannerAd.loadAd(adRequest); // 광고 로드 요청
    }

    public static void showAdmobInterstitial(Activity activity) {
        // Shows only when an earlier loadAdmobInterstitial succeeded and the ad has not since been
        // dismissed or failed, because those callbacks null the field.
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }


    /**
     * Adds one randomly chosen image ad to the view group and wires its tap to a sharing action or
     * a browser intent.
     */
    public static void showImageAd(ViewGroup adView, Context context, ArrayList<AdItem> items) {
        // The items list must be non-empty, because nextInt(0) throws IllegalArgumentException.
        // With five items the index is 0 through 4 and stays fixed for this view's click handler.
        int index = new Random().nextInt(items.size());
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.loadImage(items.get(index).imageUrl).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {

            // Helper created once per image view and captured for the click actions below.
            public RingtoneHelper ringtoneHelper = new RingtoneHelper(context);

            @Override
            public void onClick(View v) {
                // The link field selects the action. Two fixed keywords map to RingtoneHelper
                // sharing methods, a valid URL opens an ACTION_VIEW intent, and any other value
                // makes the tap do nothing.
                if (items.get(index).link.equals("kakao")) {
                    ringtoneHelper.shareViaKakaoTalk();
                } else if (items.get(index).link.equals("share")) {
                    ringtoneHelper.shareApp();
                } else if (URLUtil.isValidUrl(items.get(index).link)) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(index).link));
                    context.startActivity(myIntent);
                }
            }

        });
        // The image is appended without clearing the container, unlike the banner loaders, so
        // repeated calls add more images.
        adView.setVisibility(View.VISIBLE);
        adView.addView(imageView);
    }

    /**
     * action is the adConfigs slot for the draw. In the ETC branch it also selects which image
     * list to show, so an ETC result for a slot other than 2 to 5 leaves the container unchanged.
     */
    public static void showBanner(ViewGroup adsFrameLayout, Context context, int action) {
        switch (chooseAdType(action)) {
            case "ADMOB":
                loadAdmobBanner(adsFrameLayout, context);
                break;
            case "COUPANG":
                // The action also indexes AppConfig.coupangItems to choose the script set for the
                // web view.
                showCoupangBanner(adsFrameLayout, context, action);
                break;

            case "IRON":
                loadIronSourceBanner(adsFrameLayout, context);

                break;


            case "FACEBOOK":
                loadFacebookBanner(adsFrameLayout, context);

                break;


            case "ETC":
                // Each list here matches the one chooseAdType checked for emptiness for the same
                // slot, so showImageAd receives a non-empty list.
                if (action == 2) {

                    showImageAd(adsFrameLayout, context, AppConfig.imageAdsForAction2);
                } else if (action == 3) {
                    showImageAd(adsFrameLayout, context, AppConfig.imageAdsForAction3);

                } else if (action == 4) {
                    showImageAd(adsFrameLayout, context, AppConfig.exitAdItems);

                } else if (action == 5) {
                    showImageAd(adsFrameLayout, context, AppConfig.imageAdsForAction5);
                }
                break;


            default:
                // NOTHING, or any tag without a case, collapses the container so no blank space
                // remains.
                adsFrameLayout.setVisibility(View.GONE);
                break;
        }
    }

    public static void showCoupangBanner(ViewGroup adsFrameLayout, Context context, int action) {
        //    coupang
        FullscreenWebView coupangWebView = RingtoneHelper.createWebView(context);

        //쿠팡 대체
        adsFrameLayout.removeView(coupangWebView.getLayout());
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container is emptied and made visible before the newly created web view layout is
        // added at full width and content height.
        adsFrameLayout.removeAllViews();
        adsFrameLayout.setVisibility(View.VISIBLE);
        adsFrameLayout.removeView(coupangWebView.getLayout());
        adsFrameLayout.addView(coupangWebView.getLayout(), params);
        // coupangItems is indexed by action, so it needs an entry at that index with at least one
        // script; an empty script array makes nextInt(0) throw.
        String[] scripts = AppConfig.coupangItems.get(action).getScripts();

        // One script is picked uniformly per call; with four scripts the index is 0 through 3.
        int scriptIndex = new Random().nextInt(scripts.length);
        Logger.tag("getCoupangScript").debug(RingtoneHelper.buildAdUrl(scripts[scriptIndex]));
        Logger.tag("getCoupangScripttype").debug(String.valueOf(action));
        // The HTML is rebuilt from the same script for loading; the earlier buildAdUrl call only
        // fed the debug log.
        String html = RingtoneHelper.buildAdUrl(scripts[scriptIndex]);
        coupangWebView.setBackgroundColor(Color.TRANSPARENT);
        // The HTML is loaded from memory. The base URL is what relative references in the page
        // resolve against, and the empty last argument is the history URL.
        coupangWebView.loadDataWithBaseURL("blarg://ignored", html, "text/html;charset=UTF-8", "utf-8", "");

    }


    /**
     * Three checks guard the show: an ad object exists, it has finished loading, and the SDK has
     * not invalidated it.
     */
    public static void showFacebookInterstitial(Activity activity) {
        if (
                facebookInterstitialAd != null
                        && facebookInterstitialAd.isAdLoaded()
                        && !facebookInterstitialAd.isAdInvalidated()
        ) {
            facebookInterstitialAd.show();
        }
    }

    public static void loadFacebookBanner(ViewGroup container, Context context) {
        // Each call creates a new banner 50 dp tall and replaces facebookBannerAd. Unlike
        // loadAdmobBanner, the container is not cleared first, so earlier child views stay.
        facebookBannerAd = new AdView(context, AppConfig.fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout
        container.addView(facebookBannerAd);
        // 로드된 광고에 대한 액션을 정의할 광고 리스너 생성
        AbstractAdListener adListener =
                new AbstractAdListener() {
                    // Both callbacks only defer to the base class, so load success and errors do
                    // not change any state here.
                    @Override
                    public void onAdLoaded(Ad ad) {
                        super.onAdLoaded(ad);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        super.onError(ad, adError);
                    }
                };
        facebookBannerAd.setVisibility(View.VISIBLE);
        // 광고 배너를 화면에 표시할 수 있도록 loadAd 메서드를 호출합니다.
        facebookBannerAd.loadAd(facebookBannerAd.buildLoadAdConfig().withAdListener(adListener).build());
        // Adds a process-lifecycle observer that destroys whatever facebookBannerAd refers to when
        // ON_DESTROY arrives. Each call adds one more observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                // The field is read when the event arrives and may have been nulled by destroyAll
                // by then, hence the check.
                if (facebookBannerAd == null) {
                    return;
                }
                facebookBannerAd.destroy();
            }
        });
    }

    /**
     * Only ADMOB, FACEBOOK and IRON lead to a show; COUPANG, ETC and NOTHING fall through
     * silently. Each call makes a fresh random draw, independent of the draw
     * loadInterstitialByType used to decide what to preload.
     */
    public static void showInterstitial(Activity activity, int action) {

        switch (chooseAdType(action)) {
            case "ADMOB":
                showAdmobInterstitial(activity);
                break;

            case "FACEBOOK":
                showFacebookInterstitial(activity);
                break;

            case "IRON":
                showIronSourceInterstitial();

                break;


        }
    }


    public static void loadIronSourceBanner(ViewGroup adContainer, Context context) {
        // Any earlier IronSource banner is destroyed and detached from this container before a new
        // one is made.
        destroyIronSourceBanner(adContainer);
        // IronSource 배너 초기화

        IronSource.init(context, AppConfig.ironSourceAppKey, IronSource.AD_UNIT.BANNER);

        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        ironSourceBanner = IronSource.createBanner((Activity) context, ISBannerSize.BANNER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The banner is inserted at child index 0, before any existing children. The container
        // becomes visible only when onAdLoaded fires.
        adContainer.addView(ironSourceBanner, 0, params);
        if (ironSourceBanner != null) {
            ironSourceBanner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    Logger.tag("Methods").debug("onBannerAdLoaded");

                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {
                    // Load failures are only logged, and the container keeps its previous
                    // visibility.
                    Logger.tag("Methods").debug("onBannerAdLoadFailed " + ironSourceError);

                }

                @Override
                public void onAdClicked(AdInfo adInfo) {

                }

                @Override
                public void onAdScreenPresented(AdInfo adInfo) {

                }

                @Override
                public void onAdScreenDismissed(AdInfo adInfo) {

                }

                @Override
                public void onAdLeftApplication(AdInfo adInfo) {

                }
            });
            // The load starts after the listener is set, so the loaded and failed callbacks are
            // routed to it.
            IronSource.loadBanner(ironSourceBanner);
            // Process-level pause and resume are forwarded to IronSource with this call's
            // activity. Each banner load adds another observer that holds that activity.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                public void onPause() {
                    IronSource.onPause((Activity) context);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume() {
                    IronSource.onResume((Activity) context);
                }
            });


        }

    }


    public static void showIronSourceInterstitial() {
        // Shows only when IronSource itself reports a ready interstitial; the interstitialReady
        // field is not consulted here.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    /**
     * Uses the same draw as showBanner but with larger formats: ADMOB becomes a native ad and IRON
     * becomes a smart banner. FACEBOOK and NOTHING have no case, so the container is left as it
     * is.
     */
    public static void loadSmartBanner(ViewGroup adContainer, Context context, int currentAction) {
        switch (chooseAdType(currentAction)) {
            case "ADMOB":
                loadAdmobNative(adContainer, context);

                break;
            case "COUPANG":
                showCoupangBanner(adContainer, context, currentAction);

                break;
            case "IRON":
                loadIronSourceSmartBanner(adContainer, context);

                break;


            case "ETC":
                // Any ETC result shows images from imageAdsForAction5 whatever the slot, and the
                // emptiness check guards the nextInt call in showImageAd.
                if (!AppConfig.imageAdsForAction5.isEmpty()) {

                    showImageAd(adContainer, context, AppConfig.imageAdsForAction5);
                }
                break;
        }
    }

    public static void loadIronSourceSmartBanner(ViewGroup adContainer, Context context) {
        // SMART is IronSource's device-adaptive banner size. context must be an Activity for the
        // cast, and the new banner replaces the static reference.
        ironSourceBanner = IronSource.createBanner((Activity) context, ISBannerSize.SMART);
        // The layout params fill the container in both directions, unlike the content-height
        // params of the standard banner.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        adContainer.addView(ironSourceBanner, 0, params);
        if (ironSourceBanner != null) {
            ironSourceBanner.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    Logger.tag("AdsManager").debug("onBannerAdLoaded");
                    adContainer.setVisibility(View.VISIBLE);
                }

                // Load failures are ignored, leaving the container's visibility unchanged.
                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {

                }

                @Override
                public void onAdScreenPresented(AdInfo adInfo) {

                }

                @Override
                public void onAdScreenDismissed(AdInfo adInfo) {

                }

                @Override
                public void onAdLeftApplication(AdInfo adInfo) {

                }
            });
            IronSource.loadBanner(ironSourceBanner);
        }
    }


    /**
     * Both the SDK-side destruction and the view removal act on the current static reference; the
     * removal is skipped when no container is given.
     */
    private static void destroyIronSourceBanner(ViewGroup adContainer) {
        IronSource.destroyBanner(ironSourceBanner);

        if (adContainer != null) {
            adContainer.removeView(ironSourceBanner);
        }
    }

    /**
     * Returns an anchored adaptive banner size whose width in dp is the container's laid-out
     * width, or the usable screen width if the container has none yet.
     */
    public static AdSize getAdaptiveAdSize(ViewGroup adContainer, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // density converts pixels to dp. On a window 1080 px wide at density 2.75, the fallback is
        // 1080 / 2.75 ≈ 392.7 dp, which is truncated to 392.
        float density = displayMetrics.density;

        float adWidthPixels = AdManager.getScreenWidth(context);

        float screenWidth = adWidthPixels / density;

        // getWidth is 0 until the container has been laid out, hence the screen-width fallback.
        // Once laid out, a width of 1000 px at density 2.75 gives 363 dp.
        float adViewWidth = adContainer.getWidth();

        if (adViewWidth != 0) {
            screenWidth = adViewWidth / density;
        }

        // The SDK picks the banner height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) screenWidth);
    }


    /**
     * Picks which network fills the ad slot, an index into AppConfig.adConfigs, and returns ADMOB,
     * FACEBOOK, IRON, COUPANG, ETC or NOTHING. A disabled slot or a draw outside the slot's
     * percent always gives NOTHING, and callers fall back to their own default for it.
     */
    public static String chooseAdType(int slot) {

        // adConfigs is indexed by slot, so slot must be within its bounds. A disabled slot skips
        // the random draw entirely.
        if (AppConfig.adConfigs.get(slot).enabled) {

            int percent = AppConfig.adConfigs.get(slot).percent;


            Random rand = new Random();
            // nextInt(100) yields 0 to 99, so the strict comparison gives exactly percent chances
            // in 100. Percent 30 passes draws 0 to 29, percent 0 never passes, and 100 always
            // does.
            int randomNumber = rand.nextInt(100);

            if (randomNumber < percent) {

                // 설정된 비율 안에 들면
                if (AppConfig.adConfigs.get(slot).network.equals("admob")) {
                    // admob 보여주기
                    if (AppConfig.adIndex == 2) {
                        // For the admob network, AppConfig.adIndex equal to 2 turns the result
                        // into FACEBOOK; any other value keeps ADMOB.
                        return "FACEBOOK";
                    } else {
                        return "ADMOB";

                    }
                } else if (AppConfig.adConfigs.get(slot).network.equals("iron")) {
                    return "IRON";


                } else if (AppConfig.adConfigs.get(slot).network.equals("coupang")) {
                    // coupang 보여주기

                    return "COUPANG";

                } else if (slot == 7 || slot == 9) {
                    // Slots 7 and 9 never fall back to image items when the network is none of the
                    // three named ones.
                    return "NOTHING";
                } else {
                    // etcAdItems 보여주기
                    if (slot == 1) {
                        // Each slot maps to an image list here, and the ETC callers pick the
                        // matching list again when showing. These two mappings must stay in step.
                        etcAdItems = AppConfig.middleAdItems;
                    } else if (slot == 2) {
                        etcAdItems = AppConfig.imageAdsForAction2;
                    } else if (slot == 3) {
                        etcAdItems = AppConfig.imageAdsForAction3;
                    } else if (slot == 4) {
                        etcAdItems = AppConfig.exitAdItems;
                    } else if (slot == 5) {
                        etcAdItems = AppConfig.imageAdsForAction5;
                    } else if (slot == 6) {
                        // Slot 6 reuses imageAdsForAction5, the same list as slot 5.
                        etcAdItems = AppConfig.imageAdsForAction5;
                    } else if (slot == 8) {
                        etcAdItems = AppConfig.popupAdItems;
                    }

                    // For a slot with no mapping above, etcAdItems still holds whatever an earlier
                    // call stored, and that list decides the result.
                    if (!etcAdItems.isEmpty()) {
                        return "ETC";
                    } else {
                        return "NOTHING";
                    }
                }
            } else {
                // 설정된 비율을 벗어나면
                return "NOTHING";

            }

        }

        // Reached only when the slot is disabled.
        return "NOTHING";

    }

    /**
     * Two-way variant of chooseAdType. A passed draw gives ADMOB whatever network is configured,
     * and a failed draw falls back to the slot's image list instead of NOTHING.
     */
    public static String chooseAdTypeSimple(int slot) {

        if (AppConfig.adConfigs.get(slot).enabled) {

            int percent = AppConfig.adConfigs.get(slot).percent;


            Random rand = new Random();
            int randomNumber = rand.nextInt(100);

            // Here the comparison is <=, so percent 30 passes draws 0 to 30 (31 chances in 100),
            // and a percent of 99 or more always passes.
            if (randomNumber <= percent) {

                // 설정된 비율 안에 들면 admob 보여주기

                return "ADMOB";

            } else {
                // 설정된 비율을 벗어나면
                // etcAdItems 보여주기
                if (slot == 1) {
                    etcAdItems = AppConfig.middleAdItems;
                } else if (slot == 2) {
                    etcAdItems = AppConfig.imageAdsForAction2;
                } else if (slot == 3) {
                    etcAdItems = AppConfig.imageAdsForAction3;
                } else if (slot == 4) {
                    etcAdItems = AppConfig.exitAdItems;
                } else if (slot == 5) {
                    etcAdItems = AppConfig.imageAdsForAction5;
                } else if (slot == 6) {
                    etcAdItems = AppConfig.imageAdsForAction5;
                } else if (slot == 8) {
                    etcAdItems = AppConfig.popupAdItems;
                }

                // An empty image list for the slot gives NOTHING rather than ETC.
                if (!etcAdItems.isEmpty()) {
                    return "ETC";
                }

                return "NOTHING";

            }

        }
        // A disabled slot gives NOTHING without any draw.
        return "NOTHING";
    }

    public static int getScreenWidth(Context context) {
        // From API 30 the width is the window bounds minus the left and right system-bar insets,
        // counted even when the bars are hidden. For example, bounds of 2400 with a 126 px bar on
        // one side give 2274.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This path casts context to Activity, so a non-Activity context throws
            // ClassCastException on API 30 and later.
            WindowMetrics windowMetrics = ((Activity) context).getWindowManager().getCurrentWindowMetrics();
            Insets insets =
                    windowMetrics
                            .getWindowInsets()
                            .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            // Older releases use the display metrics width, with no inset subtraction here.
            return context.getResources().getDisplayMetrics().widthPixels;
        }
    }


    /**
     * 네이티브 광고를 보여주는 메서드.
     *
     * @param adContainer 네이티브 광고가 표시될 컨테이너 뷰.
     * @param ad          표시할 NativeAd 객체.
     */
    private static void showNativeAd(ViewGroup adContainer, NativeAd ad) {

        // Context 유효성 검사
        if (currentActivity.isDestroyed() || currentActivity.isFinishing() || currentActivity.isChangingConfigurations()) {
            // 유효하지 않은 Context인 경우, 광고 자원을 해제하고 메서드 종료
            ad.destroy();
            // After this return the delivered ad is never attached, and currentNativeAd keeps its
            // previous ad.
            return;
        }

        // 현재 광고가 있다면 해제
        if (currentNativeAd != null) {
            // The previous ad is destroyed before the reference is replaced, so its resources are
            // released.
            currentNativeAd.destroy();
        }

        // 새로운 광고 할당
        currentNativeAd = ad;

        // 네이티브 광고 레이아웃 및 컨트롤에 컨텐츠 채우기
        NativeAdView adView = (NativeAdView) currentActivity.getLayoutInflater().inflate(R.layout.ad_unified, null);
        // The inflated layout must contain every view id looked up in populateNativeAdView, or
        // requireNonNull throws there.
        populateNativeAdView(ad, adView); // 실제 컨텐츠를 광고 뷰에 채우는 로직

        // 광고 컨테이너 초기화 및 새로운 광고 뷰 추가
        adContainer.removeAllViews();
        // The container keeps only the new native ad view.
        adContainer.addView(adView);
    }

    /**
     * 광고 로드 완료 시 호출되는 메서드.
     *
     * @param nativeAd 로드된 NativeAd 객체.
     */
    private static void onNativeAdLoaded(NativeAd nativeAd) {
        // Stores the ad without displaying it; display depends on code reading loadedNativeAd and
        // nativeAdLoaded.
        Logger.tag("MainActivity").debug("mIsLoadNative true");

        // 광고 로드 상태 업데이트
        loadedNativeAd = nativeAd;
        // loadAds asks for up to five ads, so this callback can run several times. Each arrival
        // overwrites loadedNativeAd, leaving the latest one referenced.
        nativeAdLoaded = true;
    }

    /**
     * 네이티브 광고 뷰 채우기 메서드.
     *
     * @param nativeAd        표시할 NativeAd 객체.
     * @param adView          광고 컨텐츠를 채울 NativeAdView 객체.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // 광고 구성 요소 초기화
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        // Registering each asset view lets NativeAdView tie clicks and impressions to it; this has
        // to happen before setNativeAd below.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // 광고의 각 컨텐츠를 적절한 구성 요소에 할당
        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
        // Headline and media content are required, and a null media content makes requireNonNull
        // throw. The assets below are optional.
        Objects.requireNonNull(adView.getMediaView()).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

        // 다른 광고 구성 요소의 값을 채우거나, 사용 가능하지 않은 경우 가시성을 'INVISIBLE'로 설정합니다.
        if (nativeAd.getBody() == null) {
            // Missing text assets become INVISIBLE, which keeps their space in the layout. A
            // missing icon below uses GONE, which collapses its space.
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The star rating is a Double, converted with floatValue for the RatingBar; for example,
        // 4.5 shows four and a half stars.
        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView()))
                    .setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // 광고 객체를 NativeAdView 클래스에 할당합니다.
        adView.setNativeAd(nativeAd);

        // 광고 객체에 비디오 컨텐츠가 포함되어 있는 경우,
        // MediaContent를 사용하여 비디오 수명 주기 이벤트를 수신합니다.
        VideoController videoController = nativeAd.getMediaContent().getVideoController();

        // Video callbacks are attached only to ads with video, and the end callback only defers to
        // the base class.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * The group is raised before it is hidden, so it is already above its siblings when the
     * delayed showGroup reveals it.
     */
    private static void hideGroupOnClick(ViewGroup group, View view) {
        group.bringToFront();
        group.setVisibility(View.GONE);
    }

    /**
     * Called by the 30-second timer from setupPopupAdView to show the popup again above its
     * siblings.
     */
    private static void showGroup(ViewGroup group) {
        group.bringToFront();
        group.setVisibility(View.VISIBLE);
    }

    /**
     * Before hiding the group, stores the close time, formatted with AppConfig.dateFormat, under
     * popViewTime and sets popViewd in AppSettings. These two keys are the only popup state kept
     * after the view closes.
     */
    private static void closePopup(ViewGroup group, View view) {
        // 현재 시간을 가져옵니다.
        Date currentTime = new Date();
        // 현재 시간을 문자열로 변환합니다.
        String formattedTime = AppConfig.dateFormat.format(currentTime);
        // 변환한 시간 문자열을 저장합니다.
        AppSettings.putString("popViewTime", formattedTime);
        // popViewd 값을 true로 설정합니다.
        AppSettings.putBoolean("popViewd", true);
        // 주어진 ViewGroup을 가시성을 GONE으로 설정하여 보이지 않게 합니다.
        group.setVisibility(View.GONE);
    }

    /**
     * Loads asynchronously and fills interstitialAd only on success. loadInterstitialByType calls
     * this only while that field is null.
     */
    public static void loadAdmobInterstitial(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(
                activity,
                AppConfig.admobInterstitialUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The full-screen callback is attached as soon as the ad arrives, so
                        // dismissal and show failure clear the field whoever calls show.
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitialAd = null;
                                        Logger.tag("TAG").debug("The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitialAd = null;
                                        Logger.tag("TAG").debug("The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Logger.tag("TAG").debug("The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Logger.tag("AdsManager").error(loadAdError.getMessage());
                        // Clearing the field on failure lets the next ADMOB draw in
                        // loadInterstitialByType request a new ad.
                        interstitialAd = null;
                    }
                });
    }



    /**
     * Each loaded ad goes straight to showNativeAd for this container instead of being stored. The
     * loader is a local variable, not the static adLoader field.
     */
    public static void loadAdmobNative(ViewGroup adContainer, Context context) {
        AdLoader.Builder builder = new AdLoader.Builder(context, AppConfig.admobNativeUnitId);
        builder.forNativeAd(
                nativeAd -> showNativeAd(adContainer, nativeAd));

        // 광고 설정

        // 그 다음 영상을 시작 시 음소거합니다.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        // Videos start muted; the options take effect only because they are set on the builder
        // before build.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        // 광고 로드 설정
        AdLoader adLoader =
                builder
                        .withAdListener(
                                new AdListener() {
                                    // Failures are ignored, so the container keeps whatever it
                                    // showed before.
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    }
                                })
                        .build();

        // 광고 요청 생성 및 로드
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Preloads an ad for later display instead of placing it in a view. adType is a tag like those
     * chooseAdType returns, and any value other than FACEBOOK or ADMOB does nothing.
     */
    public static void loadAdsByType(AppCompatActivity activity, Context context, String adType) {
        switch (adType) {
            // Both rectangle references are destroyed and nulled before a new one is built, so at
            // most one rectangle load is alive.
            case "FACEBOOK":
                // 페이스북 광고 로딩 상태를 true로 설정
                facebookBannerLoading = true;

                // 로딩 중인 페이스북 광고가 있다면 파괴
                if (facebookRectangleAd != null) {
                    facebookRectangleAd.destroy();
                    facebookRectangleAd = null;  // 완전히 해제
                }

                // 과거 광고가 있다면 파괴
                if (previousFacebookRectangleAd != null) {
                    previousFacebookRectangleAd.destroy();
                    previousFacebookRectangleAd = null;  // 완전히 해제
                }

                // 새로운 페이스북 광고 생성
                facebookRectangleAd =
                        new AdView(activity, AppConfig.facebookRectanglePlacementId, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                com.facebook.ads.AdListener rectangleAdListener =
                        new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // 광고 로딩 실패 시
                                if (ad == facebookRectangleAd) {
                                    // The identity check ignores errors from a rectangle that has
                                    // already been replaced, so a late callback cannot clear the
                                    // current load's flag.
                                    facebookBannerLoading = false;
                                    Logger.tag("Ad failed to load: ").error(adError.getErrorMessage());
                                }
                            }

                            // Success leaves facebookBannerLoading true; no state here marks the
                            // rectangle as ready.
                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        };

                // 광고 로드 요청
                facebookRectangleAd.loadAd(facebookRectangleAd.buildLoadAdConfig().withAdListener(rectangleAdListener).build());
                break;
            case "ADMOB":

                // 광고 단위 ID를 사용하여 AdLoader.Builder 초기화
                AdLoader.Builder builder = new AdLoader.Builder(context, AppConfig.admobNativeUnitId);

                // Delivered ads are only stored through onNativeAdLoaded, not shown.
                builder.forNativeAd(
                        nativeAd -> onNativeAdLoaded(nativeAd));

                // 광고 설정

                // 그 다음 영상을 시작 시 음소거합니다.
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                builder.withNativeAdOptions(adOptions);

                // 광고 로드 설정
                adLoader =
                        builder
                                .withAdListener(
                                        new AdListener() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                // A failure clears nativeAdLoaded but leaves any
                                                // earlier loadedNativeAd reference in place.
                                                nativeAdLoaded = false;
                                                // 광고 로드 실패 처리합니다.
                                            }
                                        })
                                .build();

                // Requests up to five ads in one call; onNativeAdLoaded keeps only the last one to
                // arrive.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
                break;
        }
    }

    public static void loadFacebookInterstitial(Activity activity) {
        // Any earlier interstitial is destroyed before a new one is created, so calling this while
        // an ad is loaded discards that ad.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(activity, AppConfig.facebookInterstitialPlacementId);
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig =
                facebookInterstitialAd
                        .buildLoadAdConfig()
                        .withAdListener(
                                new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // Interstitial dismissed callback
                                        facebookInterstitialAd.destroy();
                                        // Clearing the field after dismissal is what lets
                                        // loadInterstitialByType start a fresh load on the next
                                        // FACEBOOK draw.
                                        facebookInterstitialAd = null;
                                    }

                                    // Load errors leave the object assigned;
                                    // showFacebookInterstitial then skips it because it never
                                    // reports loaded.
                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // Interstitial ad is loaded and ready to be displayed
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        // Ad clicked callback
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                        // Ad impression logged callback
                                    }
                                })
                        .withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
                        .withRewardData(
                                new RewardData(
                                        "YOUR_USER_ID",
                                        "YOUR_REWARD",
                                        10
                                )
                        )
                        .build();
        // The load is asynchronous; readiness is checked only at show time through isAdLoaded.
        facebookInterstitialAd.loadAd(loadAdConfig);
    }

    /**
     * Installs the process-wide IronSource interstitial listener that keeps interstitialReady in
     * step. It sets the flag to true on ready and to false on load failure, show failure or close.
     * This method itself requests no ad.
     */
    public static void setIronSourceInterstitialListener() {
        IronSource.setLevelPlayInterstitialListener(
                new LevelPlayInterstitialListener() {
                    @Override
                    public void onAdReady(AdInfo adInfo) {
                        Logger.tag("IRON").debug("onInterstitialAdReady");
                        interstitialReady = true;
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError ironSourceError) {
                        Logger.tag("IRON").debug("onInterstitialAdLoadFailed " + ironSourceError);
                        interstitialReady = false;
                    }

                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                    }

                    @Override
                    public void onAdShowSucceeded(AdInfo adInfo) {
                    }

                    @Override
                    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                        Logger.tag("IRON").debug("onInterstitialAdShowFailed " + ironSourceError);
                        interstitialReady = false;
                    }

                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                    }

                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        interstitialReady = false;
                    }
                });
    }

    /**
     * Preloads the full-screen ad for the network drawn for this action and skips the load when
     * one is already held. For IRON it only installs the listener while nothing is ready; NOTHING,
     * COUPANG and ETC do nothing.
     */
    public static void loadInterstitialByType(Activity activity, int currentAction) {
        switch (chooseAdType(currentAction)) {
            case "ADMOB":
                if (interstitialAd == null) {
                    loadAdmobInterstitial(activity);
                }
                break;

            case "FACEBOOK":
                if (facebookInterstitialAd == null) {
                    loadFacebookInterstitial(activity);
                }
                break;

            case "IRON":
                if (!interstitialReady) {
                    setIronSourceInterstitialListener();
                }
                break;
        }
    }

    /**
     * Releases every banner, native and Facebook interstitial object still referenced. The
     * Facebook and IronSource fields are also nulled, while the AdMob banner and native ad fields
     * are destroyed but stay assigned.
     */
    public static void destroyAll() {
        if (admobBannerAd != null) {
            admobBannerAd.destroy();
        }

        if (cachedNativeAd != null) {
            cachedNativeAd.destroy();
        }

        if (currentNativeAd != null) {
            currentNativeAd.destroy();
        }

        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }

        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
            facebookBannerAd = null;
        }

        if (ironSourceBanner != null) {
            // The IronSource banner is destroyed through the SDK rather than on the view itself.
            IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;
        }

        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }


    }
}
