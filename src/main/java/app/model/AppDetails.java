/*
 * Holds one snapshot of the server's app settings as thirty-three text values: app identity, ad
 * network ids and switches, links, share text, and use flags for the ringtone and wallpaper
 * sections. The constructor takes every value in one fixed order and the getters hand each one
 * back unchanged. There are no setters, so a changed setting means building a new object. Nothing
 * is parsed or checked here, so whatever the caller passed, including null, comes back exactly as
 * given.
 */
package app.model;

/**
 * The app_details settings, all as text, kept so that DatabaseHelper.saveAboutConfig can store
 * them in the about table. Argument order as AppDetailsTask passes them; booleans and numbers are
 * their String.valueOf text.
 */
public class AppDetails {

    /**
     * Every field is final and assigned only in the constructor, in the same order as the
     * parameters. Adding a setting means a field, a parameter in the matching slot and a getter.
     */
    private final String appId;
    private final String packageName;
    private final String adIdx;
    private final String admobBannerId;
    private final String admobAppOpenId;
    private final String admobFullpageId;
    private final String admobNativeId;
    private final String admobRewardFullpageId;
    private final String admobAppId;
    private final String fbBanner;
    private final String fbFull;
    private final String fbList;
    private final String fbClose;
    private final String fcmKey;
    private final String ironUserId;
    private final String ironAppKey;
    private final String adShow;
    /**
     * The JSON is kept unparsed, so a malformed value is stored without complaint and only the
     * code that later parses it can fail.
     */
    private final String adTypeStr;
    private final String fLink;
    private final String privacyPolicy;
    private final String shareText;
    private final String useRingtone;
    private final String useWallpaper;
    private final String useRingtoneCat;
    private final String useWallpaperCat;
    private final String useRingtoneCatAll;
    private final String useWallpaperCatAll;
    private final String useRingtoneCatNo;
    private final String useWallpaperCatNo;
    private final String useRingtoneMore;
    private final String useWallpaperMore;
    private final String useRingtoneUrl;
    private final String useWallpaperUrl;

