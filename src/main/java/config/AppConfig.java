/*
 * Keeps app-wide settings and hand-over state in public static fields that any class reads or
 * writes directly, with no locking and no change notification. Server settings are written when
 * app_details is parsed and read afterwards by the screens. List screens copy a list and an index
 * here just before starting another screen, which reads them. The fields live only as long as the
 * process, so a restarted process sees these initial values again until they are set anew.
 */
package config;

import android.net.Uri;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.model.AppDetails;
import app.model.CoupangItem;
import model.AdConfig;
import model.AdItem;
import model.ColorItem;
import model.Ringtone;
import model.Wallpaper;

/**
 * Shared app-wide configuration and state, all static. AppDetailsTask fills the server settings
 * from app_details; screens and adapters use the rest to hand lists and positions to each other.
 * Lists start empty, strings that hold ids or URLs start as "" and flags start as false until
 * something sets them.
 */
public class AppConfig {

    /**
     * The address of the app's HTTP API (speed_api.php), the one place every request reads it
     * from. It is reached over HTTPS, so the app config and its ad ids can't be read or replaced
     * on the way. Tests and the start command point it at the API stand-in on this machine.
     */
    public static String apiUrl = "https://api.example/ringtone/speed_api.php";

    // ---- app_details: app and company info (AppDetailsTask) ----

    public static String appId = "";
    /**
     * Each of these is "" until app_details is read, so before then readers get an empty string
     * rather than null, unlike privacyPolicy.
     */
    public static String packageName = "";
    public static String fcmKey = "";
    public static String company = "";
    public static String email = "";
    public static String website = "";
    public static String contact = "";
    public static String purchaseCode = "";
    public static String onlineBellsKey = "";

    /**
     * Privacy policy from app_details; null until app_details has been read (DialogManager checks
     * for null).
     */
    public static String privacyPolicy;

    public static String shareText = "";

    /**
     * All app_details values as one object, stored in the about table by
     * DatabaseHelper.saveAboutConfig. Null until app_details has been read.
     */
    public static AppDetails settings;

    // ---- app_details: ad network ids ----

    /**
     * The "admob_id" parts in order, named after the about columns they fill; the server gives
     * three to five parts.
     */
    public static String admobBannerId = "";
    public static String admobFullpageId = "";
    public static String admobNativeId = "";
    /**
     * With only three admob_id parts, this field and the two after it keep ""; admobAppOpenId
     * stays "" even when five parts arrive.
     */
    public static String admobRewardFullpageId = "";
    public static String admobAppId = "";
    public static String admobAppOpenId = "";

    /**
     * The "fb_id" parts in order, named after the about columns they fill.
     */
    public static String fbBannerId = "";
    public static String fbFullId = "";
    public static String fbListId = "";
    public static String fbCloseId = "";

    /**
     * Rewarded ad ids from "reward_id", split on "|"; empty when the server sends none.
     */
    public static String[] rewardIds = new String[0];

    public static String ironSourceAppKey = "";
    public static String ironUserId = "";

    // Ad unit ids read by the ad code; nothing in the app sets them yet.
    public static String admobInterstitialId = "";
    public static String admobInterstitialUnitId = "";
    public static String interstitialAdUnitId = "";
    public static String admobNativeUnitId = "";
    public static String rewardedAdUnitId = "";
    public static String facebookInterstitialId = "";
    public static String facebookInterstitialPlacementId = "";
    public static String facebookRectanglePlacementId = "";

    /**
     * Ad key checked at application start; the ad helper is created only when it is non-empty.
     */
    public static String adKey = "";

    // ---- app_details: ad slots ----

    /**
     * The "ad_type" entries, one per ad slot (index 0 is the splash, 8 the popup), each with
     * enabled, percent and network.
     */
    public static ArrayList<AdConfig> adConfigs = new ArrayList<>();
    public static String adTypesJson = "";

