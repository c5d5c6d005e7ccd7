/*
 * Fetches the app's settings off the main thread and copies the reply into the static AppConfig
 * fields that the rest of the app reads. onPreExecute tells the listener the load began.
 * doInBackground calls parseAppDetails, which sends a request built by RingtoneHelper to
 * AppConfig.apiUrl and walks the "onlinebell" array. onPostExecute then hands the "1" or "0"
 * result, with any server status code and message, to the listener. Because the parse writes
 * straight into shared global state, a failure part way through leaves the fields written before
 * it in place.
 */
package app.fetch;

import android.content.Context;
import android.util.Log;

import ava.ringtone.kpop.methods.RingtoneHelper;

import config.AppConfig;
import app.listener.ConfigListener;
import model.AdConfig;
import model.AdItem;
import app.model.AppDetails;
import app.model.CoupangItem;
import app.task.BackgroundTask;
import app.util.HttpUtils;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDetailsTask extends BackgroundTask {

    /**
     * Class name used as the log tag for the stack trace printed when parsing fails.
     */
    private final String tag = getClass().getName();
    private final ConfigListener listener;
    /**
     * These stay "0" and empty unless the reply holds an entry with a "success" key;
     * deliverAppDetails passes them on as they are.
     */
    private String message = "", successCode = "0";
    /**
     * Builds the request body for the settings call, using the context given to the constructor.
     */
    private final RingtoneHelper api;

    public AppDetailsTask(Context baseContext, ConfigListener listener) {
        this.listener = listener;
        this.api = new RingtoneHelper(baseContext);
    }

    @Override
    protected void onPostExecute(Object result) {deliverAppDetails((String) result);}

    @Override
    protected void onError(Exception e) {

    }

    @Override
    protected void onPreExecute() {
        // The listener hears of the start before the superclass step runs.
        this.listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object param) {
        // The cast means the task must be started with a String parameter or null; any other type
        // throws ClassCastException.
        return parseAppDetails((String) param);
    }

    /**
     * Returns "1" when the fetch and the whole walk over the reply finish without an exception,
     * and "0" when anything throws. A reply with no "onlinebell" key also gives "1" and changes
     * nothing.
     */
    protected String parseAppDetails(String param) {
        try {
            // The request carries the current AppConfig.bellCategory, so the value sent is the one
            // held before this reply can replace it further down.
            String response = HttpUtils.fetchText(
                    AppConfig.apiUrl,
                    api.buildSongRequest("app_details", 0, "", "", "",
                            "", "", "", "", "", "",
                            "", "", "", "", "", "",
                            null, AppConfig.bellCategory)

            );

            JSONObject root = new JSONObject(response);
            if (root.has("onlinebell")) {
                JSONArray entries = root.getJSONArray("onlinebell");

                // looping through all app detail entries
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    // An entry without "success" is a settings entry. Every getString or getInt
                    // below throws if its key is missing, and that ends the whole parse with "0".
                    if (!entry.has("success")) {
                        AppConfig.appId = entry.getString("app_id");
                        AppConfig.packageName = entry.getString("package_name");
                        AppConfig.fcmKey = entry.getString("fcm_key");

                        String inter_ad_click = entry.getString("interstital_ad_click");
                        // An empty value keeps the earlier adInterval; a non-numeric one throws
                        // NumberFormatException and the parse returns "0".
                        if (!inter_ad_click.isEmpty())
                            AppConfig.adInterval = Integer.parseInt(entry.getString("interstital_ad_click"));
                        AppConfig.adIndex = entry.getInt("ad_idx");
                        AppConfig.company = entry.getString("company");
                        AppConfig.email = entry.getString("email");
                        AppConfig.website = entry.getString("website");
                        AppConfig.contact = entry.getString("contact");
                        AppConfig.purchaseCode = entry.getString("purchase_code");
                        AppConfig.onlineBellsKey = entry.getString("onlinebells_key");
                        AppConfig.privacyPolicy = entry.getString("privacy_policy");

                        String strAdmobID = entry.getString("admob_id");
                        // The pipe-separated value needs at least three parts, or the reads below
                        // throw. Example: "a|b|c|d" sets banner, fullpage and native to a, b and
                        // c, and the reward id to d. With five parts the fifth also becomes the
                        // app id. Any other count leaves both of those ids as they were.
                        String[] admob_AD_ID = strAdmobID.split("\\|");

                        AppConfig.admobBannerId = admob_AD_ID[0];
                        AppConfig.admobFullpageId = admob_AD_ID[1];
                        AppConfig.admobNativeId = admob_AD_ID[2];

                        if (admob_AD_ID.length == 4) {
                            AppConfig.admobRewardFullpageId = admob_AD_ID[3];
                        } else if (admob_AD_ID.length == 5) {
                            AppConfig.admobRewardFullpageId = admob_AD_ID[3];
                            AppConfig.admobAppId = admob_AD_ID[4];
                        }

                        // reward id
                        String reward_id = entry.getString("reward_id");
                        // Checked first because splitting an empty string yields one empty
                        // element, not an empty array.
                        if (!reward_id.isEmpty()) {
                            AppConfig.rewardIds = reward_id.split("\\|");
                        } else {
                            AppConfig.rewardIds = new String[0];
                        }

                        // admob_app_open_id
                        String app_open_id = entry.getString("admob_app_open_id");
                        // An empty value keeps whatever app-open id was already held.
                        if (!app_open_id.isEmpty()) {
                            AppConfig.admobAppOpenId = entry.getString("admob_app_open_id");
                        }

                        String strFBAdID = entry.getString("fb_id");
                        // Needs at least three parts; a fourth, when present, sets the close id,
                        // and any parts beyond four are ignored.
                        String[] facebook_AD_ID = strFBAdID.split("\\|");
                        AppConfig.fbBannerId = facebook_AD_ID[0];
                        AppConfig.fbFullId = facebook_AD_ID[1];
                        AppConfig.fbListId = facebook_AD_ID[2];
                        if (facebook_AD_ID.length > 3)
                            AppConfig.fbCloseId = facebook_AD_ID[3];

                        AppConfig.fLink = entry.getString("f_link");
                        // Ad links are "::"-separated records of the form type|link|image.
                        // Example: "1|L1|I1::4|L2|I2" adds one item to middleAdItems and one to
                        // exitAdItems. Each record needs a numeric type and three parts, or the
                        // parse fails. A type outside 1–6 and 8 builds an item that is then
                        // dropped.
                        String allValues[] = AppConfig.fLink.split("::");

                        for (String str : allValues) {
                            String val[] = str.split("\\|");
                            AdItem adItem = new AdItem();
                            int index = Integer.parseInt(val[0]);
                            adItem.type = index;
                            adItem.link = val[1];
                            adItem.imageUrl = val[2];

                            // These shared lists are only appended to here and never cleared, so
                            // each run adds its items after any already present.
                            if (index == 1)
                                AppConfig.middleAdItems.add(adItem);
                            else if (index == 2)
                                AppConfig.imageAdsForAction2.add(adItem);
                            else if (index == 3)
                                AppConfig.imageAdsForAction3.add(adItem);
                            else if (index == 4)
                                AppConfig.exitAdItems.add(adItem);
                            else if (index == 5)
                                AppConfig.imageAdsForAction5.add(adItem);
                            else if (index == 6)
                                AppConfig.imageAdsForAction6.add(adItem);
                            else if (index == 8)
                                AppConfig.popupAdItems.add(adItem);
                        }

                        // The array is turned into text and parsed again, and that text is what
                        // adTypesJson keeps.
                        String jsonStr = entry.getJSONArray("ad_type").toString();

                        JSONArray jsonArray = new JSONArray(jsonStr);
                        AppConfig.adTypesJson = jsonArray.toString();
                        // only the first ten ad type entries are read
                        for (int x = 0; x < 10; x++) {
                            // getJSONObject throws when the array has fewer than ten entries,
                            // which fails the parse after the earlier fields were already set;
                            // entries past the tenth are skipped.
                            AdConfig adConfig = AdConfig.fromJson(jsonArray.getJSONObject(x));
                            AppConfig.adConfigs.add(adConfig);
                        }

                        String list_per_ad = entry.getString("list_per_ad");
                        // Same rule as the interval: an empty value keeps the earlier adSpacing.
                        if (!list_per_ad.isEmpty())
                            AppConfig.adSpacing = Integer.parseInt(entry.getString("list_per_ad"));

                        AppConfig.ironSourceAppKey = entry.getString("iron_app_key");
                        AppConfig.ironUserId = entry.getString("iron_user_id");

                        AppConfig.shareText = entry.getString("share_text");
                        AppConfig.coupangLink = entry.getString("coupang_link");
                        // Needs at least ten pipe-separated parts, or the loop below throws; parts
                        // after the tenth are skipped. Each part is split again on "::" and the
                        // pieces go to its CoupangItem.
                        String[] coupangEntries = AppConfig.coupangLink.split("\\|");
                        int itemNumber = 0;

                        // exactly ten coupang entries, numbered from 1
                        for (int k = 0; k < 10; k++) {
                            itemNumber = itemNumber + 1;
                            String[] scripts = coupangEntries[k].split("::");
                            CoupangItem coupangItem = new CoupangItem(itemNumber, scripts);
                            AppConfig.coupangItems.add(coupangItem);
                        }

                        AppConfig.coupangScriptStart = entry.getString("coupang_srcript_start");
                        AppConfig.coupangScriptEnd = entry.getString("coupang_srcript_end");
                        AppConfig.coupangWarning = entry.getString("coupang_warning");

                        // The update prompt SplashActivity shows: on when "update_enabled" is 1 and
                        // "latest_version_code" differs from the installed version code. A reply
                        // without these fields leaves it off.
                        AppConfig.updateEnabled = entry.optInt("update_enabled") == 1;
                        AppConfig.latestVersionCode = entry.optString("latest_version_code");
                        AppConfig.updateMessage = entry.optString("update_message");
                        AppConfig.updateUrl = entry.optString("update_url");
                        AppConfig.updateCancelable = entry.optInt("update_cancelable") == 1;

                        // A value of 1 selects ringtones only and 2 selects wallpapers only; any
                        // other value leaves both flags unchanged.
                        int ring = entry.getInt("use_solution");
                        if (ring == 1) {
                            AppConfig.useRingtones = true;
                            AppConfig.useWallpapers = false;
                        } else if (ring == 2) {
                            AppConfig.useRingtones = false;
                            AppConfig.useWallpapers = true;
                        }
                        // The ringtone/wallpaper tabs of both homes lead to the other part, so they
                        // show only when both parts are used.
                        AppConfig.tabsEnabled = AppConfig.showTabLayout = AppConfig.useRingtones && AppConfig.useWallpapers;

                        int ring_cat_s = entry.getInt("use_bell_category");
                        // A category flag of 0 turns categories on, but only when that part is in
                        // use. For example, with use_solution 2 and use_bell_category 0,
                        // useRingtoneCategory ends up false.
                        AppConfig.useRingtoneCategory = AppConfig.useRingtones && ring_cat_s == 0;

                        int wall_cat_s = entry.getInt("use_wallpaper_category");
                        AppConfig.useWallpaperCategory = AppConfig.useWallpapers && wall_cat_s == 0;

                        // An empty value keeps the category already held, which is also the one
                        // this request sent.
                        if (!entry.getString("bell_category").isEmpty())
                            AppConfig.bellCategory = entry.getString("bell_category");

                        if (!entry.getString("wallpaper_category").isEmpty())
                            AppConfig.wallpaperCategory = entry.getString("wallpaper_category");

                        int ring_m_m_s = entry.getInt("use_bell_more_menu");
                        // The menu is on only when the flag is 0 and a URL is given. When it is
                        // off, the stored URL is left as it was, not cleared.
                        if (ring_m_m_s == 0 && !entry.getString("bell_more_menu_url").isEmpty()) {
                            AppConfig.useBellMoreMenu = true;
                            AppConfig.bellMoreMenuUrl = entry.getString("bell_more_menu_url");
                        } else {
                            AppConfig.useBellMoreMenu = false;
                        }

                        int wall_m_m_s = entry.getInt("use_wallpaper_more_menu");
                        if (wall_m_m_s == 0 && !entry.getString("wallpaper_more_menu_url").isEmpty()) {
                            AppConfig.useWallpaperMoreMenu = true;
                            AppConfig.wallpaperMoreMenuUrl = entry.getString("wallpaper_more_menu_url");
                        } else {
                            AppConfig.useWallpaperMoreMenu = false;
                        }

                        // The settings are turned into strings for the AppDetails snapshot. The
                        // option flags come from AppConfig and are not changed by this method.
                        String use_ring = String.valueOf(AppConfig.useRingtones),
                                use_wallpaper = String.valueOf(AppConfig.useWallpapers),
                                use_ring_cat = String.valueOf(AppConfig.useRingtoneCategory),
                                use_wall_cat = String.valueOf(AppConfig.useWallpaperCategory);

                        String use_ring_option = String.valueOf(AppConfig.useRingtoneOption),
                                use_wall_option = String.valueOf(AppConfig.useWallpaperOption);

                        String bell_category = AppConfig.bellCategory;
                        String wall_category = AppConfig.wallpaperCategory;

                        String use_ring_more_menu = String.valueOf(AppConfig.useBellMoreMenu),
                                use_wall_more_menu = String.valueOf(AppConfig.useWallpaperMoreMenu);

                        // String.valueOf gives the text "null" when a URL field is null.
                        String r_more_menu = String.valueOf(AppConfig.bellMoreMenuUrl);
                        String w_more_menu_val = String.valueOf(AppConfig.wallpaperMoreMenuUrl);

                        String app_id = AppConfig.appId;
                        // Package name and privacy policy are read again from the entry; they hold
                        // the same values as the AppConfig fields set above.
                        String app_package_name = entry.getString("package_name");
                        String admob_banner_id = AppConfig.admobBannerId;
                        String admob_fullpage_id = AppConfig.admobFullpageId;
                        String admob_native_id = AppConfig.admobNativeId;
                        String admob_reward_fullpage_id = AppConfig.admobRewardFullpageId;
                        String fb_banner_id = AppConfig.fbBannerId;
                        String fb_full = AppConfig.fbFullId;
                        String fb_list = AppConfig.fbListId;
                        String fb_close = AppConfig.fbCloseId;
                        String privacy_policy_url = entry.getString("privacy_policy");
                        String admob_app_open_id = AppConfig.admobAppOpenId;
                        String admob_app_id = AppConfig.admobAppId;
                        String fcm_key = AppConfig.fcmKey;
                        String iron_src_user_id = AppConfig.ironUserId;
                        String iron_app_key = AppConfig.ironSourceAppKey;
                        String inter_ad_click_val = String.valueOf(AppConfig.adInterval);
                        String ad_types = AppConfig.adTypesJson;
                        String f_link_val = AppConfig.fLink;
                        String share_text = AppConfig.shareText;
                        String ad_active_idx = String.valueOf(AppConfig.adIndex);

                        Timber.tag("USE_WALLPAPER_CAT_NO").d(AppConfig.wallpaperCategory);

                        // Every argument is a string, so their order must match the AppDetails
                        // constructor, since a swapped pair still compiles. Each settings entry
                        // replaces any earlier snapshot.
                        AppConfig.settings = new AppDetails(app_id, app_package_name, ad_active_idx,
                                admob_banner_id, admob_app_open_id, admob_fullpage_id, admob_native_id, admob_reward_fullpage_id,
                                admob_app_id, fb_banner_id, fb_full, fb_list, fb_close, fcm_key,
                                iron_src_user_id, iron_app_key, inter_ad_click_val,
                                ad_types, f_link_val, privacy_policy_url, share_text,
                                use_ring, use_wallpaper, use_ring_cat, use_wall_cat,
                                use_ring_option, use_wall_option, bell_category, wall_category,
                                use_ring_more_menu, use_wall_more_menu, r_more_menu, w_more_menu_val
                        );
                    } else {
                        // A status entry. If several appear, the code and message of the last one
                        // are the ones delivered.
                        successCode = entry.getString("success");
                        message = entry.getString("msg");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception lands here, including a missing key, a bad number or a split with too
            // few parts; fields written before it stay written.
            Timber.tag(tag).e(Log.getStackTraceString(e));
            return "0";
        }
        return "1";
    }

    protected void deliverAppDetails(String result) {
        // The listener gets the "1"/"0" result and the status fields before the superclass step
        // runs.
        listener.onEnd(result, successCode, message);
    	super.onPostExecute(result);
    }
}