    /**
     * All thirty-three parameters are Strings, so the compiler cannot catch two swapped arguments,
     * and each value would silently land in the other's field. Values are stored as given, with no
     * trimming or checking.
     */
    public AppDetails(String appId, String packageName, String adIdx, String admobBannerId,
                      String admobAppOpenId, String admobFullpageId, String admobNativeId,
                      String admobRewardFullpageId, String admobAppId, String fbBanner,
                      String fbFull, String fbList, String fbClose, String fcmKey, String ironUserId,
                      String ironAppKey, String adShow, String adTypeStr, String fLink,
                      String privacyPolicy, String shareText, String useRingtone,
                      String useWallpaper, String useRingtoneCat, String useWallpaperCat,
                      String useRingtoneCatAll, String useWallpaperCatAll, String useRingtoneCatNo,
                      String useWallpaperCatNo, String useRingtoneMore, String useWallpaperMore,
                      String useRingtoneUrl, String useWallpaperUrl) {
        this.appId = appId;
        this.packageName = packageName;
        this.adIdx = adIdx;
        this.admobBannerId = admobBannerId;
        this.admobAppOpenId = admobAppOpenId;
        this.admobFullpageId = admobFullpageId;
        this.admobNativeId = admobNativeId;
        this.admobRewardFullpageId = admobRewardFullpageId;
        this.admobAppId = admobAppId;
        this.fbBanner = fbBanner;
        this.fbFull = fbFull;
        this.fbList = fbList;
        this.fbClose = fbClose;
        this.fcmKey = fcmKey;
        this.ironUserId = ironUserId;
        this.ironAppKey = ironAppKey;
        this.adShow = adShow;
        this.adTypeStr = adTypeStr;
        this.fLink = fLink;
        this.privacyPolicy = privacyPolicy;
        this.shareText = shareText;
        this.useRingtone = useRingtone;
        this.useWallpaper = useWallpaper;
        this.useRingtoneCat = useRingtoneCat;
        this.useWallpaperCat = useWallpaperCat;
        this.useRingtoneCatAll = useRingtoneCatAll;
        this.useWallpaperCatAll = useWallpaperCatAll;
        this.useRingtoneCatNo = useRingtoneCatNo;
        this.useWallpaperCatNo = useWallpaperCatNo;
        this.useRingtoneMore = useRingtoneMore;
        this.useWallpaperMore = useWallpaperMore;
        this.useRingtoneUrl = useRingtoneUrl;
        this.useWallpaperUrl = useWallpaperUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Active ad network index (ad_idx).
     */
    public String getAdIdx() {
        return adIdx;
    }

    /**
     * First AdMob id, the banner.
     */
    public String getAdmobBannerId() {
        return admobBannerId;
    }

    public String getAdmobAppOpenId() {
        return admobAppOpenId;
    }

    /**
     * Second AdMob id.
     */
    public String getAdmobFullpageId() {
        return admobFullpageId;
    }

    /**
     * Third AdMob id.
     */
    public String getAdmobNativeId() {
        return admobNativeId;
    }

    /**
     * Fourth AdMob id.
     */
    public String getAdmobRewardFullpageId() {
        return admobRewardFullpageId;
    }

    /**
     * Fifth AdMob id.
     */
    public String getAdmobAppId() {
        return admobAppId;
    }

    /**
     * First Facebook id, the banner.
     */
    public String getFbBanner() {
        return fbBanner;
    }

    /**
     * Second Facebook id.
     */
    public String getFbFull() {
        return fbFull;
    }

    /**
     * Third Facebook id.
     */
    public String getFbList() {
        return fbList;
    }

    /**
     * Fourth Facebook id.
     */
    public String getFbClose() {
        return fbClose;
    }

    public String getFcmKey() {
        return fcmKey;
    }

    public String getIronUserId() {
        return ironUserId;
    }

    public String getIronAppKey() {
        return ironAppKey;
    }

    /**
     * Interstitial ad click count.
     */
    public String getAdShow() {
        return adShow;
    }

    /**
     * Ad_type list as JSON text.
     */
    public String getAdTypeStr() {
        return adTypeStr;
    }

    /**
     * F_link image ad entries.
     */
    public String getFLink() {
        return fLink;
    }

    /**
     * Privacy policy URL.
     */
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getShareText() {
        return shareText;
    }

    /**
     * The flag comes back as the stored text. Reading it as on or off is left to the caller, as
     * with the other use flags.
     */
    public String getUseRingtone() {
        return useRingtone;
    }

    public String getUseWallpaper() {
        return useWallpaper;
    }

    public String getUseRingtoneCat() {
        return useRingtoneCat;
    }

    public String getUseWallpaperCat() {
        return useWallpaperCat;
    }

    /**
     * Ringtone option flag.
     */
    public String getUseRingtoneCatAll() {
        return useRingtoneCatAll;
    }

    /**
     * Wallpaper option flag.
     */
    public String getUseWallpaperCatAll() {
        return useWallpaperCatAll;
    }

    /**
     * Ringtone category (bell_category).
     */
    public String getUseRingtoneCatNo() {
        return useRingtoneCatNo;
    }

    /**
     * Wallpaper category.
     */
    public String getUseWallpaperCatNo() {
        return useWallpaperCatNo;
    }

    public String getUseRingtoneMore() {
        return useRingtoneMore;
    }

    public String getUseWallpaperMore() {
        return useWallpaperMore;
    }

    /**
     * Ringtone more-menu URL.
     */
    public String getUseRingtoneUrl() {
        return useRingtoneUrl;
    }

    /**
     * Wallpaper more-menu URL.
     */
    public String getUseWallpaperUrl() {
        return useWallpaperUrl;
    }
}