    /**
     * "ad_idx": with an "admob" slot, 2 means Facebook is shown instead of AdMob.
     */
    public static int adIndex;

    /**
     * Clicks between interstitials ("interstital_ad_click"). Used as a divisor, so never 0.
     */
    public static int adInterval = 3;

    /**
     * List rows between ad placeholders ("list_per_ad"). Used as a divisor, so never 0.
     */
    public static int adSpacing = 3;

    /**
     * Clicks counted towards the next interstitial, across screens.
     */
    public static int adCounter;

    /**
     * Wallpaper actions counted towards the next interstitial in SetWallpaperActivity.
     */
    public static int adActionCount;

    // Image ads from "f_link", by ad slot. Each item has a link and an imageUrl.
    public static String fLink = "";
    /** Slot 1: shown by DialogManager.showPhotoDialog. */
    public static ArrayList<AdItem> middleAdItems = new ArrayList<>();
    /**
     * Named by slot number: this list is slot 2, and the lists below are slots 3, 5 and 6; each
     * stays empty when f_link brings nothing for that slot.
     */
    public static ArrayList<AdItem> imageAdsForAction2 = new ArrayList<>();
    public static ArrayList<AdItem> imageAdsForAction3 = new ArrayList<>();
    /** Slot 4: the exit dialog (DialogManager.showAdDialog). */
    public static ArrayList<AdItem> exitAdItems = new ArrayList<>();
    public static ArrayList<AdItem> imageAdsForAction5 = new ArrayList<>();
    public static ArrayList<AdItem> imageAdsForAction6 = new ArrayList<>();
    /** Slot 8: the popup image ad. */
    public static ArrayList<AdItem> popupAdItems = new ArrayList<>();
    /** Image ads of the splash start dialog (DialogManager.showStartDialog). */
    public static ArrayList<AdItem> startAdItems = new ArrayList<>();
    /** Checked by the splash before it shows the start dialog with image ads. */
    public static ArrayList<AdItem> etcAds = new ArrayList<>();

    // Coupang: ten entries from "coupang_link", numbered from 1, each with its scripts.
    public static String coupangLink = "";
    public static ArrayList<CoupangItem> coupangItems = new ArrayList<>();
    /**
     * Text put before and after an ad script ("coupang_srcript_start"/"_end", URL-decoded by
     * RingtoneHelper.buildAdUrl); the banner suffix, which nothing sets, only to banner scripts.
     */
    public static String coupangScriptStart = "";
    public static String coupangScriptEnd = "";
    public static String bannerUrlSuffix = "";
    public static String coupangWarning = "";

    /**
     * Format of the stored popup-close time ("popViewTime"); it is both written and parsed with
     * this format.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    // ---- app_details: which parts of the app are used ----

    /**
     * Both parts are used unless app_details says use_solution 1 (ringtones only) or 2
     * (wallpapers only); SplashActivity opens the ringtone home when useRingtones is set.
     */
    public static boolean useRingtones = true;
    /**
     * For example, use_solution 1 keeps useRingtones true and clears useWallpapers, while 2 does
     * the reverse.
     */
    public static boolean useWallpapers = true;
    /**
     * These category, option and more-menu flags start false, unlike the two above, so each stays
     * off until app_details turns it on.
     */
    public static boolean useRingtoneCategory;
    public static boolean useWallpaperCategory;
    public static boolean useRingtoneOption;
    public static boolean useWallpaperOption;
    public static boolean useBellMoreMenu;
    public static boolean useWallpaperMoreMenu;
    public static String bellMoreMenuUrl = "";
    public static String wallpaperMoreMenuUrl = "";

    /**
     * The "use_cat_id" value sent with ringtone requests ("bell_category").
     */
    public static String bellCategory = "";

    /**
     * The "use_cat_id" value sent with wallpaper requests ("wallpaper_category").
     */
    public static String wallpaperCategory = "";

