// Stand-in for the IronSource (LevelPlay) SDK (not served): no network, no content.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

/**
 * Loads always succeed and callbacks run on the main thread. As in the real SDK, rewarded video
 * loads by itself after an init that does not name ad units, and again after each show.
 */
public abstract class IronSource {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static String appKey;
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public enum AD_UNIT {
        BANNER
    }

    public static void init(Context context, String appKey, AD_UNIT... adUnits) {
        // The key is stored but never read, so any value works here, while the real SDK needs a
        // valid app key to serve ads.
        IronSource.appKey = appKey;
        if (adUnits.length == 0) {
            loadRewardedVideo();
        }
    }

    public static String getAdvertiserId(Context context) {
        // Always empty here, while the real SDK returns the device's advertising ID.
        return "";
    }

    public static void setUserId(String userId) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        handler.post(() -> {
            if (banner.listener != null) {
                banner.listener.onAdLoaded(new AdInfo());
            }
        });
    }

    /** Accepts null, like the real SDK. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.listener = null;
        }
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        handler.post(() -> {
            interstitialReady = true;
            if (interstitialListener != null) {
                interstitialListener.onAdReady(new AdInfo());
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        boolean ready = interstitialReady;
        interstitialReady = false;
        handler.post(() -> {
            LevelPlayInterstitialListener listener = interstitialListener;
            if (listener == null) {
                return;
            }
            AdInfo adInfo = new AdInfo();
            if (!ready) {
                listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo);
                return;
            }
            listener.onAdOpened(adInfo);
            listener.onAdShowSucceeded(adInfo);
            listener.onAdClosed(adInfo);
        });
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        boolean available = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        handler.post(() -> {
            LevelPlayRewardedVideoListener listener = rewardedVideoListener;
            AdInfo adInfo = new AdInfo();
            if (listener != null) {
                if (!available) {
                    listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), adInfo);
                    return;
                }
                listener.onAdOpened(adInfo);
                listener.onAdRewarded(new Placement(), adInfo);
                listener.onAdClosed(adInfo);
            }
            if (available) {
                loadRewardedVideo();
            }
        });
    }

    private static void loadRewardedVideo() {
        handler.post(() -> {
            rewardedVideoAvailable = true;
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdAvailable(new AdInfo());
            }
        });
    }
}