    /** FCM topic suffixes: the app subscribes to "topic" + this value. */
    public static String topicId = "";
    public static String fcmTopic = "";

    /**
     * Whether MainActivity (tabsEnabled) and WallpaerActivity (showTabLayout) show their
     * ringtone/wallpaper tabs; AppDetailsTask sets both when app_details uses both parts.
     */
    public static boolean tabsEnabled;
    /**
     * WallpaerActivity's ringtone/wallpaper tab bar; nothing in the app turns it off.
     */
    public static boolean showTabLayout = true;

    // ---- app_details: the update prompt (splash) ----

    public static boolean updateEnabled;
    public static boolean updateCancelable;
    /**
     * Held as text, so it has to be parsed before it can be compared with an integer version code.
     */
    public static String latestVersionCode = "";
    public static String updateMessage = "";
    public static String updateUrl = "";

    // ---- ringtones ----

    /**
     * All stored songs, loaded once at application start.
     */
    public static ArrayList<Ringtone> ringtoneList = new ArrayList<>();

    /**
     * The ringtone the detail screen shows: a list holding only the tapped ringtone.
     */
    public static ArrayList<Ringtone> ringtones = new ArrayList<>();

    // Lists copied by the list screens when a row is tapped, with the tapped index. -1 means none.
    public static ArrayList<Ringtone> playlist = new ArrayList<>();
    /**
     * playlist and playList are two separate fields that differ only in letter case; writing one
     * never changes the other.
     */
    public static ArrayList<Ringtone> playList = new ArrayList<>();
    public static ArrayList<Ringtone> currentList = new ArrayList<>();
    public static ArrayList<Ringtone> selectedRingtones = new ArrayList<>();
    /**
     * These positions index into the lists above and start at -1, so a reader has to check the
     * value before calling get on a list.
     */
    public static int playPosition = -1;
    public static int currentPosition = -1;
    public static int selectedIndex = -1;

    /**
     * Row whose ringtone is playing in RingtoneAdapter; -1 means none.
     */
    public static int selectedPosition = -1;

    /**
     * Row whose ringtone is playing in the other ringtone adapters; -1 means none.
     */
    public static int playingPosition = -1;

    /**
     * Fixed colour indexes for the first 100 list rows. MainActivity fills it with random values.
     */
    public static int[] colorIndexes = new int[100];

    // Ringtone being set by the detail screen.
    public static String ringtoneUrl = "";
    /**
     * Null until the detail screen assigns it, since an object field has no other default.
     */
    public static File currentFile;
    /**
     * All three start false, and nothing here keeps more than one of them from being true at once.
     */
    public static boolean isRingtone;
    public static boolean isNotification;
    public static boolean isAlarm;

    // ---- wallpapers ----

    /**
     * The wallpapers the details screen pages through, copied in by the list screen that opens it.
     */
    public static ArrayList<Wallpaper> wallpapers = new ArrayList<>();

    /**
     * Wallpaper colours from get_wallpaper_color.
     */
    public static ArrayList<ColorItem> colorList = new ArrayList<>();

    /**
     * Starts at 0, and the three shape flags below all start false; nothing here makes them
     * exclusive.
     */
    public static int pageSize;
    public static boolean isPortrait;
    public static boolean isLandscape;
    public static boolean isSquare;
    /**
     * The colour filter bar above the wallpaper lists; nothing in the app turns it off.
     */
    public static boolean isColorsEnabled = true;
    /**
     * Both start false, so titles and category text stay hidden until something sets them.
     */
    public static boolean showTitles;
    public static boolean showCategoryText;
    /**
     * SearchFragment takes its term from its "search_item" argument, not from this field.
     */
    public static String searchItem = "";

    /**
     * The downloaded wallpaper handed to SetWallpaperActivity.
     */
    public static File wallpaperFile;
    /**
     * Null until assigned, like wallpaperFile.
     */
    public static Uri wallpaperUri;
}
